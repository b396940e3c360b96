/*
 * Plays a video on tap, with a preview image from the "imgPath" extra shown first. If the "exist"
 * extra is false, the first tap downloads "videoPath" into the app files directory under a request
 * tag. Once the download completes, the tap handler runs again and plays the local file. The flags
 * isExist, isDown and isfirst choose between downloading, first-time setup of the player and plain
 * resume. Any pending download is cancelled on back or destroy.
 */
package com.pelrimex.sdk.etc.mine;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.pelrimex.sdk.common.http.MyHttpManager;
import com.pelrimex.sdk.common.http.callback.HttpDownloadCallback;
import com.pelrimex.sdk.common.utils.ToastUtil;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.view.ModuleEtcProgressDialog;
import com.pelrimex.sdk.etc.view.video.VideoPlayView;

@Route(path = "/module_etc/mine/showvideo")
public class OrderShowVideoActivity extends Activity {

    @BindView(R.id.video_image)
    ImageView videoImage;
    @BindView(R.id.video_play)
    ImageView videoPlay;
    @BindView (R.id.tv_left_cancel)
    ImageView mCancel;
    @BindView (R.id.videoview)
    VideoPlayView mVideo;
    @BindView (R.id.play_lay)
    RelativeLayout playLay;
    /**
     * True until playVideo sets up the URI and listeners; after that, taps only make the view
     * visible and call start().
     */
    private boolean isfirst=true;
    private String videoPath;
    /**
     * Also used as the request tag, so cancel() can target this page's download.
     */
    private String TAG=OrderShowVideoActivity.class.getSimpleName();
    private boolean isExist=false;
    private ModuleEtcProgressDialog myProgressDialog;
    /**
     * Set only when a download completes; with isExist false it decides between downloading and
     * playing.
     */
    private boolean isDown=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_order_show_video);
        // Shown only while a download runs.
        myProgressDialog=new ModuleEtcProgressDialog(this, "下载中...", true, null);
        ButterKnife.bind(this);
        ARouter.getInstance().inject(this);
        // Extras are required: "exist", "imgPath" and "videoPath" are all read from them.
        isExist =getIntent().getExtras ().getBoolean("exist");
        Glide.with(this).load(getIntent().getExtras ().getString("imgPath")).into(videoImage);
        videoPath=getIntent().getExtras ().getString("videoPath");
    }

    @Override
    protected void onDestroy () {
        // Any download still tagged with TAG is cancelled before the activity is torn down.
        MyHttpManager.cancel(TAG);
        super.onDestroy ();
    }

    @OnClick(R.id.tv_left_cancel)
    public void back(){
        MyHttpManager.cancel(TAG);
        finish();
    }
    @OnClick(R.id.video_play)
    public void videoPlayClik() {

            // exist=true plays at once; exist=false plays only after a completed download and
            // otherwise starts one.
            if (!isExist) {
                if (isDown) {
                    videoPlay();
                } else
                download();
            } else {
                videoPlay();
            }

    }
    private void videoPlay(){
        playLay.setVisibility(View.GONE);
        if(!isfirst){
            mVideo.setVisibility(View.VISIBLE);
            mVideo.start();
        }
        else {
            playVideo();
        }

    }
    private void download(){
        myProgressDialog.show();
        // Always saved to the same path, <files dir>/Video/video.mp4.
        MyHttpManager.downloadFile(TAG, videoPath, getFilesDir() + "/Video/", "video.mp4", new HttpDownloadCallback() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                // The play overlay is hidden once progress starts arriving.
                playLay.setVisibility(View.GONE);
            }
            @Override
            public void onDownloadComplete() {
                myProgressDialog.dismiss();
                isDown=true;
                // videoPath switches from the remote source to the local file, and calling the tap
                // handler again now takes the isDown branch and plays it.
                videoPath=getFilesDir() + "/Video/video.mp4";
                videoPlayClik();
            }

            @Override
            public void onError(Throwable e) {
                // isDown stays false, and the play overlay hidden by onProgress shows again, so the
                // next tap retries the download.
                myProgressDialog.dismiss();
                playLay.setVisibility(View.VISIBLE);
                ToastUtil.showToast(OrderShowVideoActivity.this,"下载失败");
            }
        });
    }
    private void playVideo() {
        isfirst=false;
        //播放本地视频
        mVideo.setVisibility(View.VISIBLE);
        // The stored path is parsed as a URI; after a download it is the local file path.
        mVideo.setVideoURI(Uri.parse(videoPath));
        mVideo.start();
        mVideo.setOnPreparedListener (new MediaPlayer.OnPreparedListener () {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //重新设定播放组件的尺寸和视频尺寸一致,这样播放的时候看起来尺寸是合适的
                mVideo.setVideoWidth (mp.getVideoWidth ());
                mVideo.setVideoHeight (mp.getVideoHeight ());

            }
        });
       mVideo.setOnCompletionListener (new MediaPlayer.OnCompletionListener () {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of playback the overlay comes back and the video hides; isfirst is
                // already false, so the next tap only calls start() again.
                playLay.setVisibility(View.VISIBLE);
                mVideo.setVisibility(View.GONE);
            }
        });
    }
}
