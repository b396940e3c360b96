/*
 * Shows the active user's phone, taken from username, along with the nickname and head image. The
 * screen uses no presenter. onCreate sets the layout, title and back button, then reads the active
 * user from the application instance and fills the views.
 */
package com.pelrimex.sdk.etc.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.model.bean.User;

/**
 * 个人信息
 */
@Route(path = "/module_etc/mine/persion_info")
public class PersionInfoActivity extends BaseActivity {

    @BindView(R.id.text_phone)
    TextView mPhoneTextView;
    @BindView(R.id.text_nick)
    TextView mNickTextView;
    @BindView(R.id.image_icon)
    ImageView mImageView;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        // This screen has no presenter logic, so none is created.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.module_etc_activity_persion_info);
        setDefaultTitle(R.string.module_etc_persion_info_title);
        setBack();

        User user = EtcApplication.getInstance().getActiveUser();
        // With no active user, the views keep whatever the layout defines.
        if (user != null) {
            mPhoneTextView.setText(user.username);
            mNickTextView.setText(user.nickname);

            // Glide loads the image in the background, tied to this activity, and sets it on the
            // view when it is ready.
            Glide.with(this)
                    .load(user.head_image)
                    .into(mImageView);
        }
    }
}
