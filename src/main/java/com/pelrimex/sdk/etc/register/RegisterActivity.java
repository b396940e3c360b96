/*
 * Registration screen: it checks the phone, code and password fields locally, sends the
 * message-code and register requests through the presenter, and reacts to the presenter's
 * callbacks. A successful code request starts a 60-second countdown that keeps the send button
 * disabled. A successful registration publishes the user, stores its token and name, and closes
 * the screen. Views and click handlers are bound by the generated binding class.
 * mRegisterPresenter is assigned only in createPresenter, so that must run before any click
 * handler uses it.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.model.bean.User;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册
 */

@Route(path = "/module_etc_register/register")
public class RegisterActivity extends BaseActivity implements RegisterContract.View {


    @BindView(R.id.edit_phone)
    EditText mPhoneEditText;
    @BindView(R.id.edit_identify)
    EditText mIdentifyEditText;
    @BindView(R.id.edit_password)
    EditText mPasswordEditText;
    @BindView(R.id.image_clear)
    ImageView mClearImageView;
    @BindView(R.id.image_password)
    ImageView mPasswordImageView;
    @BindView(R.id.module_etc_activity_register)
    LinearLayout mLinearLayout;


    @BindView(R.id.send_code_btn)
    Button mSendCodeBtn;
    /**
     * Created on the first successful code request and reused after that; cancelled and cleared in
     * onDestroy.
     */
    private TimeCount timeCount;




    private RegisterPresenter mRegisterPresenter;

    /**
     * Tracks whether the password field currently shows plain text; it starts hidden and each tap
     * on the eye icon flips it.
     */
    private boolean isCanSeePassword = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_register);
        setDefaultTitle("注册");
        setBack();


        // Keeps the clear icon's visibility in step with whether the phone field has text.
        mPhoneEditText.addTextChangedListener(mPhoneWatcher);

    }

    @OnClick(R.id.image_clear)
    public void onClearClick(){
        // Emptying the field fires the watcher, which hides the clear icon again.
        mPhoneEditText.setText("");
    }

    @OnClick(R.id.send_code_btn)
    public void onIdentifyCodeClick(){
        if(TextUtils.isEmpty(mPhoneEditText.getText().toString())){
            showToast("请输入手机号！");
        }else {
            // Any non-empty phone is sent, with no format check here; the button is disabled only
            // once the code request succeeds.
            mRegisterPresenter.getMsgCode(mPhoneEditText.getText().toString(),"01");
        }
    }

    @OnClick(R.id.imagebtn_register)
    public void onRegisterClick(){
        // Checks run in order and only the first failing one shows a toast. For example, with
        // phone and code filled, the password "abc12" fails the length check because 5 < 6.
        if(TextUtils.isEmpty(mPhoneEditText.getText().toString())){
            showToast("请输入手机号！");
        }else if(TextUtils.isEmpty(mIdentifyEditText.getText().toString())){
            showToast("请输入获取的验证码！");
        }else if(TextUtils.isEmpty(mPasswordEditText.getText().toString())){
            showToast("请设置登录密码！");
        }else if(mPasswordEditText.getText().toString().length()<6){
            showToast("密码长度最短为6位");
        }else {
            // The refer code is always sent as an empty string from this screen.
            mRegisterPresenter.register(mPhoneEditText.getText().toString(),"02",mIdentifyEditText.getText().toString(),mPasswordEditText.getText().toString(),"");
        }
    }


    TextWatcher mPhoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads the field itself rather than the editable argument. GONE rather than INVISIBLE
            // lets the layout reclaim the icon's space.
            if(mPhoneEditText.getText().toString().length()>0){
                mClearImageView.setVisibility(android.view.View.VISIBLE);

            }else {
                mClearImageView.setVisibility(android.view.View.GONE);
            }
        }
    };

    @OnClick(R.id.image_password)
    public void onSeeNotPasswordClick(){
        // Icon, input type and flag change together, so the icon matches what the field shows.
        if(!isCanSeePassword){
            mPasswordImageView.setImageResource(R.drawable.module_etc_ic_register_show_password);
            mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            isCanSeePassword = !isCanSeePassword;
        }else {
            mPasswordImageView.setImageResource(R.drawable.module_etc_ic_register_no_show_password);
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            isCanSeePassword = !isCanSeePassword;
        }
    }

    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        mRegisterPresenter = new RegisterPresenter();
        return mRegisterPresenter;
    }

    @OnClick(R.id.linear_login)
    public void onLoginClick(){
        finish();
    }


    @Override
    public void onRegisterSuccess(User user) {
        // Posting it sticky keeps the user available to subscribers that register after this
        // screen has finished.
        EventBus.getDefault().postSticky(user);
        SharedPrefUtil.putString("token",user.token);
        SharedPrefUtil.putString("user_name",user.username);
        finish();
    }

    @Override
    public void onRegisterError(Throwable throwable) {
        showToast(throwable.getMessage());
    }

    @Override
    public void onRegisterFailed(String code, String msg) {
        showToast(msg);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            showLoading("正在注册...", true);
        } else {
            dismissLoading();
        }
    }

    @Override
    public void getMsgCodeSuccess(String code, String msg) {
        if (timeCount == null) {
            // 60 * 1000 ms in total with a tick every 1000 ms gives about 60 ticks before
            // onFinish.
            timeCount = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
        }
        timeCount.start();
        // Disabled right away so the button can't be pressed again before the first tick arrives.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timeCount != null) {
            // Stops further ticks so the timer no longer touches the button after the screen is
            // destroyed.
            timeCount.cancel();
            timeCount = null;
        }
    }

    // 定义自己的计时类
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        // 计时完毕时触发
        @Override
        public void onFinish() {
            // Restores the button's text, color, click state and background once the countdown
            // ends.
            mSendCodeBtn.setText("重新获取");
            mSendCodeBtn.setTextColor(Color.parseColor("#ffffff"));
            mSendCodeBtn.setClickable(true);
            mSendCodeBtn.setBackgroundResource(R.color.module_etc_primarydark_color);
        }

        // 计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining milliseconds gives whole seconds, e.g. 59,400 ms
            // shows 59.
            mSendCodeBtn.setText("再次发送(" + millisUntilFinished / 1000 + "秒)");
            mSendCodeBtn.setTextColor(Color.parseColor("#999999"));
            mSendCodeBtn.setClickable(false);
            mSendCodeBtn.setBackgroundResource(R.color.module_etc_gray);
        }
    }
}
