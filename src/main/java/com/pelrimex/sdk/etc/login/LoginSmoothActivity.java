/*
 * Login screen. It checks the phone number and password, hands them to LoginPresenter, and answers
 * its callbacks with a loading dialog, toasts and navigation. It uses its own full layout without
 * the shared title bar. The "from" intent extra decides whether a successful login opens the main
 * screen or just closes this one. Clear buttons and a show-password toggle work on the two input
 * fields.
 */
package com.pelrimex.sdk.etc.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.model.bean.User;

/**
 * 登录。由启动页或退出登录打开时带 from = "splash"，登录成功后进入首页；由"我的"打开时登录成功后返回。
 */
@Route(path = "/module_etc/login/login")
public class LoginSmoothActivity extends BaseActivity implements LoginContract.View {

    @BindView(R.id.iv_login_logo)
    ImageView mIvLoginLogo;
    @BindView(R.id.et_mobile)
    EditText mEtMobile;
    @BindView(R.id.iv_clean_phone)
    ImageView mIvCleanPhone;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.clean_password)
    ImageView mCleanPassword;
    @BindView(R.id.iv_show_pwd)
    ImageView mIvShowPwd;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.txt_regist)
    TextView mRegist;
    @BindView(R.id.txt_forget_password)
    TextView mForgetPassword;
    @BindView(R.id.scrollView)
    ScrollView mScrollView;
    @BindView(R.id.service)
    LinearLayout mService;
    @BindView(R.id.root)
    RelativeLayout mRoot;
    @BindView(R.id.content)
    LinearLayout mContent;
    @BindView(R.id.view_line_phone)
    View mPhoneLine;
    @BindView(R.id.view_line_password)
    View mPasswordLine;
    @BindView(R.id.imb_back)
    ImageButton mTopBack;

    /**
     * The same object the base class holds as its presenter, kept with its own type so the click
     * handler can call login directly.
     */
    private LoginPresenter mLoginPresenter;

    private String from;

    /**
     * 密码是否明文显示
     */
    private boolean isShowPassword = false;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        // Runs inside super.onCreate, so mLoginPresenter is set before any click can reach
        // onLoginClick.
        mLoginPresenter = new LoginPresenter();
        return mLoginPresenter;
    }

    @Override
    public boolean useOwnContentView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because setContentView binds the views that the listeners below use.
        setContentView(R.layout.module_etc_activity_login_smooth);
        from = getIntent().getStringExtra("from");

        // Each watcher toggles the clear icon of its own field. Clearing the text with setText
        // also fires it and hides the icon.
        mEtMobile.addTextChangedListener(new ClearIconWatcher(mEtMobile, mIvCleanPhone));
        mEtPassword.addTextChangedListener(new ClearIconWatcher(mEtPassword, mCleanPassword));

        mIvCleanPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtMobile.setText("");
            }
        });
        mCleanPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtPassword.setText("");
            }
        });
        mIvShowPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPassword = !isShowPassword;
                if (isShowPassword) {
                    mIvShowPwd.setImageResource(R.drawable.module_etc_ic_register_show_password);
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mIvShowPwd.setImageResource(R.drawable.module_etc_ic_register_no_show_password);
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the cursor, so it is put back after the last
                // character.
                mEtPassword.setSelection(mEtPassword.getText().length());
            }
        });
    }

    @OnClick(R.id.btn_login)
    public void onLoginClick() {
        // The phone number is trimmed but the password is not, so spaces count as password
        // characters. The phone is checked first, so when both are empty only its prompt shows.
        String mobile = mEtMobile.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号！");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码！");
        } else {
            mLoginPresenter.login(mobile, password);
        }
    }

    @OnClick(R.id.txt_regist)
    public void onRegister() {
        ARouter.getInstance().build("/module_etc_register/register").navigation();
    }

    @OnClick(R.id.txt_forget_password)
    public void goForgetPassword() {
        ARouter.getInstance().build("/module_etc/register/forget_password").navigation();
    }

    @OnClick(R.id.imb_back)
    public void onBack() {
        finish();
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            // No cancel listener is passed, so closing the dialog does not notify the presenter.
            showLoading("正在登录...", true);
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        showToast("登录成功");
        // Any other value, including a missing extra, skips navigation and only closes this
        // screen, returning to the page that opened it.
        if ("splash".equals(from)) {
            // 首页已在栈中时（退出登录后再登录）回到那一个，不再新建
            ARouter.getInstance().build("/module_etc/main/mainactivity")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .navigation(this);
        }
        // Runs on both paths, so the login screen never stays in the back stack after a successful
        // login.
        finish();
    }

    @Override
    public void onLoginFailed(String code, String message) {
        // Shows the server's message unchanged; code is not used here.
        showToast(message);
    }

    @Override
    public void onLoginError(Throwable e) {
        // Every error maps to the same network-failure text, whatever the throwable is.
        showToast(R.string.module_etc_no_net);
    }

    /**
     * 输入框有内容时显示清除按钮
     */
    private static class ClearIconWatcher implements TextWatcher {
        /**
         * A static nested class that holds the two views directly, so it keeps no reference to the
         * activity.
         */
        private final EditText mEditText;
        private final ImageView mClearIcon;

        ClearIconWatcher(EditText editText, ImageView clearIcon) {
            mEditText = editText;
            mClearIcon = clearIcon;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only text changes update the icon, so its state before the first edit comes from the
            // layout.
            mClearIcon.setVisibility(mEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
