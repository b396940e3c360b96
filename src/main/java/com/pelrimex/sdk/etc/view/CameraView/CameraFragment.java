/*
 * Captures one photo per screen. It opens camera 0 and shows its live preview inside mFlPreview.
 * On a shutter tap it takes a picture, rotates it 90 degrees, saves and compresses it, and asks
 * the media scanner to index it. It then opens ShowPicActivity with the path and finishes the host
 * activity. The file type comes from the arguments set by newInstance and is read in onCreate; the
 * serial number arrives through a sticky EventBus event once onCreateView registers the fragment.
 * safeToTakePicture is shared between the shutter listener and the picture callback, so only one
 * capture runs at a time.
 */
package com.pelrimex.sdk.etc.view.CameraView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;
import com.pelrimex.sdk.etc.view.ModuleEtcProgressDialog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraFragment extends Fragment {
    ModuleEtcProgressDialog dialog;
    private Camera mCamera;
    private CameraPreviewNew mCameraPreview;
    /**
     * Read from the "file_type" argument in onCreate, passed to the save call, and sent to
     * ShowPicActivity as the "from" extra.
     */
    private String mFileType;
    /**
     * Set by onOBUConnectInfoEvent and null until an OBUConnectBean event arrives; whatever it
     * holds when the picture comes back is passed to the save call.
     */
    private String mSerial_no;
    private String imgPath;
    @BindView(R.id.iv_yulan)
    ImageView mIvYulan;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.btn_shutter)
    ImageButton mBtnShutter;
    @BindView(R.id.fl_preview)
    FrameLayout mFlPreview;
    @BindView(R.id.layoutBottom)
    RelativeLayout mLayoutBottom;
    @BindView(R.id.rl_image)
    RelativeLayout mRlImage;
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.progress_back)
    RelativeLayout progressLay;

    @OnClick(R.id.iv_back)
    void goBack() {
        this.getActivity().finish();
    }

    /**
     * Stores the file type under "file_type", the key onCreate reads back; a fragment built
     * without this factory has no arguments for onCreate to read.
     */
    public static CameraFragment newInstance(String file_type) {

        Bundle args = new Bundle();
        args.putString("file_type", file_type);

        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * False from a shutter tap until onPictureTaken runs, so taps in between do nothing.
     */
    private boolean safeToTakePicture = true;

    /**
     * Returns null when the device reports no cameras or when Camera.open throws, as it does when
     * the camera is in use or unavailable; onCreateView treats null as a permission problem.
     */
    public static Camera getCameraInstance() {
        Camera camera = null;
        int numCams = Camera.getNumberOfCameras();
        if (numCams > 0) {
            try {
                camera = Camera.open(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return camera;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFileType = getArguments().getString("file_type");

    }

    public CameraFragment() {
    }

    private String title = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module_etc_fragment_camera, container, false);
        ButterKnife.bind(this, view);
        // 注册EventBus，接收OBU连接信息
        EventBus.getDefault().register(this);

        // Because the subscriber is sticky, the registration above hands over the latest posted
        // OBUConnectBean at once, so mSerial_no is set before any shutter tap if such an event
        // exists.
        mCamera = getCameraInstance();
        //如果相机获取失败
        if (mCamera == null) {
            // Shows a toast asking for camera permission and closes the host activity; no preview
            // or shutter listener is set up in this branch.
            Toast.makeText(getActivity(), "请到设置界面打开app的拍照权限！", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            // The preview view receives the opened camera, and adding it to mFlPreview is what
            // puts the live image on screen.
            mCameraPreview = new CameraPreviewNew(getActivity(), mCamera);
            mFlPreview.addView(mCameraPreview);

            mBtnShutter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while a capture runs is ignored: the camera takes one picture at a time.
                    if (!safeToTakePicture) {
                        return;
                    }
                    safeToTakePicture = false;
                    dialog = new ModuleEtcProgressDialog(getActivity(), true, null);
                    dialog.show();
                    // Detaches any per-frame preview callback before the capture starts.
                    mCamera.setPreviewCallback(null);
                    // Shutter and raw callbacks are null and only the JPEG callback is given, so
                    // mPicture receives the compressed image bytes.
                    mCamera.takePicture(null, null, mPicture);
                }
            });
        }

        return view;
    }

    /**
     * Runs once per capture with the JPEG bytes, then hands the saved file to ShowPicActivity and
     * closes the current screen.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The preview stops after takePicture, so it is restarted here, and the shutter is
            // re-enabled before the slower save work.
            camera.startPreview();
            safeToTakePicture = true;
            Bitmap bitmap = null;
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            // The bitmap is turned 90 degrees before saving; the returned path is then used for
            // compression, the media scan and the intent.
            imgPath = BitmapUtils.saveBitmapFromCamera(getActivity(), BitmapUtils.rotateBitmapByDegree(bitmap, 90), mSerial_no, mFileType);
            BitmapUtils.compressPic(getActivity(), imgPath, 716800L);
            refreshGallery(new File(imgPath));
            mIvYulan.setVisibility(View.VISIBLE);
            Intent intent = new Intent();
            intent.setClass(getActivity(), ShowPicActivity.class);
            intent.putExtra("imgPath", imgPath);
            intent.putExtra("from", mFileType);
            startActivity(intent);
            // This dialog was created by the shutter tap that led to this callback.
            dialog.dismiss();
            getActivity().finish();
        }
    };

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The camera is released on every pause so other apps can open it; since it is opened only
        // in onCreateView, the activity is finished too rather than resumed without a camera.
        super.onPause();
        releaseCamera();
        getActivity().finish();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Broadcasts a media-scan request for the file URI so the saved photo is indexed and appears
     * in gallery apps.
     */
    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * OBU连接信息回调
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOBUConnectInfoEvent(OBUConnectBean obuConnectBean) {
        // Sticky, main-thread delivery means this also runs at registration with the last posted
        // bean; only serial_no is kept from it.
        mSerial_no = obuConnectBean.serial_no;
        Logger.e("onOBUConnectInfoEvent-----" + mSerial_no);
    }
}
