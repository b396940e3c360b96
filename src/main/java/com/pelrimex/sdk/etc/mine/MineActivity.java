/*
 * Shows the account page: the app version, a header that depends on login state, and a menu whose
 * entries open record, password, help, suggestion, about or personal-info pages through ARouter,
 * or the login page when nobody is logged in. Sticky EventBus events update the page: a Message
 * toggles the unread marker and a User refreshes the header. Logout goes through the presenter
 * made in createPresenter, which reports back through setLoadingIndicator and the three onOutLogin
 * callbacks. onCreate reads the bound view fields right after setContentView, so the bindings must
 * be in place by then.
 */
package com.pelrimex.sdk.etc.mine;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.mine.api.OutLoginContract;
import com.pelrimex.sdk.etc.mine.impl.OutLoginPresenter;
import com.pelrimex.sdk.etc.model.bean.User;
import com.pelrimex.sdk.etc.utils.CommonUtils;
import com.pelrimex.sdk.etc.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/module_etc/mine/mine")
public class MineActivity extends BaseActivity implements OutLoginContract.View {
    @BindView(R.id.txt_mine_version)
    TextView mVersionTxt;
    @BindView(R.id.image_user)
    CircleImageView mUesrIconCircleImage;
    @BindView(R.id.txt_mine_nick)
    TextView mUserNickTxt;
    @BindView(R.id.txt_mine_phone)
    TextView mUserPhoneTxt;
    @BindView(R.id.imagebtn_mine_back)
    ImageButton mMineBackImageBtn;
    @BindView(R.id.linear_mine_user_info)
    LinearLayout mUserInfo;
    @BindView(R.id.txt_out_login)
    TextView mOutLoginTxt;
    @BindView(R.id.image_unread)
    ImageView mUnreadImageView;


    /**
     * Values sent as the "TAG" string extra to the /module_etc/mine/active_recode route; each of
     * the four record menu entries sends a different one to the same page.
     */
    private static String ALL_RECODE = "all_recode";
    private static String NO_ASSESS_RECODE = "no_assess_recode";
    private static String ALREADY_ASSESS_RECODE = "allready_assess_recode";
    private static String ALREADY_ACTIVE_RECODE = "allready_active_recode";

    /**
     * Kept with its concrete type so onOutLogin can call outLogin(); it is the same object that
     * createPresenter returns.
     */
    private OutLoginPresenter mOutLoginPresenter;

    /**
     * 响应Presenter的实现
     */
    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        // onOutLogin relies on this field, so it is null until the base class has called
        // createPresenter.
        mOutLoginPresenter = new OutLoginPresenter();
        return mOutLoginPresenter;
    }

    /**
     * 返回true，表示使用本页面自己的布局。
     */
    @Override
    public boolean useOwnContentView() {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_mine);
        // The version text is set whatever the login state.
        mVersionTxt.setText(CommonUtils.getVersion(this));
        //判断是否登录
        if (UserConfig.isLogin()) {
            mOutLoginTxt.setVisibility(View.VISIBLE);
            // When logged in, the active user is read and expected to be non-null; nickname goes
            // to the nick line and username to the phone line.
            User user = EtcApplication.getInstance().getActiveUser();
            mUserNickTxt.setText(user.nickname);
            mUserPhoneTxt.setText(user.username);
        } else {
            // Logged out: the logout entry is hidden and the header shows the not-logged-in
            // prompts instead of user data.
            mOutLoginTxt.setVisibility(View.GONE);
            mUserNickTxt.setText(R.string.module_etc_mine_no_login);
            mUserPhoneTxt.setText(R.string.module_etc_mine_click_to_login);
        }
    }

    /**
     * 订单提醒
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUnreadEvent(Message msg) {
        // Both codes 0 and 1 show the marker and any other code leaves it as it is; the sticky
        // event is removed in every case, so it is handled once and not replayed when a subscriber
        // registers again.
        if (msg.what == 0) {
            mUnreadImageView.setVisibility(View.VISIBLE);
        } else if (msg.what == 1) {
            mUnreadImageView.setVisibility(View.VISIBLE);
        }
        EventBus.getDefault().removeStickyEvent(msg);
    }

    @OnClick(R.id.txt_mine_no_assess)
    public void onNoAssessClick() {
        // Every gated menu entry follows the same rule: if logged in it opens its own route,
        // otherwise it opens /module_etc/login/login.
        if (UserConfig.isLogin())
            ARouter.getInstance().build("/module_etc/mine/active_recode").
                    withString("TAG", NO_ASSESS_RECODE).
                    navigation();
        else
            ARouter.getInstance().build("/module_etc/login/login").
                    navigation();

    }

    @OnClick(R.id.txt_mine_already_assess)
    public void onAlreadyAssessClick() {
        if (UserConfig.isLogin()) {
            // Opening the assessed-records list is the only place here that hides the unread
            // marker again.
            mUnreadImageView.setVisibility(View.GONE);
            ARouter.getInstance().build("/module_etc/mine/active_recode").
                    withString("TAG", ALREADY_ASSESS_RECODE).
                    navigation();
        } else
            ARouter.getInstance().build("/module_etc/login/login").
                    navigation();
    }

    @OnClick(R.id.txt_mine_already_active)
    public void onAlreadyActiveClick() {
        if (UserConfig.isLogin())
            ARouter.getInstance().build("/module_etc/mine/active_recode").
                    withString("TAG", ALREADY_ACTIVE_RECODE).
                    navigation();
        else
            ARouter.getInstance().build("/module_etc/login/login").
                    navigation();
    }

    @OnClick(R.id.txt_mine_active_notes)
    public void onActiveNotesClick() {
        if (UserConfig.isLogin()) {
            ARouter.getInstance().build("/module_etc/mine/active_recode").
                    withString("TAG", ALL_RECODE).
                    navigation();
        } else
            ARouter.getInstance().build("/module_etc/login/login").
                    navigation();
    }

    @OnClick(R.id.txt_mine_change_passward)
    public void onChangePasswardClick() {
        if (UserConfig.isLogin())
            ARouter.getInstance().build("/module_etc/mine/change_passward").navigation();
        else
            ARouter.getInstance().build("/module_etc/login/login").
                    navigation();
    }

    @OnClick(R.id.txt_mine_help)
    public void onHelpClick() {
        if (UserConfig.isLogin())
            ARouter.getInstance().build("/module_etc/mine/help").navigation();
        else
            ARouter.getInstance().build("/module_etc/login/login").
                    navigation();
    }

    @OnClick(R.id.txt_mine_ideas)
    public void onIdeasClick() {
        if (UserConfig.isLogin())
            ARouter.getInstance().build("/module_etc/mine/suggestion").navigation();
        else
            ARouter.getInstance().build("/module_etc/login/login").
                    navigation();
    }

    @OnClick(R.id.txt_mine_about)
    public void onAboutClick() {
        // About is the only menu entry that opens without a login check.
        ARouter.getInstance().build("/module_etc/mine/about").navigation();
    }

    @OnClick(R.id.txt_out_login)
    public void onOutLogin() {
        // The result arrives later through onOutLoginSuccess, onOutLoginError or onOutLoginFail.
        mOutLoginPresenter.outLogin();
    }

    @OnClick(R.id.imagebtn_mine_back)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.linear_mine_user_info)
    public void onGoUserInfoClick() {
        boolean isLogin = UserConfig.isLogin();
        if (isLogin) {
            ARouter.getInstance().build("/module_etc/mine/persion_info").
                    navigation();
        } else {
            ARouter.getInstance().build("/module_etc/login/login").
                    navigation();
        }
    }


    /**
     * State for the error-report taps: how many taps have been counted and when the last counted
     * tap happened.
     */
    private int clickCount = 0;
    private long lastClickTime = 0L;

    @OnClick(R.id.txt_mine_error_report)
    public void onErrorReportClick() {
        // Taps count only while each one comes less than 5000 ms after the previous one. For taps
        // at 0, 1, 2, 3 and 4 s the count runs 1 to 5 and toasts appear on the 3rd, 4th and 5th
        // tap. Later taps keep raising the count with no toast.
        if (clickCount == 0) {
            lastClickTime = System.currentTimeMillis();
            clickCount++;
        } else {
            if (System.currentTimeMillis() - lastClickTime < 5000) {
                lastClickTime = System.currentTimeMillis();
                clickCount++;
                if (clickCount == 3) {
                    showToast("再点击两次提交错误报告！");

                } else if (clickCount == 4) {
                    showToast("再点击一次提交错误报告！");
                } else if (clickCount == 5) {
                    showToast("错误报告已提交！");
                }
            } else {
                // A gap of 5000 ms or more resets the count without counting this tap, so the next
                // tap starts again at 1.
                clickCount = 0;
            }
        }

    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the back button's click handler, which calls finish(). The
        // method returns true for every key, so every key-down event ends here.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mMineBackImageBtn.performClick();
        }
        return true;
    }

    /**
     * 用户状态更改时触发
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(User user) {
        if (null != user) {
            // The header text comes from the sticky User currently held by EventBus, while the
            // avatar comes from the delivered user; removing the sticky copy afterwards means a
            // later delivery finds none and hides the logout entry.
            User stickyUser = EventBus.getDefault().getStickyEvent(User.class);
            if (null != stickyUser) {
                mUserNickTxt.setText(stickyUser.nickname);
                mUserPhoneTxt.setText(stickyUser.username);
                mOutLoginTxt.setVisibility(View.VISIBLE);
                // The avatar is loaded only for a non-empty head_image, so the previous image
                // stays otherwise.
                if (!TextUtils.isEmpty(user.head_image))
                    Glide.with(this).load(user.head_image).into(mUesrIconCircleImage);
                EventBus.getDefault().removeStickyEvent(stickyUser);
            } else {
                mOutLoginTxt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        // The presenter calls this with true when logout work starts and false when it ends.
        if (active) {
            showLoading();
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onOutLoginSuccess() {
        // The login flag is cleared and the header is reset to the logged-out look before the
        // login page opens with from=splash; this page then closes.
        UserConfig.setLogin(false);
        mUserNickTxt.setText(R.string.module_etc_mine_no_login);
        mUserPhoneTxt.setText(R.string.module_etc_mine_click_to_login);
        mUesrIconCircleImage.setImageResource(R.drawable.module_etc_ic_default_user_image);
        //去掉退出登录按钮
        mOutLoginTxt.setVisibility(View.GONE);
        ARouter.getInstance().build("/module_etc/login/login")
                .withString("from", "splash")
                .navigation();
        finish();
    }

    @Override
    public void onOutLoginError(String msg) {
        // Error and fail are reported the same way, as a toast of the given message.
        showToast(msg);
    }

    @Override
    public void onOutLoginFail(String msg) {
        showToast(msg);
    }
}
