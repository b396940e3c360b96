/*
 * Previews a recorded video whose file path arrives in the launching intent, showing a thumbnail
 * under a play overlay until the user taps play. On creation it writes that thumbnail to an image
 * file and stores the file's path in shared preferences under "video_picture". Retry deletes both
 * files, clears that entry and opens the recorder. Submit routes to the submit screen. The first
 * tap on play attaches the path and listeners through playVideo, and the isfirst flag makes later
 * taps only restart the view.
 */
package com.pelrimex.sdk.etc.view.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;
import com.pelrimex.sdk.etc.view.CameraView.ScreenShot;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频预览
 *
 */
@Route(path = "/module_etc/video/video_pre")
public class VideoPreViewActivity extends Activity {

    @BindView(R.id.videoview)
    VideoPlayView mVideo;
    /**
     * True until playVideo runs once; videoPlay reads it to choose between full setup and a plain
     * restart.
     */
    private boolean isfirst = true;
    @BindView(R.id.video_image)
    ImageView videoImage;
    @BindView(R.id.video_play)
    ImageView videoPlay;
    @BindView(R.id.play_lay)
    RelativeLayout playLay;
    /**
     * Starts as the screen size in pixels, is swapped on rotation and is replaced by the video's
     * own size once it is prepared.
     */
    private float width;
    private float height;
    @BindView(R.id.tv_left_cancel)
    ImageView mCancel;
    @BindView(R.id.tv_record)
    TextView mRetryRecord;
    private String videoPath;// 视频路径
    private String mVideoImagePath; // 视频某帧图片输出路径

    private static final int HIDE_TIME = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_videopreview);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        width = DensityUtil.getWidthInPx(this);
        height = DensityUtil.getHeightInPx(this);
        // Missing extras read as null; a null or empty path skips the thumbnail and only shows a
        // toast.
        videoPath = getIntent().getStringExtra("path");
        String serial_no = getIntent().getStringExtra("serial_no");
        String uploadState = getIntent().getStringExtra("uploadState");

        // The retry button is hidden only when uploadState is exactly "0"; null, empty or any
        // other value such as "1" leaves it visible.
        if (TextUtils.isEmpty(uploadState)){
            mRetryRecord.setVisibility(View.VISIBLE);
        }else{
            if ("0".equals(uploadState)) {
                mRetryRecord.setVisibility(View.GONE);
            } else {
                mRetryRecord.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(videoPath)) {
            videoImage.setImageBitmap(VideoUtil.getVideoThumbnail(videoPath));
            // The returned path is kept in mVideoImagePath so that videoRecord deletes this same
            // file.
            mVideoImagePath = ScreenShot.saveImage(this, VideoUtil.getVideoThumbnail(videoPath), serial_no, serial_no, "_04");
            SharedPrefUtil.putString("video_picture",mVideoImagePath);
        } else {
            Toast.makeText(VideoPreViewActivity.this, "视频图片为空！", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.tv_left_cancel)
    public void back() {
        finish();
    }

    @OnClick(R.id.video_play)
    public void videoPlay() {
        // The overlay is hidden first so it does not cover the video; onCompletion shows it again.
        playLay.setVisibility(View.GONE);
        if (!isfirst) {
            mVideo.setVisibility(View.VISIBLE);
            mVideo.start();
        } else {
            playVideo();
        }
    }

    // 取消视频重新录制
    @OnClick(R.id.tv_record)
    public void videoRecord() {
        // 清除数据
        VideoUtil.deleteFile(this,videoPath);
        VideoUtil.deleteFile(this,mVideoImagePath);
        // Clearing the entry stops other screens from reading the path of the thumbnail just
        // deleted.
        SharedPrefUtil.putString("video_picture","");

        Intent intent = new Intent();
        intent.setClass(VideoPreViewActivity.this,RecorderVideoActivity.class);
        startActivity(intent);
        // Finishing removes this preview from the back stack, so going back from the recorder does
        // not return to the deleted video.
        finish();
    }

    // 提交视频
    @OnClick(R.id.tv_submit)
    public void videoSubmit() {
        ARouter.getInstance().build("/submit/submit_activity").navigation();
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Cleared before setup, so a second tap takes the restart branch in videoPlay even if
        // preparation has not finished.
        isfirst = false;
        mVideo.setVisibility(View.VISIBLE);
        mVideo.setVideoPath(videoPath);
        mVideo.requestFocus();
        // Once the media is prepared, its own dimensions replace the screen-based width and height
        // and are passed to the view.
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                width = mp.getVideoWidth();
                height = mp.getVideoHeight();
                mVideo.setVideoWidth(mp.getVideoWidth());
                mVideo.setVideoHeight(mp.getVideoHeight());
            }
        });
        // When playback ends the view is hidden and the overlay restored, so the next tap restarts
        // through start.
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playLay.setVisibility(View.VISIBLE);
                mVideo.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the current resources configuration rather than newConfig; landscape stores the
        // two DensityUtil readings swapped, while portrait stores them as read.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = DensityUtil.getWidthInPx(this);
            width = DensityUtil.getHeightInPx(this);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = DensityUtil.getWidthInPx(this);
            height = DensityUtil.getHeightInPx(this);
        }
        super.onConfigurationChanged(newConfig);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        if (mVideo.isPlaying()) {
            mVideo.pause();
        } else {
            mVideo.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    // 蓝牙连接状态变更Event
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOBUConnectEvent(OBUConnectBean connectBean) {
    }

}
