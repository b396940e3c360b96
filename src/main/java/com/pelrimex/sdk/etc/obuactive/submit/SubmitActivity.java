/*
 * Shows and uploads three items for the OBU named by serial_no: an in-car photo, an out-car photo,
 * and an out-car video sent as two files, the mp4 and its cover jpg. A three-character status from
 * the launching route holds one state per item ('0' uploaded, '1' still to send or failed); it
 * decides how each tile is drawn in onCreate and which files onSubmit hands to OBUSubmitPresenter.
 * Tapping a tile routes to a capture hint or preview and flags that tile for redrawing in
 * onResume. Presenter callbacks are counted against the files sent; when all have reported, status
 * is rebuilt, and an all-'0' status leads to the result page.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.data.bean.OBUBean;
import com.pelrimex.sdk.etc.device.BaseObu;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.utils.ButtonUtils;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;
import com.pelrimex.sdk.etc.view.CameraView.BitmapUtils;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *         提交车内照片、车外照片及车外闪灯视频
 */
@Route(path = "/submit/submit_activity")
public class SubmitActivity extends BaseActivity implements OBUSubmitConstract.View {

    /**
     * Views injected by ButterKnife by id; each of the three items has a tile, a preview image, a
     * placeholder icon, a status text carrying a success or fail drawable, and a retry hint.
     */
    @BindView(R.id.linear_take_picture_in_car)
    LinearLayout mInPictureLinear;
    @BindView(R.id.linear_take_picture_out_car)
    LinearLayout mOutPictureLinear;
    @BindView(R.id.linear_video_submit_hint)
    LinearLayout mVideoSubmitHint;
    @BindView(R.id.linear_take_video_out_car)
    LinearLayout mOutVideoLinear;
    /**
     * Set to the running activity in onCreate, giving static access to the latest instance.
     */
    public static SubmitActivity mInstance;
    @BindView(R.id.imageview_int_car_picture)
    ImageView mInCarPicture;
    @BindView(R.id.txt_upload_in_car_picture_status)
    TextView mUpLoadStatusInCarTxt;
    @BindView(R.id.imagebtn_in_car_picture)
    ImageButton mInCarPictureNext;
    @BindView(R.id.imageview_in_car_icon__picture)
    ImageView mInCarPictureIcon;
    @BindView(R.id.imageview_out_car_picture)
    ImageView mOutCarPicture;
    @BindView(R.id.txt_upload_out_car_picture_status)
    TextView mUpLoadStatusOutCarPictureTxt;
    @BindView(R.id.imagebtn_out_car_picture)
    ImageButton mOutCarPictureNext;
    @BindView(R.id.imageview_out_car_icon_picture)
    ImageView mOutCarPictureIcon;
    @BindView(R.id.imageview_out_car_video_picture)
    ImageView mOutCarVideo;
    @BindView(R.id.txt_upload_out_car_video_status)
    TextView mUpLoadStatusOutCarVideoTxt;
    @BindView(R.id.imagebtn_out_car_video)
    ImageButton mOutCarVideoNext;
    @BindView(R.id.imageview_out_car_icon_video)
    ImageView mOutCarVideoIcon;
    @BindView(R.id.btn_submit)
    Button mSubmitBtn;
    /**
     * Typed reference to the presenter built in createPresenter; onSubmit sends each file through
     * its onSubmitFile, and results come back through obuSubmitSuccess, obuSubmitFail and
     * obuSubmitError.
     */
    private OBUSubmitPresenter mObuSubmitPresenter;

    /**
     * 0 or 1 per item: set to 1 when the user taps that tile and leaves for a capture or preview
     * screen, so onResume redraws only tiles that may have changed; no handler sets them back to 0
     * afterwards, so a tapped tile is redrawn on every later resume.
     */
    private int mTagPictureInCar = 0;
    private int mTagPictureOutCar = 0;
    private int mTagVideoOutCar = 0;
    public static String IMAGE_TYPE = "";
    /**
     * Paths last drawn for each item, filled by the init methods just before the image is loaded.
     */
    private String pathInCarPicture = "";
    private String pathOutCarPicture = "";
    private String pathOutVideo = "";
    private String pathOutCarVideoPicture = "";
    private int count = 0;   //数量
    /**
     * Reset to 0 at each onSubmit and raised once per file handed to the presenter; a full first
     * upload sends four files, because the video and its cover count separately.
     */
    private int mSubmitCount = 0; //上传总数
    /**
     * Raised once per success or failure callback; whichever callback makes it equal to
     * mSubmitCount closes the round.
     */
    private int mResultCount = 0; //上传结果 成功或者失败次数
    /**
     * These five fields are filled from the Intent extras of the same names by ARouter.inject in
     * onCreate and stay null when an extra is absent; for from, only the value "submit_rusult"
     * changes behaviour, making an all-success round return its result instead of routing to a new
     * result page.
     */
    @Autowired
    String obu_id;
    @Autowired
    String obu_type;
    @Autowired
    String serial_no;
    /**
     * Empty, "333", or at least three characters read in the order in-car, out-car, video; "101"
     * means the in-car photo and the video still need sending. Rebuilt from the three state fields
     * at the end of each upload round.
     */
    @Autowired
    String status;
    //是否来自提交结果也
    @Autowired
    String from;
    @BindView(R.id.framelayout_out_car_video)
    FrameLayout mOutCarViewFrame;
    //三个地方是否上传成功（成功--0）
    private String mStateInPicture;
    /**
     * Like mStateInPicture above, each state is "0" or "1" once set: they start null, are taken
     * from status in onCreate or set to "1" by onSubmit on a first visit, and are joined in
     * in-out-video order to rebuild status.
     */
    private String mStateOutPicture;
    private String mStateOutVideo;
    private static String SUBMIT_SUCCESS = "提交成功";
    /**
     * The video item counts as uploaded only when this flag and isUploadVideoPictureSuccess are
     * both true, since the mp4 and its cover are separate uploads that may report in either order;
     * a failure of either resets its own flag to false.
     */
    private boolean isUploadVideoSuccess = false; //视频是否上传成功
    private boolean isUploadVideoPictureSuccess = false;//视频图片是否上传成功
    /**
     * Simple class name, passed as the tag argument of every onSubmitFile call.
     */
    private static String HTTP_TAG = SubmitActivity.class.getSimpleName();
    /**
     * Device handle from ObuFactory, disconnected when the user leaves through the title back
     * button or the hardware back key.
     */
    private BaseObu mObu = null;
    private OBUBean mOBUBean;
    @BindView(R.id.txt_retry_hint_in_car_picture)
    TextView mRetryInCarPictureHintTxt;   //是否重试车内照片
    @BindView(R.id.txt_retry_hint_out_car_picture)
    TextView mRetryOutCarPictureHintTxt; //是否重试车外照片
    @BindView(R.id.txt_retry_hint_out_car_video)
    TextView mRetryOutCarVideoHintTxt;    //是否重试视频

    /**
     * Keeps a typed reference to the new presenter before returning it, so upload calls can reach
     * OBUSubmitPresenter's own methods.
     */
    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        mObuSubmitPresenter = new OBUSubmitPresenter();
        return mObuSubmitPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_submit);
        // Publishes this instance through the static mInstance.
        mInstance = this;
        mObu = ObuFactory.create();
        // Fills obu_id, obu_type, serial_no, status and from from the Intent; it must run before
        // status is read below, or every visit would be drawn as a first one.
        ARouter.getInstance().inject(this);
        setDefaultTitle(R.string.module_etc_main_obu_active);
        // An empty status means nothing was submitted yet; "333" is drawn the same way but also
        // sets first_upload; any other value is split into three per-item states.
        if (TextUtils.isEmpty(status)) {
            //第一次上传任一文件
            mTagPictureInCar = 0;
            mTagPictureOutCar = 0;
            mTagVideoOutCar = 0;
            initNewUserState();
        } else {
            if ("333".equals(status)) {
                // With first_upload true, the onResume redraws keep fail badges hidden until an
                // upload callback stores false.
                SharedPrefUtil.putBoolean("first_upload", true);
                mTagPictureInCar = 0;
                mTagPictureOutCar = 0;
                mTagVideoOutCar = 0;
                initNewUserState();
            } else {
                //根据状态位分别设置三项的界面
                mStateInPicture = status.charAt(0) + "";
                mStateOutPicture = status.charAt(1) + "";
                mStateOutVideo = status.charAt(2) + "";
                // Each state is one character of status, so status must be at least three
                // characters long here or charAt throws StringIndexOutOfBoundsException. Example
                // "101": states "1", "0", "1", so the in-car and video tiles show the fail
                // drawable and retry hint while the out-car tile shows success.
                initInPictureState(mStateInPicture);
                initOutPictureState(mStateOutPicture);
                initOutVideo(mStateOutVideo);
            }
        }
        // Leaving by the title back button disconnects the OBU before closing, matching the
        // hardware back key in onKeyDown.
        getBackMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mObu.disConnectDev();
                finish();
            }
        });
    }

    /**
     * 界面的初始化---根据上传状态并设置图片路径
     */
    @Override
    protected void onResume() {
        // Only tiles whose flag a tap set to 1 are redrawn, using the current state fields rather
        // than the original status, so a photo or video captured on another screen and the latest
        // upload result appear on return. On the first resume after onCreate all flags are 0, so
        // onCreate's drawing stands.
        super.onResume();
        if (mTagPictureInCar == 1) {
            initInCarState();
        }
        if (mTagPictureOutCar == 1) {
            initOutCarPictureState();

        }
        if (mTagVideoOutCar == 1) {
            initOutCarVideo();

        }
    }

    @OnClick(R.id.linear_take_picture_in_car)
    public void onTakePictureInCar() {
        // The flag is set before routing so onResume redraws this tile on return, whichever screen
        // opens: the capture hint when serial_no has no in-car jpg yet, otherwise the photo viewer
        // with its path, item tag, serial_no and current upload state.
        mTagPictureInCar = 1;
        if (!VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg")) {
            ARouter.getInstance().build("/incar/incar_hint_activity").withString("serial_no", serial_no).navigation();
        } else {
            ARouter.getInstance().build("/module_etc/view/show_pic").withString("imgPath",
                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg")).
                    withString("from", Constant.PATH_IN_CAR_PICTURE).withString("serial_no", serial_no).withString("uploadState", mStateInPicture).navigation();
        }
    }

    @OnClick(R.id.linear_take_picture_out_car)
    public void onTakePictureOutCar() {
        // Same routing as the in-car tile, for the out-car jpg.
        if (!VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg")) {
            mTagPictureOutCar = 1;
            ARouter.getInstance().build("/outcar/outcar_picture_hint_activity").withString("serial_no", serial_no).navigation();

        } else {
            mTagPictureOutCar = 1;
            ARouter.getInstance().build("/module_etc/view/show_pic").withString("imgPath",
                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg")).withString("from", Constant.PATH_OUT_CAR_PICTURE).
                    withString("serial_no", serial_no).withString("uploadState", mStateOutPicture).navigation();
        }
    }

    @OnClick(R.id.linear_take_video_out_car)
    public void onTakeVideoOutCar() {

        // A non-empty status other than "111" and "333" marks a return after an earlier submit:
        // the video opens for playback if its mp4 exists, without checking the cover, otherwise
        // the recording hint opens. Empty, "111" and "333" fall to the else branch, which opens
        // nothing until both photos exist.
        if (!TextUtils.isEmpty(status) && !"111".equals(status) && !"333".equals(status)) {
            //已经提过交但是失败了---路由过去播放
            if (VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4")) {
                mTagVideoOutCar = 1;
                ARouter.getInstance().build("/module_etc/video/video_pre").withString("path",
                        VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4")).
                        withString("serial_no", serial_no).withString("uploadState", mStateOutVideo).navigation();
            } else {
                mTagVideoOutCar = 1;
                ARouter.getInstance().build("/outcar/outcar_video_hint_activity").navigation();
            }

        } else {
            // With both photos present, playback needs both the mp4 and its cover jpg; if either
            // is missing the recording hint opens.
            boolean isInCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg");
            boolean isOutCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg");
            if (isInCarPictureExists && isOutCarPictureExists) {
                if (VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg") &&
                        VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4")) {
                    //说明视频和视频照片都存在,路由过去播放
                    mTagVideoOutCar = 1;
                    ARouter.getInstance().build("/module_etc/video/video_pre").withString("path",
                            VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4")).
                            withString("serial_no", serial_no).withString("uploadState", mStateOutVideo).navigation();
                } else {
                    //说明视频不存在,开始拍摄
                    mTagVideoOutCar = 1;
                    ARouter.getInstance().build("/outcar/outcar_video_hint_activity").navigation();
                }
            } else {
                showToast("请先拍摄车内和车外照片！");

            }

        }
    }

    /**
     * Starts an upload round unless isFastDoubleClick flags the tap as a repeat for this button
     * id, in which case only a toast shows. Which files go depends on status, and each file handed
     * to the presenter is counted in mSubmitCount.
     */
    @OnClick(R.id.btn_submit)
    public void onSubmit() {
        Logger.e("----提交");
        //防止重复点击
        if (!ButtonUtils.isFastDoubleClick(R.id.btn_submit)) {
            // Counters restart each round so the equality check in the callbacks compares only
            // this round's sends and results.
            mSubmitCount = 0;
            mResultCount = 0;
            //第一次上传传的是状态都是1
            if (TextUtils.isEmpty(status)) {
                // With no status, every item is set to "1", so the status rebuilt when the round
                // closes has a value for each item rather than null.
                mStateInPicture = "1";
                mStateOutPicture = "1";
                mStateOutVideo = "1";
            }
            // Without serial_no no file path can be built, so nothing is sent and the user is
            // asked to check the OBU connection.
            if (!TextUtils.isEmpty(serial_no)) {
                // Retry path: only items whose status character is '1' are sent; a missing file
                // shows a toast and leaves that item out while the others still go. Example "011":
                // the out-car jpg plus the mp4 and its cover are sent, so mSubmitCount ends at 3.
                if (status != null && status.contains("1")) {
                    if ("1".equals(status.charAt(0) + "")) {
                        //包含--01
                        if (VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg")) {
                            //存在---开始上传
                            mSubmitCount++;
                            mObuSubmitPresenter.onSubmitFile(HTTP_TAG, serial_no, obu_id, Constant.PATH_IN_CAR_PICTURE,
                                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg"));
                        } else {
                            showToast("车内照片不存在！");
                        }
                    }
                    //还是用户的状态位判断
                    if ("1".equals(status.charAt(1) + "")) {
                        //包含--02
                        if (VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg")) {
                            //存在---开始上传
                            mSubmitCount++;
                            mObuSubmitPresenter.onSubmitFile(HTTP_TAG, serial_no, obu_id, Constant.PATH_OUT_CAR_PICTURE,
                                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg"));
                        } else {
                            showToast("车外照片不存在！");
                        }
                    }
                    // The video item needs both the mp4 and its cover jpg, and adds 2 to
                    // mSubmitCount.
                    if ("1".equals(status.charAt(2) + "")) {
                        //包含--03
                        if (VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4") &&
                                VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg")) {
                            //视频和视频照片都存在开始上传
                            mObuSubmitPresenter.onSubmitFile(HTTP_TAG, serial_no, obu_id, Constant.PATH_OUT_CAR_VIDEO,
                                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4"));
                            mSubmitCount++;
                            mObuSubmitPresenter.onSubmitFile(HTTP_TAG, serial_no, obu_id, Constant.PATH_OUT_CAR_VIDEO_PICTURE,
                                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg"));
                            mSubmitCount++;
                        } else {
                            showToast("车外闪灯视频不存在！");
                        }
                    }
                } else {
                    //说明是第一次上传---全部上传
                    if (!VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg")) {
                        // Full-upload path, reached when status is null or has no '1' (a first
                        // visit, "333" or "000"): all four files must exist, and the first missing
                        // one shows its toast and stops the round before anything is sent.
                        showToast("车内照片不存在,请先拍摄!");
                    } else if (!VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg")) {
                        showToast("车外照片不存在,请先拍摄！");
                    } else if (!VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4") ||
                            !VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg")) {
                        //视频或者视频封面不存在
                        showToast("车外闪灯视频不存在,请先录制！");
                    } else {
                        //车内照片存在开始上传
                        if (VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg") &&
                                !TextUtils.isEmpty(VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg"))) {
                            // All four files exist once this branch is reached; each send is
                            // followed by its count, so a full upload ends with mSubmitCount at 4.
                            mObuSubmitPresenter.onSubmitFile(HTTP_TAG, serial_no, obu_id, Constant.PATH_IN_CAR_PICTURE,
                                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg"));
                            mSubmitCount++;


                        } else {
                            showToast("车内照片不存在！");


                        }
                        //车外照片存在开始上传
                        if (VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg") &&
                                !TextUtils.isEmpty(VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg"))) {
                            mObuSubmitPresenter.onSubmitFile(HTTP_TAG, serial_no, obu_id, Constant.PATH_OUT_CAR_PICTURE,
                                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg"));
                            mSubmitCount++;
                        } else {
                            showToast("车外照片不存在！");


                        }
                        //两个都存在开始上传  Video-03  和封面04
                        if (VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4") &&
                                VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg") &&
                                !TextUtils.isEmpty(VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4")) &&
                                !TextUtils.isEmpty(VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg"))) {
                            // The mp4 is sent first, then its cover, each counted.
                            mObuSubmitPresenter.onSubmitFile(HTTP_TAG, serial_no, obu_id, Constant.PATH_OUT_CAR_VIDEO,
                                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4"));
                            mSubmitCount++;
                            mObuSubmitPresenter.onSubmitFile(HTTP_TAG, serial_no, obu_id, Constant.PATH_OUT_CAR_VIDEO_PICTURE,
                                    VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg"));
                            mSubmitCount++;
                        } else {
                            showToast("车外闪灯视频不存在！");

                        }
                    }
                }
            } else {
                showToast("请检查OBU是否连接");
            }
        } else {
            showToast("请不要连续点击！");
        }
    }

    /**
     * Draws the video tile from a status character in onCreate: the tile is shown only when both
     * the mp4 and its cover exist, with the cover as preview; "1" shows the fail drawable and
     * retry hint, any other character the success drawable. Without both files the placeholder
     * icon returns and the submit hint is hidden.
     */
    private void initOutVideo(String stateOutVideo) {
        if (!TextUtils.isEmpty(serial_no)) {
            boolean isOutCarVideoExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4");
            boolean isOutCarVideoPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg");
            if (isOutCarVideoExists && isOutCarVideoPictureExists) {
                mOutCarVideo.setVisibility(View.VISIBLE);
                // Both Glide caches are skipped so a file retaken to the same path is read again
                // from disk rather than served from a cached copy.
                Glide.with(this).load(VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg")).
                        asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mOutCarVideo);
                mOutCarViewFrame.setVisibility(View.VISIBLE);
                mUpLoadStatusOutCarVideoTxt.setVisibility(View.VISIBLE);
                mOutCarVideoIcon.setVisibility(View.GONE);
                if ("1".equals(stateOutVideo)) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
                    // setCompoundDrawables draws nothing without bounds, so they are set from the
                    // drawable's minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUpLoadStatusOutCarVideoTxt.setCompoundDrawables(drawable, null, null, null);
                    mRetryOutCarVideoHintTxt.setVisibility(View.VISIBLE);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUpLoadStatusOutCarVideoTxt.setCompoundDrawables(drawable, null, null, null);
                    mRetryOutCarVideoHintTxt.setVisibility(View.GONE);
                }

            } else {
                mOutCarVideoIcon.setVisibility(View.VISIBLE);
                mOutCarVideo.setVisibility(View.GONE);
                mOutCarViewFrame.setVisibility(View.GONE);
                mUpLoadStatusOutCarVideoTxt.setVisibility(View.INVISIBLE);
                mVideoSubmitHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the out-car photo tile from a status character: "0" shows success and hides the retry
     * hint, any other character shows fail with the retry hint; a missing jpg brings back the
     * placeholder icon.
     */
    private void initOutPictureState(String stateOutPicture) {
        if (!TextUtils.isEmpty(serial_no)) {
            boolean isOutCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg");
            if (isOutCarPictureExists) {
                //显示车外照片并设置状态
                mUpLoadStatusOutCarPictureTxt.setVisibility(View.VISIBLE);
                mOutCarPicture.setVisibility(View.VISIBLE);
                mOutCarPictureIcon.setVisibility(View.GONE);
                Glide.with(this).load(VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg")).
                        asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mOutCarPicture);
                //设置外照片状态
                if ("0".equals(stateOutPicture)) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUpLoadStatusOutCarPictureTxt.setCompoundDrawables(drawable, null, null, null);
                    mRetryOutCarPictureHintTxt.setVisibility(View.GONE);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUpLoadStatusOutCarPictureTxt.setCompoundDrawables(drawable, null, null, null);
                    mRetryOutCarPictureHintTxt.setVisibility(View.VISIBLE);
                }

            } else {

                mOutCarPicture.setVisibility(View.GONE);
                mOutCarPictureIcon.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the status text's space in the layout.
                mUpLoadStatusOutCarPictureTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * In-car counterpart of initOutPictureState: only "0" counts as uploaded.
     */
    private void initInPictureState(String stateInPicture) {

        if (!TextUtils.isEmpty(serial_no)) {
            boolean isInCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg");
            if (isInCarPictureExists) {
                mInCarPicture.setVisibility(View.VISIBLE);
                mInCarPictureIcon.setVisibility(View.GONE);
                mUpLoadStatusInCarTxt.setVisibility(View.VISIBLE);
                Glide.with(this).load(VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg")).
                        asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mInCarPicture);
                //存在--判断车内照片的状态
                if ("0".equals(stateInPicture)) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUpLoadStatusInCarTxt.setCompoundDrawables(drawable, null, null, null);
                    mRetryInCarPictureHintTxt.setVisibility(View.GONE);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mUpLoadStatusInCarTxt.setCompoundDrawables(drawable, null, null, null);
                    mRetryInCarPictureHintTxt.setVisibility(View.VISIBLE);
                }

            } else {
                mInCarPicture.setVisibility(View.GONE);
                mInCarPictureIcon.setVisibility(View.VISIBLE);
                mUpLoadStatusInCarTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    //订阅OBU对象设置事件
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOBUEvent(OBUBean obuBean) {
        // Runs on the main thread; being sticky, it also receives the last OBUBean posted as
        // sticky before this subscriber registered.
        mOBUBean = obuBean;
    }


    //显示进度条
    @Override
    public void showIndicator(boolean isActive) {
        // true shows a loading dialog reading 正在提交..., false dismisses it.
        if (isActive) {
            showLoading("正在提交...", true);

        } else {
            dismissLoading();
        }
    }


    //提交成功的处理
    @Override
    public void obuSubmitSuccess(String fileType) {
        // Each success counts one result, marks its item "0" and ends first-upload mode so later
        // redraws show badges. Example round "101" with three sends: the in-car jpg, mp4 and cover
        // succeed in any order, the third makes mResultCount 3, status becomes "0"+"0"+"0", and
        // the result page opens after 1000 ms.
        SharedPrefUtil.putBoolean("first_upload", false);
        if (Constant.PATH_IN_CAR_PICTURE.equals(fileType)) {

            mResultCount++;
            //更新下标志位--保存上传状态
            mStateInPicture = "0";
            mRetryInCarPictureHintTxt.setVisibility(View.GONE);
            // Per-item results are saved under save_incar_picture, save_outcar_picture and
            // save_outcar_video.
            SharedPrefUtil.putInt("save_incar_picture", Constant.UPLOAD_SUCCESS);
            inCarPictureUpLoadState(true);
        }
        if (Constant.PATH_OUT_CAR_PICTURE.equals(fileType)) {
            mResultCount++;
            mStateOutPicture = "0";
            mRetryOutCarPictureHintTxt.setVisibility(View.GONE);
            SharedPrefUtil.putInt("save_outcar_picture", Constant.UPLOAD_SUCCESS);
            outCarPictureUploadState(true);
        }
        if (Constant.PATH_OUT_CAR_VIDEO.equals(fileType)) {
            mResultCount++;
            isUploadVideoSuccess = true;

        }
        if (Constant.PATH_OUT_CAR_VIDEO_PICTURE.equals(fileType)) {
            mResultCount++;
            isUploadVideoPictureSuccess = true;
        }
        // Checked on every success, so whichever of the mp4 and cover succeeds last marks the
        // video item done.
        if (isUploadVideoSuccess && isUploadVideoPictureSuccess) {
            SharedPrefUtil.putInt("save_outcar_video", Constant.UPLOAD_SUCCESS);
            outCarVideoUpLoadState(true);
            mStateOutVideo = "0";
            mRetryOutCarVideoHintTxt.setVisibility(View.GONE);
        }
        Logger.e("----" + mResultCount + "----" + mSubmitCount);
        // The round closes only when every file sent has reported; an earlier success just updates
        // its own tile.
        if (mSubmitCount == mResultCount) {
            mSubmitBtn.setEnabled(true);
            status = (mStateInPicture + mStateOutPicture + mStateOutVideo);
            // Any remaining "1" keeps the user here to retry, and status now lists those items for
            // the next onSubmit.
            if (status.contains("1")) {
                dismissLoading();
            } else {
                // The success badges stay on screen for 1000 ms before the dialog closes and the
                // screen changes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        //全部上传成功后到结果页
                        if ("submit_rusult".equals(from)) {
                            // When opened from the result page, status "000" goes back through
                            // setResult with code 1 and this screen finishes; otherwise the result
                            // page is opened by route with the same status and this screen
                            // finishes.
                            Intent intent = new Intent(SubmitActivity.this, SubmitResultActivity.class);
                            intent.putExtra("status", "000");
                            setResult(1, intent);
                            finish();
                        } else {
                            ARouter.getInstance().build("/submit/submit_result_activity").withString("status", "000").navigation();
                            finish();
                        }
                    }
                }, 1000);

            }
        }

    }

    @Override
    public void obuSubmitError(String fileType, String msg) {
        // An error re-enables the button, hides the dialog and shows the no-network message, then
        // counts as a failed upload of its item, so the round still ends with the item marked "1".
        mSubmitBtn.setEnabled(true);
        dismissLoading();
        showToast(R.string.module_etc_no_net);
        obuSubmitFail(fileType);
    }

    /**
     * Each failure counts one result, marks its item "1", saves UPLOAD_FAIL and shows the fail
     * badge, retry hint and a resubmit label; a failure of either the mp4 or its cover fails the
     * whole video item.
     */
    @Override
    public void obuSubmitFail(String fileType) {
        SharedPrefUtil.putBoolean("first_upload", false);
        if (Constant.PATH_IN_CAR_PICTURE.equals(fileType)) {
            //车内照片失败
            SharedPrefUtil.putInt("save_incar_picture", Constant.UPLOAD_FAIL);
            inCarPictureUpLoadState(false);
            mResultCount++;
            mStateInPicture = "1";
            mRetryInCarPictureHintTxt.setVisibility(View.VISIBLE);
        }
        if (Constant.PATH_OUT_CAR_PICTURE.equals(fileType)) {
            //车外照片失败
            SharedPrefUtil.putInt("save_outcar_picture", Constant.UPLOAD_FAIL);
            outCarPictureUploadState(false);
            mResultCount++;
            mStateOutPicture = "1";
            mRetryOutCarPictureHintTxt.setVisibility(View.VISIBLE);
        }
        if (Constant.PATH_OUT_CAR_VIDEO.equals(fileType)) {
            //Video失败
            mResultCount++;
            isUploadVideoSuccess = false;
            SharedPrefUtil.putInt("save_outcar_video", Constant.UPLOAD_FAIL);
            outCarVideoUpLoadState(false);
            mStateOutVideo = "1";
            mRetryOutCarVideoHintTxt.setVisibility(View.VISIBLE);
        }
        if (Constant.PATH_OUT_CAR_VIDEO_PICTURE.equals(fileType)) {
            //封面失败  视频或者封面都算视频上传
            mResultCount++;
            isUploadVideoPictureSuccess = false;
            SharedPrefUtil.putInt("save_outcar_video", Constant.UPLOAD_FAIL);
            outCarVideoUpLoadState(false);
            mStateOutVideo = "1";
            mRetryOutCarVideoHintTxt.setVisibility(View.VISIBLE);
        }
        // A failure that brings the count level closes the round without navigating; status keeps
        // "1" for each failed item so the next onSubmit resends only those.
        if (mResultCount == mSubmitCount) {
            mSubmitBtn.setEnabled(true);
            dismissLoading();
            status = (mStateInPicture + mStateOutPicture + mStateOutVideo);
        }
        Logger.e("----" + mResultCount + "----" + mSubmitCount);
    }

    /**
     * 根据标志位以及上传状态作不同处理--非首次用户
     */
    public void initInCarState() {
        // Redraws the in-car tile on resume from mStateInPicture, which callbacks may have changed
        // since onCreate: no state keeps the status text INVISIBLE, "1" shows fail, anything else
        // shows success. Unlike initInPictureState, the retry hint is left unchanged.
        if (!TextUtils.isEmpty(serial_no)) {
            boolean isInCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg");
            Log.e("incar", "车内照片是否存在..." + isInCarPictureExists);
            if (isInCarPictureExists) {
                //存在显示并判断状态
                pathInCarPicture = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg");
                mInCarPicture.setVisibility(View.VISIBLE);
                mInCarPictureIcon.setVisibility(View.GONE);
                Glide.with(this).load(pathInCarPicture).
                        asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mInCarPicture);
                //存在--判断车内照片的状态
                if (TextUtils.isEmpty(mStateInPicture)) {
                    mUpLoadStatusInCarTxt.setVisibility(View.INVISIBLE);
                } else {
                    if ("1".equals(mStateInPicture)) {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mUpLoadStatusInCarTxt.setCompoundDrawables(drawable, null, null, null);
                        // getBoolean falls back to true when first_upload was never stored, so the
                        // fail badge stays hidden until an upload callback has stored false.
                        if (SharedPrefUtil.getBoolean("first_upload", true)) {
                            mUpLoadStatusInCarTxt.setVisibility(View.INVISIBLE);
                        } else {
                            mUpLoadStatusInCarTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mUpLoadStatusInCarTxt.setCompoundDrawables(drawable, null, null, null);
                        mUpLoadStatusInCarTxt.setVisibility(View.VISIBLE);
                    }

                }

            } else {
                mInCarPicture.setVisibility(View.GONE);
                mInCarPictureIcon.setVisibility(View.VISIBLE);
                mUpLoadStatusInCarTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Out-car counterpart of initInCarState, logging the current state first.
     */
    public void initOutCarPictureState() {
        Logger.e("车外照片---" + mStateOutPicture);
        if (!TextUtils.isEmpty(serial_no)) {
            boolean isOutCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg");
            if (isOutCarPictureExists) {
                //设置车外照片
                pathOutCarPicture = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg");
                mOutCarPicture.setVisibility(View.VISIBLE);
                mOutCarPictureIcon.setVisibility(View.GONE);
                Glide.with(this).load(pathOutCarPicture).
                        asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(mOutCarPicture);
                if (TextUtils.isEmpty(mStateOutPicture)) {
                    mUpLoadStatusOutCarPictureTxt.setVisibility(View.INVISIBLE);
                } else {
                    if ("1".equals(mStateOutPicture)) {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mUpLoadStatusOutCarPictureTxt.setCompoundDrawables(drawable, null, null, null);
                        if (SharedPrefUtil.getBoolean("first_upload", true)) {
                            mUpLoadStatusOutCarPictureTxt.setVisibility(View.INVISIBLE);
                        } else {
                            mUpLoadStatusOutCarPictureTxt.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mUpLoadStatusOutCarPictureTxt.setCompoundDrawables(drawable, null, null, null);
                        mUpLoadStatusOutCarPictureTxt.setVisibility(View.VISIBLE);
                    }


                }
            } else {
                mOutCarPicture.setVisibility(View.GONE);
                mOutCarPictureIcon.setVisibility(View.VISIBLE);
                mUpLoadStatusOutCarPictureTxt.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Video counterpart of initInCarState: it needs both the mp4 and its cover, and also shows the
     * submit hint when they exist.
     */
    public void initOutCarVideo() {
        if (!TextUtils.isEmpty(serial_no)) {
            boolean isOutCarVideoExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4");
            boolean isOutCarVideoPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg");
            if (isOutCarVideoExists && isOutCarVideoPictureExists) {
                pathOutCarVideoPicture = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg");
                mOutCarVideoIcon.setVisibility(View.GONE);
                mOutCarVideo.setVisibility(View.VISIBLE);
                // The cover is decoded directly with BitmapFactory rather than through Glide;
                // decodeFile returns null for an unreadable file, which leaves the view without an
                // image.
                mOutCarVideo.setImageBitmap(BitmapFactory.decodeFile(pathOutCarVideoPicture));
                mOutCarViewFrame.setVisibility(View.VISIBLE);
                mVideoSubmitHint.setVisibility(View.VISIBLE);
                //设置状态
                if (TextUtils.isEmpty(mStateOutVideo)) {
                    mUpLoadStatusOutCarVideoTxt.setVisibility(View.INVISIBLE);

                } else {
                    if ("1".equals(mStateOutVideo)) {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mUpLoadStatusOutCarVideoTxt.setCompoundDrawables(drawable, null, null, null);
                        if (SharedPrefUtil.getBoolean("first_upload", true)) {
                            mUpLoadStatusOutCarVideoTxt.setVisibility(View.INVISIBLE);
                        } else {
                            mUpLoadStatusOutCarVideoTxt.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        mUpLoadStatusOutCarVideoTxt.setCompoundDrawables(drawable, null, null, null);
                        mUpLoadStatusOutCarVideoTxt.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                mOutCarVideoIcon.setVisibility(View.VISIBLE);
                mOutCarVideo.setVisibility(View.GONE);
                mOutCarViewFrame.setVisibility(View.GONE);
                mUpLoadStatusOutCarVideoTxt.setVisibility(View.INVISIBLE);
                mVideoSubmitHint.setVisibility(View.GONE);

            }
        }
    }

    //首次初始化
    public void initNewUserState() {
        // Draws all three tiles when nothing has been uploaded: each existing file is previewed
        // through BitmapUtils.showBitmap with its status text INVISIBLE, as there is no result to
        // show yet, and a missing file shows the placeholder icon. The video tile needs both the
        // mp4 and its cover jpg.
        if (!TextUtils.isEmpty(serial_no)) {
            boolean isInCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg");
            Logger.e("isInCarPictureExists-----" + isInCarPictureExists);
            if (isInCarPictureExists) {
                pathInCarPicture = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg");
                mInCarPicture.setVisibility(View.VISIBLE);
                mInCarPictureIcon.setVisibility(View.GONE);
                mUpLoadStatusInCarTxt.setVisibility(View.INVISIBLE);
                BitmapUtils.showBitmap(mInCarPicture, BitmapFactory.decodeFile(pathInCarPicture), pathInCarPicture);
            } else {
                mInCarPicture.setVisibility(View.GONE);
                mInCarPictureIcon.setVisibility(View.VISIBLE);
                mUpLoadStatusInCarTxt.setVisibility(View.INVISIBLE);
            }
            boolean isOutCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg");
            if (isOutCarPictureExists) {
                pathOutCarPicture = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg");
                mOutCarPicture.setVisibility(View.VISIBLE);
                mOutCarPictureIcon.setVisibility(View.GONE);
                mUpLoadStatusOutCarPictureTxt.setVisibility(View.INVISIBLE);
                BitmapUtils.showBitmap(mOutCarPicture, BitmapFactory.decodeFile(pathOutCarPicture), pathOutCarPicture);
            } else {
                mOutCarPicture.setVisibility(View.GONE);
                mOutCarPictureIcon.setVisibility(View.VISIBLE);
                mUpLoadStatusOutCarPictureTxt.setVisibility(View.INVISIBLE);
            }
            boolean isOutCarVideoExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4");
            boolean isOutCarVideoPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg");
            if (isOutCarVideoExists && isOutCarVideoPictureExists) {
                pathOutCarVideoPicture = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg");
                mOutCarVideoIcon.setVisibility(View.GONE);
                mOutCarVideo.setVisibility(View.VISIBLE);
                mUpLoadStatusOutCarVideoTxt.setVisibility(View.INVISIBLE);
                mOutCarVideo.setImageBitmap(BitmapFactory.decodeFile(pathOutCarVideoPicture));
                mOutCarViewFrame.setVisibility(View.VISIBLE);
                BitmapUtils.showBitmap(mOutCarVideo, BitmapFactory.decodeFile(pathOutCarVideoPicture),
                        pathOutCarVideoPicture);
                mVideoSubmitHint.setVisibility(View.VISIBLE);

            } else {
                mOutCarVideoIcon.setVisibility(View.VISIBLE);
                mOutCarVideo.setVisibility(View.GONE);
                mOutCarViewFrame.setVisibility(View.GONE);
                mUpLoadStatusOutCarVideoTxt.setVisibility(View.INVISIBLE);
                mVideoSubmitHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据上传结果设置车内照片的状态
     */
    public void inCarPictureUpLoadState(boolean isSuccess) {
        // Called from the upload callbacks: both outcomes keep the photo and status text visible
        // and differ in drawable and retry hint; a failure also relabels the submit button as a
        // resubmit.
        if (isSuccess) {
            //设置成功的状态
            mUpLoadStatusInCarTxt.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mUpLoadStatusInCarTxt.setCompoundDrawables(drawable, null, null, null);
            mInCarPicture.setVisibility(View.VISIBLE);
            mInCarPictureIcon.setVisibility(View.GONE);
            mRetryInCarPictureHintTxt.setVisibility(View.GONE);
        } else {
            //上传失败
            mUpLoadStatusInCarTxt.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mUpLoadStatusInCarTxt.setCompoundDrawables(drawable, null, null, null);
            //图片显示--提交按钮改为重新提交
            mInCarPicture.setVisibility(View.VISIBLE);
            mInCarPictureIcon.setVisibility(View.GONE);
            mSubmitBtn.setText("重新提交");
            mRetryInCarPictureHintTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据上传结果设置车外照片的状态
     */
    public void outCarPictureUploadState(boolean isSuccess) {
        // Out-car counterpart of inCarPictureUpLoadState.
        if (isSuccess) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mUpLoadStatusOutCarPictureTxt.setCompoundDrawables(drawable, null, null, null);
            mUpLoadStatusOutCarPictureTxt.setVisibility(View.VISIBLE);
            mOutCarPicture.setVisibility(View.VISIBLE);
            mOutCarPictureIcon.setVisibility(View.GONE);
            mRetryOutCarPictureHintTxt.setVisibility(View.GONE);
        } else {
            //上传失败
            mUpLoadStatusOutCarPictureTxt.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mUpLoadStatusOutCarPictureTxt.setCompoundDrawables(drawable, null, null, null);
            //图片显示--提交按钮改为重新提交
            mOutCarPicture.setVisibility(View.VISIBLE);
            mOutCarPictureIcon.setVisibility(View.GONE);
            mSubmitBtn.setText("重新提交");
            mRetryOutCarPictureHintTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Video counterpart, called once per mp4 or cover result; on failure it shows the video frame
     * and hides the placeholder icon next to the fail badge.
     */
    public void outCarVideoUpLoadState(boolean isSuccess) {
        if (isSuccess) {
            mOutCarViewFrame.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_success);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mUpLoadStatusOutCarVideoTxt.setCompoundDrawables(drawable, null, null, null);
            mUpLoadStatusOutCarVideoTxt.setVisibility(View.VISIBLE);
            mOutCarVideoIcon.setVisibility(View.GONE);
            mOutCarVideo.setVisibility(View.VISIBLE);
            mRetryOutCarVideoHintTxt.setVisibility(View.GONE);
        } else {
            mUpLoadStatusOutCarVideoTxt.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_upload_fail);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mUpLoadStatusOutCarVideoTxt.setCompoundDrawables(drawable, null, null, null);
            //图片显示,提交按钮
            mOutCarViewFrame.setVisibility(View.VISIBLE);
            mOutCarVideoIcon.setVisibility(View.GONE);
            mSubmitBtn.setText("重新提交");
            mRetryOutCarVideoHintTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key disconnects the OBU, then falls through to default's break; returning super's
     * result keeps the normal back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                mObu.disConnectDev();
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
