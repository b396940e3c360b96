/*
 * Records the outside-car video. A camera preview runs while the screen is resumed; the start
 * button starts a MediaRecorder on that camera and asks the presenter to flash the OBU; the
 * presenter's onFlashLightFinished or onError ends the take. onResume opens the camera and onPause
 * releases it, discarding an unfinished take. mCamera is shared by the preview and the recorder:
 * it is unlocked for recording and locked again when the recorder is released. isRecording decides
 * whether a late callback still applies.
 */
package com.pelrimex.sdk.etc.view.video;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;
import com.pelrimex.sdk.etc.obuactive.outcar.VideoPlayConstract;
import com.pelrimex.sdk.etc.obuactive.outcar.VideoPlayPresenter;
import com.pelrimex.sdk.etc.obuactive.submit.Constant;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;
import com.pelrimex.sdk.etc.view.CameraView.CameraPreviewNew;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 录制车外闪灯视频：开始录制后让OBU闪灯（次数为OBUConnectBean.out_flash_count），闪灯结束时停止录制，
 * 视频保存到 VideoUtil.getPath(.., "03", "mp4")，路径存入"video_recode"，再打开视频预览。
 */
@Route(path = "/module_etc/video/video_play")
public class RecorderVideoActivity extends BaseActivity implements VideoPlayConstract.View {

    @BindView(R.id.fl_recorder_preview)
    FrameLayout mPreviewFrame;
    @BindView(R.id.txt_recorder_hint)
    TextView mHintTxt;
    @BindView(R.id.btn_recorder_start)
    ImageButton mStartBtn;

    /**
     * Kept as its concrete type because getCarFlash is called on it; createPresenter returns the
     * same instance.
     */
    private VideoPlayPresenter mVideoPlayPresenter;
    private Camera mCamera;
    private CameraPreviewNew mCameraPreview;
    private MediaRecorder mMediaRecorder;
    /**
     * Set only after MediaRecorder.start succeeds and cleared by stopRecording; it guards the
     * start button, onPause and both presenter callbacks.
     */
    private boolean isRecording = false;
    private String serial_no;
    /**
     * Stays 0 when the sticky OBUConnectBean is absent or has no count.
     */
    private int mFlashCount;
    private String mVideoPath;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        mVideoPlayPresenter = new VideoPlayPresenter();
        return mVideoPlayPresenter;
    }

    @Override
    public boolean useOwnContentView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.module_etc_activity_recorder_video);
        serial_no = getIntent().getStringExtra("serial_no");
        // 重新录制时由预览页打开，不带extra：流水号和闪灯次数都取已连接OBU的信息
        OBUConnectBean obuConnectBean = EventBus.getDefault().getStickyEvent(OBUConnectBean.class);
        if (obuConnectBean != null) {
            if (TextUtils.isEmpty(serial_no)) {
                serial_no = obuConnectBean.serial_no;
            }
            if (!TextUtils.isEmpty(obuConnectBean.out_flash_count)) {
                // Surrounding spaces are trimmed, and text that is not a whole number throws
                // NumberFormatException out of onCreate.
                mFlashCount = Integer.parseInt(obuConnectBean.out_flash_count.trim());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is held only between onResume and onPause. If opening fails, for example
        // while another client holds the camera, openCamera gives null here.
        mCamera = openCamera();
        if (mCamera == null) {
            showToast("请到设置界面打开app的拍照和录音权限！");
            finish();
            return;
        }
        mCameraPreview = new CameraPreviewNew(this, mCamera);
        mPreviewFrame.addView(mCameraPreview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 录制中离开页面，本次录制作废
        if (isRecording) {
            discardRecording();
            resetView();
        }
        // Released after the discard because releaseMediaRecorder re-locks mCamera while it is
        // still set.
        releaseCamera();
        mPreviewFrame.removeAllViews();
        mCameraPreview = null;
    }

    private Camera openCamera() {
        Camera camera = null;
        if (Camera.getNumberOfCameras() > 0) {
            try {
                // Camera id 0 is the first camera the system reports. open throws RuntimeException
                // when the camera is in use or access is denied.
                camera = Camera.open(0);
            } catch (RuntimeException e) {
                Logger.e("打开相机失败:" + e.getMessage());
            }
        }
        return camera;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @OnClick(R.id.btn_recorder_start)
    public void onStartRecord() {
        // Ignores repeat taps during a take and taps after the camera failed to open.
        if (isRecording || mCamera == null) {
            return;
        }
        if (TextUtils.isEmpty(serial_no)) {
            showToast("请检查OBU是否连接");
            return;
        }
        if (!startRecording()) {
            showToast("录像启动失败，请重试！");
            return;
        }
        // Stays disabled until resetView; a successful take finishes the screen instead.
        mStartBtn.setEnabled(false);
        mHintTxt.setText(R.string.module_etc_recorder_flashing);
        // The flash result comes back through onFlashLightFinished or onError, and each of them
        // ends the take.
        mVideoPlayPresenter.getCarFlash(mFlashCount, this);
    }

    private boolean startRecording() {
        // Directory and name are both serial_no, so each serial has one video path of this type,
        // reused by every retake.
        mVideoPath = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4");
        File file = new File(mVideoPath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        Camera.Size videoSize = getVideoSize();
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder can use the camera only after unlock; releaseMediaRecorder locks it
            // back.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: sources, then output format, then encoders, size and
            // bit rate, then output file, prepare and start. An out-of-order call throws
            // IllegalStateException, which is caught below.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (videoSize != null) {
                mMediaRecorder.setVideoSize(videoSize.width, videoSize.height);
            }
            // 2 * 1024 * 1024 = 2,097,152 bits per second.
            mMediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            // Stores a 90-degree rotation in the file for players to apply; the frames themselves
            // are not rotated.
            mMediaRecorder.setOrientationHint(90);
            mMediaRecorder.setOutputFile(mVideoPath);
            mMediaRecorder.setPreviewDisplay(mCameraPreview.getHolder().getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.e("录像启动失败:" + e.getMessage());
            // Frees the recorder and re-locks the camera; isRecording stays false, so the start
            // button can be tried again.
            releaseMediaRecorder();
            return false;
        }
        isRecording = true;
        return true;
    }

    /**
     * 相机支持的录像尺寸中不超过1280宽（720p）的最大尺寸，控制上传的文件大小
     */
    private Camera.Size getVideoSize() {
        // For example, with 1920x1080, 1280x720 and 640x480, 1920 is too wide and 1280x720 beats
        // 640x480 by area.
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        if (sizes == null) {
            // getSupportedVideoSizes returns null when the camera has no separate video sizes, so
            // the preview sizes are used.
            sizes = parameters.getSupportedPreviewSizes();
        }
        Camera.Size result = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width <= 1280 && (result == null || size.width * size.height > result.width * result.height)) {
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * 停止录制，返回视频是否完整保存（录制后立即停止、没有数据时stop会抛出异常）
     */
    private boolean stopRecording() {
        boolean saved = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Logger.e("停止录像失败:" + e.getMessage());
            saved = false;
        }
        // Runs whether or not stop threw, so the recorder is always released, the camera re-locked
        // and isRecording cleared.
        releaseMediaRecorder();
        isRecording = false;
        return saved;
    }

    private void discardRecording() {
        stopRecording();
        // Deletes whether or not stop saved; deleteFile returns false when there is no file.
        VideoUtil.deleteFile(this, mVideoPath);
    }

    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // reset then release frees the recorder, and lock returns the camera to this
            // activity's preview.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    private void resetView() {
        mStartBtn.setEnabled(true);
        mHintTxt.setText(R.string.module_etc_recorder_hint);
    }

    @Override
    public void onFlashLightFinished() {
        if (!isRecording) {
            return;
        }
        if (!stopRecording()) {
            // A take that stopped without data is removed before the user retries.
            VideoUtil.deleteFile(this, mVideoPath);
            resetView();
            showToast("录制失败，请重新录制！");
            return;
        }
        // Stored only after stop reported the file as saved.
        SharedPrefUtil.putString("video_recode", mVideoPath);
        // 新录制的视频尚未上传
        ARouter.getInstance().build("/module_etc/video/video_pre")
                .withString("path", mVideoPath)
                .withString("serial_no", serial_no)
                .withString("uploadState", "1")
                .navigation();
        // Finishing runs onPause, which now only releases the camera because isRecording is
        // already false.
        finish();
    }

    @Override
    public void onError(String msg) {
        // 离开页面时录制已作废，之后到达的结果不再处理
        if (!isRecording) {
            return;
        }
        discardRecording();
        resetView();
        showToast("OBU闪灯失败：" + msg);
    }

    @Override
    public void onPlungerUp() {
    }

    @OnClick(R.id.iv_recorder_back)
    public void onBack() {
        finish();
    }
}
