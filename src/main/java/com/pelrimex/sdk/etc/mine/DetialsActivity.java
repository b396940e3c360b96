/*
 * Shows the details of one OBU activation application. ARouter fills the fields marked @Autowired
 * from the route extras. setData then writes them into the bound views and chooses between local
 * media and the URLs passed in. The status code sets the banner colour, icon, time line and action
 * button. Local files found by serial_no under the Constant folders win over the passed URLs, and
 * the chosen paths are kept in fields so the click handlers can hand them to the image and video
 * viewer routes. The bottom button passes three earlier screens to ActivityCollector and restarts
 * the OBU connection flow.
 */
package com.pelrimex.sdk.etc.mine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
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
import com.pelrimex.sdk.common.utils.ActivityCollector;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.obuactive.submit.Constant;
import com.pelrimex.sdk.etc.obuactive.submit.SubmitActivity;
import com.pelrimex.sdk.etc.obuactive.submit.SubmitResultActivity;
import com.pelrimex.sdk.etc.utils.CommonUtils;
import com.pelrimex.sdk.etc.view.MyTextView;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 详情页Activity
 */

@Route(path = "/module_etc/mine/details")
public class DetialsActivity extends BaseActivity {

    @BindView(R.id.image_details_in_car_picture)
    ImageView mInCarPictureImage;
    @BindView(R.id.image_details_out_car_picture)
    ImageView mOutCarPictureImage;
    @BindView(R.id.image_details_out_car_video)
    ImageView mOutCarVideoImage;
    @BindView(R.id.linear_details_data)
    LinearLayout mDetailsLinearLayout;
    @BindView(R.id.txt_see_data)
    TextView mDetailsDataButtonTxt;
    /**
     * 详情数据是否展开，默认隐藏
     */
    private boolean isDetailsShown = false;
    @BindView(R.id.txt_details_next)
    TextView mNextTxt;
    @BindView(R.id.status_bg)
    LinearLayout mStatusBg;
    @BindView(R.id.txt_details_assess_status)
    TextView mStatusText;
    @BindView(R.id.txt_details_assess_time)
    TextView mAccessTime;
    @BindView(R.id.image_details_assess_bag_status)
    ImageView mAccessImage;
    @BindView(R.id.txt_details_car_number)
    TextView mCarNumber;
    @BindView(R.id.txt_details_laser_number)
    TextView mLaserNumber;
    @BindView(R.id.mytext_details_car_number)
    MyTextView myCarNum;
    @BindView(R.id.mytext_details_laser_number)
    MyTextView myLaserNum;
    @BindView(R.id.mytext_details_time)
    MyTextView myDetailTime;
    @BindView(R.id.btn_lay)
    LinearLayout btnLay;
    @BindView(R.id.btn_text)
    TextView btnText;
    //流水号,OBU设备号,车牌号,车辆图片URL地址,车辆视频URL地址,
    @Autowired
    String serial_no, obu_id, plate_no, in_img, out_img, out_video, out_thumb, status, audit_desc;
    /**
     * Read as milliseconds since the epoch when wrapped in a Date. It is the only time this screen
     * shows, used for the apply line and for each status's time line.
     */
    @Autowired
    long put_date;
    /**
     * Media sources chosen by setData, each either a local file path or the matching value from
     * the route; the click handlers read them, so they rely on setData having run in onCreate.
     */
    private String inImgPath;
    private String outImgPath;
    private String outVideoPath;
    private String outThumbImgPath;
    /**
     * True only when both the local video and its local thumbnail were found; it is sent to the
     * video route as the "exist" extra beside the two paths.
     */
    private boolean isExist  = false;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_detials);
        // Injection fills the @Autowired fields and must run before initView, because setData
        // reads them and throws on a null obu_id or status.
        ARouter.getInstance().inject(this);
        setDefaultTitle(R.string.module_etc_details_titles);
        setBack();
        initView();
    }

    private void initView() {
        int widthScreen = CommonUtils.getWidthHeight(this)[0];
        // Three square tiles share one row after 60dp of margins: on a 1080px screen where 60dp
        // converts to 180px, each tile is (1080 - 180) / 3 = 300px. Height uses the same formula
        // so the tiles stay square.
        int width = (widthScreen - CommonUtils.dp2px(this, 60)) / 3;
        int height = (widthScreen - CommonUtils.dp2px(this, 60)) / 3;
        //车辆图片宽高为 (屏幕宽度 - 60dp) / 3
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(width, height);
        // One LayoutParams instance is shared by all three views, so a later change to it affects
        // every tile.
        mInCarPictureImage.setLayoutParams(layoutParams);
        mOutCarPictureImage.setLayoutParams(layoutParams);
        mOutCarVideoImage.setLayoutParams(layoutParams);
        setData();
    }

    @OnClick(R.id.txt_see_data)
    public void showHideDetails() {
        // The flag is flipped first, so the first tap opens the panel, which starts hidden, and
        // shows the up arrow; the next tap hides it and shows the down arrow.
        isDetailsShown = !isDetailsShown;
        if (isDetailsShown) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_details_see_data_up);
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mDetailsDataButtonTxt.setCompoundDrawables(null, null, drawable, null);
            mDetailsLinearLayout.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.module_etc_ic_details_see_data_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mDetailsDataButtonTxt.setCompoundDrawables(null, null, drawable, null);
            mDetailsLinearLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.image_details_in_car_picture)
    public void showInCarImage() {
        ARouter.getInstance().
                build("/module_etc/mine/showimage").withString("imgPath", inImgPath).navigation();
    }

    @OnClick(R.id.image_details_out_car_picture)
    public void showOutCarImage() {
        ARouter.getInstance().
                build("/module_etc/mine/showimage").withString("imgPath", outImgPath).navigation();
    }

    @OnClick(R.id.image_details_out_car_video)
    public void showOutCarVideo() {
        // The thumbnail, the video path and the flag are all chosen together in setData, so all
        // three describe the same source, local or remote.
        ARouter.getInstance().
                build("/module_etc/mine/showvideo").withString("imgPath", outThumbImgPath).withString("videoPath", outVideoPath).withBoolean("exist",isExist).navigation();
    }

    @OnClick(R.id.btn_lay)
    public void btnLay() {
        // Passes the static instances of the submit, submit-result and records screens to
        // ActivityCollector before routing to the OBU connection screen and closing this one.
        ActivityCollector.removeActivity(SubmitActivity.mInstance);
        ActivityCollector.removeActivity(SubmitResultActivity.mInstance);
        ActivityCollector.removeActivity(ActiveRecodesActivity.mInstance);
        ARouter.getInstance().build("/install/obu_connect_activity").navigation();
        finish();
    }

    private void setData() {
        //车牌号和激活号的展示与开放
        mCarNumber.setText(plate_no);
        // obu_id must be non-null and at least four characters long, or substring throws; an
        // 8-character id gives substring(4, 8), its last four characters.
        mLaserNumber.setText("OBU镭雕号后四位：" + obu_id.substring(obu_id.length() - 4, obu_id.length()));
        myCarNum.setText("车牌号：" + plate_no);
        myLaserNum.setText("OBU镭雕号：" + obu_id);
        // Formats in the device's default time zone; the resulting text is reused by the status
        // branches below.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Date putDate = new Date(put_date);//申请时间
        String putDateText = formatter.format(putDate);
        myDetailTime.setText("申请时间：" + putDateText);
        // 车辆图片展示与开放
        boolean isInCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg");
        if (isInCarPictureExists) {
            inImgPath = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_IN_CAR_PICTURE, "jpg");
        } else {
            Logger.e(in_img);
            inImgPath = in_img;
        }
        // Only this image is loaded with disk caching turned off; the other two use Glide's
        // default caching.
        Glide.with(this).load(inImgPath).diskCacheStrategy(DiskCacheStrategy.NONE).into(mInCarPictureImage);
        boolean isOutCarPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg");
        if (isOutCarPictureExists) {
            outImgPath = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_PICTURE, "jpg");
        } else {
            Logger.e(out_img);
            outImgPath = out_img;
        }
        Glide.with(this).load(outImgPath).into(mOutCarPictureImage);
        //视频展示与开放
        boolean isOutCarVideoExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4");
        // Video counts as local only when both the mp4 and its jpg thumbnail exist. If either is
        // missing, both fall back to the route values, so a local thumbnail is never paired with a
        // remote video.
        boolean isOutCarVideoPictureExists = VideoUtil.isFileExists(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg");
        if (isOutCarVideoExists && isOutCarVideoPictureExists) {
            isExist = true;
            outThumbImgPath = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO_PICTURE, "jpg");
            outVideoPath = VideoUtil.getPath(this, serial_no, serial_no, Constant.PATH_OUT_CAR_VIDEO, "mp4");
        } else {
            Logger.e(out_video);
            isExist = false;
            outThumbImgPath = out_thumb;
            outVideoPath = out_video;
        }
        Glide.with(this).load(outThumbImgPath).into(mOutCarVideoImage);
        // status must be non-null. 000 means under review with no button, 666 means passed with an
        // activate button, and any of the eight listed codes after it means failed with a resubmit
        // button. 999 means activated. Any other code leaves the layout's default banner, text and
        // button unchanged.
        if (status.equals("000")) {
            //"正在审核"
            mStatusBg.setBackgroundColor(ContextCompat.getColor(this, R.color.module_etc_details_assessing_yellow_background_color));
            mStatusText.setText("审核中");
            mAccessImage.setBackgroundResource(R.drawable.module_etc_ic_details_wait_assess);
            mAccessTime.setText("申请时间:" + putDateText);
            btnText.setVisibility(View.GONE);
        } else if (status.equals("666")) {
            //审核通过
            mStatusBg.setBackgroundColor(ContextCompat.getColor(this, R.color.module_etc_details_accessing_blue_background_color));
            mStatusText.setText("审核通过");
            btnText.setVisibility(View.VISIBLE);
            btnText.setText("去激活");
            mAccessImage.setBackgroundResource(R.drawable.module_etc_ic_details_assess_success);
            mAccessTime.setText("通过时间:" + putDateText);
        } else if (status.equals("333") ||
                status.equals("111") ||
                status.equals("100") ||
                status.equals("010") ||
                status.equals("001") ||
                status.equals("110") ||
                status.equals("011") ||
                status.equals("101")) {
            //审核失败
            mStatusText.setText("审核失败");
            mAccessImage.setBackgroundResource(R.drawable.module_etc_ic_details_assess_fail);
            // Only the failed branch shows audit_desc on the time line instead of the formatted
            // time.
            mAccessTime.setText("失败原因:" + audit_desc);
            btnText.setVisibility(View.VISIBLE);
            btnText.setText("重新提交");
            mStatusBg.setBackgroundColor(ContextCompat.getColor(this, R.color.module_etc_details_accessing_red_background_color));

        } else if (status.equals("999")) {
            //激活成功
            btnText.setVisibility(View.GONE);
            mStatusText.setText("激活成功");
            mAccessImage.setBackgroundResource(R.drawable.module_etc_ic_details_active_success);
            mAccessTime.setText("激活时间:" + putDateText);
            mStatusBg.setBackgroundColor(ContextCompat.getColor(this, R.color.module_etc_details_accessing_green_background_color));
        }

    }


}
