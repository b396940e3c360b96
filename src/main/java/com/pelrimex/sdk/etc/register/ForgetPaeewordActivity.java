/*
 * 忘记密码界面: the user enters a phone number and requests an SMS code, then submits the code with a
 * new password. Both requests go through ForgetPasswordPresenter with user type "02". The
 * presenter reports back through the ForgetPasswordContract.View methods, which show toasts,
 * toggle the loading dialog and drive the resend countdown. After a code is sent, the TimeCount
 * timer keeps the send button disabled for 60 seconds, and onDestroy cancels it.
 */
package com.pelrimex.sdk.etc.register;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;

/**
 * 忘记密码界面
 */
@Route(path = "/module_etc/register/forget_password")
public class ForgetPaeewordActivity extends BaseActivity implements ForgetPasswordContract.View {
    /**
     * A typed reference is kept because the click handlers call getMsgCode and forgetPassword,
     * which MvpPresenter does not declare.
     */
    private ForgetPasswordPresenter mForgetPasswordPresenter;
    @BindView(R.id.send_code_btn)
    Button mSendCodeBtn;
    @BindView(R.id.image_clear)
    ImageView mClearImageView;
    @BindView(R.id.edit_phone)
    EditText mPhoneEditText;
    @BindView(R.id.edit_identify)
    EditText mIdentifyEditText;
    @BindView(R.id.edit_password)
    EditText mPasswordEditText;
    @BindView(R.id.image_password)
    ImageView mPasswordImageView;

    /**
     * This flag must stay in step with the input type and the eye icon. onSeeNotPasswordClick
     * flips all three together.
     */
    private boolean isCanSeePassword = false;//是否可见密码，false为不可见，true为可见

    /**
     * Created on the first successful code request and reused for later ones.
     */
    private TimeCount timeCount;//验证码发送倒计时计时器

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        mForgetPasswordPresenter = new ForgetPasswordPresenter();
        return mForgetPasswordPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_forget_paeeword);
        setDefaultTitle("忘记密码");
        setBack();

        // The watcher is a field initializer, so it already exists when onCreate attaches it here.
        mPhoneEditText.addTextChangedListener(mPhoneWatcher);
    }

    /**
     * 监听手机号码输入框的输入文字的改变
     */
    TextWatcher mPhoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (mPhoneEditText.getText().toString().length() > 0) {
                mClearImageView.setVisibility(View.VISIBLE);
            } else {
                mClearImageView.setVisibility(View.GONE);
            }
        }
    };

    @OnClick(R.id.image_clear)
    public void onClearClick() {
        // Emptying the field fires the watcher, which hides the clear icon.
        mPhoneEditText.setText("");
    }

    @OnClick(R.id.send_code_btn)
    public void onIdentifyCodeClick() {
        if (TextUtils.isEmpty(mPhoneEditText.getText().toString())) {
            showToast("请输入手机号！");
        } else {
            // No format check is made here. Any non-empty text is sent as the phone number.
            mForgetPasswordPresenter.getMsgCode(mPhoneEditText.getText().toString(), "02");
        }
    }

    @OnClick(R.id.image_password)
    public void onSeeNotPasswordClick() {
        // Each branch sets the icon and the input type, then inverts the flag. A later click takes
        // the other branch.
        if (!isCanSeePassword) {
            mPasswordImageView.setImageResource(R.drawable.module_etc_ic_register_show_password);
            mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//设置密码可见
            isCanSeePassword = !isCanSeePassword;
        } else {
            mPasswordImageView.setImageResource(R.drawable.module_etc_ic_register_no_show_password);
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置密码隐藏
            isCanSeePassword = !isCanSeePassword;
        }
    }

    @OnClick(R.id.btn_register)
    public void onRegisterClick() {
        // The checks run in order and only the first failure is shown. For example, with a code
        // entered and the password "12345", the length check shows 密码长度最短为6位 and no request is
        // made.
        if (TextUtils.isEmpty(mPhoneEditText.getText().toString())) {
            showToast("请输入手机号！");
        } else if (TextUtils.isEmpty(mIdentifyEditText.getText().toString())) {
            showToast("请输入获取的验证码！");
        } else if (TextUtils.isEmpty(mPasswordEditText.getText().toString())) {
            showToast("请设置登录密码！");
        } else if (mPasswordEditText.getText().toString().length() < 6) {
            showToast("密码长度最短为6位");
        } else {
            // The referral code is passed as an empty string on this screen.
            mForgetPasswordPresenter.forgetPassword(mPhoneEditText.getText().toString(), "02", mIdentifyEditText.getText().toString(), mPasswordEditText.getText().toString(),"");
        }
    }

    @Override
    public void onForgetPasswordSuccess() {
        showToast("密码修改成功");
        // The activity closes only on success. The failure and error paths show a toast and leave
        // the form as it is.
        finish();
    }

    @Override
    public void onForgetPasswordError(Throwable e) {
        showToast(e.getMessage());
    }

    @Override
    public void onForgetPasswordFailed(String code, String desc) {
        showToast(desc);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            showLoading("正在保存...", true);
        } else {
            dismissLoading();
        }
    }

    @Override
    public void getMsgCodeSuccess(String code, String msg) {
        showToast("验证码发送成功！");
        // A second success calls start() on the same timer, which restarts the 60 second
        // countdown.
        if (timeCount == null) {
            timeCount = new TimeCount(60 * 1000, 1000);
        }
        timeCount.start();
        // The button is disabled at once, before the first onTick runs.
        mSendCodeBtn.setClickable(false);
    }

    @Override
    public void getMsgCodeError(Throwable throwable) {
        showToast(throwable.getMessage());
    }

    @Override
    public void getMsgCodeFail(String code, String msg) {
        showToast(msg);
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mSendCodeBtn.setText("重新获取");
            mSendCodeBtn.setTextColor(Color.parseColor("#ffffff"));
            mSendCodeBtn.setClickable(true);
            mSendCodeBtn.setBackgroundResource(R.color.module_etc_primarydark_color);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The seconds use integer division, so 59999 ms remaining shows as 再次发送(59秒).
            mSendCodeBtn.setText("再次发送(" + millisUntilFinished / 1000 + "秒)");
            mSendCodeBtn.setTextColor(Color.parseColor("#999999"));
            mSendCodeBtn.setClickable(false);
            mSendCodeBtn.setBackgroundResource(R.color.module_etc_gray);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone. Clearing the field lets getMsgCodeSuccess create a fresh timer.
        if (timeCount != null) {
            timeCount.cancel();
            timeCount = null;
        }
    }
}
