/*
 * Shows a captured image and lets the user keep it or take it again. The path comes from the
 * "imgPath" extra and is loaded with Glide without disk or memory caching. Keeping it stores the
 * path in SharedPrefUtil under the "from" key. Retaking opens CameraActivity, deletes the file and
 * clears that stored path.
 */
package com.pelrimex.sdk.etc.view.CameraView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

@Route(path = "/module_etc/view/show_pic")
public class ShowPicActivity extends Activity {
    @BindView(R.id.iv_show_pic)
    ImageView iv_show_pic;
    private String mFrom;
    private String path = "";
    @BindView(R.id.tvReTake)
    TextView tvReTake;
    @BindView(R.id.btn_ok)
    ImageButton btn_ok;
    private String serial_no;
    private String mUploadState;
    private int degree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_showpic);
        ButterKnife.bind(this);
        path = getIntent().getExtras().getString("imgPath");
        mFrom = getIntent().getStringExtra("from");
        // CameraFragment sends no "serial_no" extra, so on that path this is null and reTakePic
        // forwards null.
        serial_no = getIntent().getStringExtra("serial_no");
        mUploadState = getIntent().getStringExtra("uploadState");
        // The retake option is hidden only when uploadState is exactly "0"; a missing, empty or
        // other value shows it.
        if (TextUtils.isEmpty(mUploadState)) {
            tvReTake.setVisibility(View.VISIBLE);
        } else {
            if ("0".equals(mUploadState)) {
                tvReTake.setVisibility(View.GONE);
            } else {
                tvReTake.setVisibility(View.VISIBLE);
            }
        }
        // Caching is skipped so that a new photo saved at an already-loaded path is shown as it is
        // now, not as an earlier cached copy.
        Glide.with(this).load(path).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(iv_show_pic);
    }

    @OnClick(R.id.btn_ok)
    public void btnOK() {
        // The key is the file type, so each type keeps one stored path and a later confirm
        // replaces it.
        SharedPrefUtil.putString(mFrom, path);
        finish();
    }

    @OnClick(R.id.tvReTake)
    public void reTakePic() {
        // The camera screen is started before the old file is deleted and the stored path is
        // blanked, and then this screen closes.
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        intent.putExtra("from", mFrom);
        intent.putExtra("serial_no", serial_no);
        startActivity(intent);
        VideoUtil.deleteFile(this, path);//删除已拍摄的图片
        SharedPrefUtil.putString(mFrom, "");
        finish();
    }

    @OnClick(R.id.iv_back)
    public void goBack() {
        finish();
    }
}
