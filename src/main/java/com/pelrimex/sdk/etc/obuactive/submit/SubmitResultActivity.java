/*
 * Shows the outcome of an OBU activation submission, choosing title, image, texts and button from
 * a numeric status code that arrives as a router string extra. Codes 0, 333, 666 and 999 each get
 * their own layout; any other code starts a six-second countdown that closes the tracked
 * activities and opens the main route. The button on 333 reopens the submit screen for a result,
 * and on 666 asks OBUActivePresenter to activate the OBU; the presenter answers through the View
 * callbacks, where success redraws as 999 and failure or error opens a retry dialog. Countdown,
 * dialog and the static isCanDisConnectOBU flag are shared state across these paths.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.common.utils.ActivityCollector;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.data.bean.OBUBean;
import com.pelrimex.sdk.etc.utils.ButtonUtils;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;
import com.pelrimex.sdk.etc.view.MyTextView;
import com.pelrimex.sdk.etc.view.video.VideoUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/submit/submit_result_activity")
public class SubmitResultActivity extends BaseActivity implements View.OnClickListener,OBUActiveConstract.View{

    @BindView(R.id.image_state)
    ImageView mStateImageView;
    @BindView(R.id.txt_state)
    TextView mStateTextView;
    @BindView(R.id.btn_state_next)
    Button mStateBtn;
    @BindView(R.id.linear_active_confirm_way)
    LinearLayout mConfirmWayLinearLayout;
    /**
     * Not bound by ButterKnife; onCreate looks it up after setContentView, and its MyTextView type
     * provides setTextKeyword used by the countdown.
     */
    MyTextView mStateNeedingTextView;

    /**
     * Holds the single running countdown; it is cancelled before a replacement starts, when the
     * records link is tapped and in onDestroy, so a finished timer cannot navigate away
     * unexpectedly.
     */
    private CountDownTimer mTimer;
    /**
     * Assigned only in createPresenter; every presenter call in this class goes through this typed
     * field rather than the returned MvpPresenter.
     */
    private OBUActivePresenter mObuActivePresenter;
    private OBUBean mOBUBean;
    /**
     * Created lazily by retryActive and reused on later failures; obuActiveSuccess dismisses it if
     * it is still showing.
     */
    private AlertDialog mDialog;
    private int timer = 5;
    /**
     * Static, so it outlives this instance; initStatusView sets it false for codes 333 and 666,
     * and nothing in this class sets it back to true.
     */
    public static boolean isCanDisConnectOBU = true;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static SubmitResultActivity mInstance;
    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        mObuActivePresenter = new OBUActivePresenter();
        return mObuActivePresenter;
    }

    @Autowired
    String status;
    @Autowired
    String obu_id;
    @Autowired
    String obu_type;
    @Autowired
    String serial_no;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_submit_result);
        mInstance = this;
        // Injection must come after super.onCreate and before onResume, because status is first
        // read there.
        ARouter.getInstance().inject(this);
        mStateNeedingTextView = findViewById(R.id.txt_submit_result_state_needing);
        setRightTilte(R.string.module_etc_assess_notes);
        // Taps on the right title view land in onClick, which handles only the top bar's
        // right-name id.
        getRightTitleView().setOnClickListener(this);
        setBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("激活结果："+status);
        // A null or empty status skips the status layout but the presenter is still initialised; a
        // non-numeric status makes Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(status)) {
            initStatusView(Integer.valueOf(status));
        }
        // Runs on every resume, not only the first.
        mObuActivePresenter.init();
    }

    /**
     * Applies the layout twice: the switch uses the state argument, then the if-chain re-reads the
     * status field, so callers keep both equal by passing Integer.valueOf(status). For 333 the
     * second pass replaces the button text with the retry string; for the default case the
     * countdown is restarted.
     */
    private void initStatusView(int state) {

        switch (state) {
            case 0:
                setDefaultTitle(R.string.module_etc_assess_processing);
                mStateBtn.setVisibility(View.GONE);
                mConfirmWayLinearLayout.setVisibility(View.GONE);
                mStateImageView.setImageResource(R.drawable.module_etc_result_assessing);
                mStateTextView.setText(R.string.module_etc_assess_processing);
                mStateNeedingTextView.setText(R.string.module_etc_assess_processing_hint);
                break;
            // Codes 333 and 666 show the action button, whose click behaviour onStateNextClick
            // picks by the same codes.
            case 333:
                SubmitResultActivity.isCanDisConnectOBU = false;
                setDefaultTitle(R.string.module_etc_assess_fail);
                mStateBtn.setVisibility(View.VISIBLE);
                mConfirmWayLinearLayout.setVisibility(View.GONE);
                mStateBtn.setText(R.string.module_etc_assess_fail_submit);
                mStateImageView.setImageResource(R.drawable.module_etc_result_assess_fail);
                mStateTextView.setText(R.string.module_etc_assess_fail);
                mStateNeedingTextView.setText(R.string.module_etc_assess_fail_hint);
                break;
            case 666:
                SubmitResultActivity.isCanDisConnectOBU = false;
                setDefaultTitle(R.string.module_etc_assess_sucess);
                mStateBtn.setVisibility(View.VISIBLE);
                mConfirmWayLinearLayout.setVisibility(View.GONE);
                mStateBtn.setText(R.string.module_etc_assess_sucess_active);
                mStateImageView.setImageResource(R.drawable.module_etc_result_assess_success);
                mStateTextView.setText(R.string.module_etc_assess_sucess);
                mStateNeedingTextView.setText(R.string.module_etc_assess_sucess_hint);
                break;
            case 999:
                setDefaultTitle(R.string.module_etc_active_success);
                mStateBtn.setVisibility(View.GONE);
                mConfirmWayLinearLayout.setVisibility(View.VISIBLE);
                mStateImageView.setImageResource(R.drawable.module_etc_result_active_success);
                mStateTextView.setText(R.string.module_etc_active_success);
                mStateNeedingTextView.setText(R.string.module_etc_active_success_hint);
                break;
            // Any other code, for example status "1", shows the submit-success layout and starts
            // the return-home countdown.
            default:
                setDefaultTitle(R.string.module_etc_submit_success);
                mStateBtn.setVisibility(View.GONE);
                mConfirmWayLinearLayout.setVisibility(View.GONE);
                mStateImageView.setImageResource(R.drawable.module_etc_result_assess_success);
                mStateTextView.setText(R.string.module_etc_submit_success);
                // startTimer's timer is cancelled just below and replaced by this inline one,
                // which the if-chain's startTimer call then cancels and replaces again; each new
                // timer cancels the previous one, so only one countdown is left running.
                startTimer();
                if (mTimer != null) {
                    mTimer.cancel();
                }
                mTimer = new CountDownTimer(6000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // millisUntilFinished / 1000 is integer division, so 4980 ms remaining
                        // shows as "4s".
                        String hint = "我们会尽快审核您的激活资料，请耐心等待\n" + millisUntilFinished / 1000 + "s后将自动返回首页";
                        String time = millisUntilFinished / 1000 + "s";
                        mStateNeedingTextView.setTextKeyword(hint, time, Color.RED);
                    }

                    @Override
                    public void onFinish() {
                        // Closes the activities ActivityCollector tracks, then opens the main
                        // route.
                        ActivityCollector.finishAll();
                        ARouter.getInstance().build("/module_etc/main/mainactivity").navigation();
                    }
                };
                mTimer.start();
                break;

        }

        // Re-evaluates the status field rather than the state argument; the branches mirror the
        // switch above.
        if (Integer.valueOf(status) == 0) {
            setDefaultTitle(R.string.module_etc_assess_processing);
            mStateBtn.setVisibility(View.GONE);
            mConfirmWayLinearLayout.setVisibility(View.GONE);
            mStateImageView.setImageResource(R.drawable.module_etc_result_assessing);
            mStateTextView.setText(R.string.module_etc_assess_processing);
            mStateNeedingTextView.setText(R.string.module_etc_assess_processing_hint);
        } else if (666 == Integer.valueOf(status)) {
            setDefaultTitle(R.string.module_etc_assess_sucess);
            mStateBtn.setVisibility(View.VISIBLE);
            mConfirmWayLinearLayout.setVisibility(View.GONE);
            mStateBtn.setText(R.string.module_etc_assess_sucess_active);
            mStateImageView.setImageResource(R.drawable.module_etc_result_assess_success);
            mStateTextView.setText(R.string.module_etc_assess_sucess);
            mStateNeedingTextView.setText(R.string.module_etc_assess_sucess_hint);
        } else if (333 == Integer.valueOf(status)) {
            setDefaultTitle(R.string.module_etc_assess_fail);
            mStateBtn.setVisibility(View.VISIBLE);
            mConfirmWayLinearLayout.setVisibility(View.GONE);
            mStateBtn.setText(R.string.module_etc_assess_fail_submit_retry);
            mStateImageView.setImageResource(R.drawable.module_etc_result_assess_fail);
            mStateTextView.setText(R.string.module_etc_assess_fail);
            mStateNeedingTextView.setText(R.string.module_etc_assess_fail_hint);
        } else if (999 == Integer.valueOf(status)) {
            setDefaultTitle(R.string.module_etc_active_success);
            mStateBtn.setVisibility(View.GONE);
            mConfirmWayLinearLayout.setVisibility(View.VISIBLE);
            mStateImageView.setImageResource(R.drawable.module_etc_result_active_success);
            mStateTextView.setText(R.string.module_etc_active_success);
            mStateNeedingTextView.setText(R.string.module_etc_active_success_hint);
        } else {
            setDefaultTitle(R.string.module_etc_submit_success);
            mStateBtn.setVisibility(View.GONE);
            mConfirmWayLinearLayout.setVisibility(View.GONE);
            mStateImageView.setImageResource(R.drawable.module_etc_result_assess_success);
            mStateTextView.setText(R.string.module_etc_submit_success);
            startTimer();
        }
    }



    /**
     * Only codes 333 and 666 show this button; other codes fall through the switch with no action,
     * and a null status throws on Integer.valueOf.
     */
    @OnClick(R.id.btn_state_next)
    public void onStateNextClick() {
        switch (Integer.valueOf(status)) {
            case 333:
                // Request code 1 must match the check in onActivityResult; the current status, ids
                // and a "from" tag go along as string extras.
                ARouter.getInstance().build("/submit/submit_activity")
                        .withString("status", status)
                        .withString("serial_no", serial_no)
                        .withString("from", "submit_rusult")
                        .withString("obu_id", obu_id)
                        .withString("obu_type", obu_type).navigation(SubmitResultActivity.this, 1);
                break;
            case 666:
                // A click that ButtonUtils reports as a fast repeat gets a toast instead of a
                // second activation call.
                if (!ButtonUtils.isFastDoubleClick(R.id.btn_state_next)) {
                    mObuActivePresenter.obuActive(serial_no, obu_id, obu_type, "12345678", "");
                } else {
                    showToast("请不要连续点击！");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 1 that carries data is handled; its status extra replaces
        // the current one and the layout is redrawn.
        if (data != null && requestCode == 1) {
                status = data.getStringExtra("status");
                initStatusView(Integer.valueOf(status));
        }
    }

    /**
     * As a sticky main-thread subscriber it also receives the last OBUBean posted before
     * registration; the bean is only stored here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOBUEvent(OBUBean obuBean) {
        mOBUBean = obuBean;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending onFinish from closing activities and navigating after this
        // screen is gone.
        if(mTimer!=null){
            mTimer.cancel();
        }
        mObuActivePresenter.onDestroy();
        // Disconnects on every destroy, regardless of isCanDisConnectOBU.
        mObuActivePresenter.disConnectOBU();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_top_bar_right_name:
                // Stops the countdown so it does not pull the user to the main screen while the
                // records page is open.
                if(mTimer!=null){
                    mTimer.cancel();
                }
                ARouter.getInstance().build("/module_etc/mine/active_recode").withString("TAG", "all_recode").navigation();
                break;
        }
    }

    @Override
    public void showIndicator(boolean isActive) {
        if (isActive) {
            // Cancelling the loading dialog asks the presenter to cancel the activation in
            // progress.
            showLoading("正在激活，请稍后", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showToast("正在取消激活...");
                    mObuActivePresenter.cancel("");
                }
            });
        } else {
            dismissLoading();
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }



    @Override
    public void obuActiveSuccess() {
        mObuActivePresenter.activeNotify(serial_no, obu_id);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        status = "999";
        initStatusView(Integer.valueOf(status));

        if (!TextUtils.isEmpty(serial_no)) {
            boolean isDeleted = VideoUtil.deleteDir(this, serial_no);
            if (isDeleted) {
                // The four stored entries are cleared only when the directory deletion succeeds; a
                // failed deletion leaves them and only logs.
                SharedPrefUtil.putString("01", "");
                SharedPrefUtil.putString("02", "");
                SharedPrefUtil.putString("video_recode", "");
                SharedPrefUtil.putString("video_picture", "");
                Logger.e("文件夹删除成功");
            } else {
                Logger.e("文件夹删除失败");
            }
        }

    }

    @Override
    public void obuActiveError(String msg) {
        // Both failure paths re-enable the action button and show the retry dialog, which may
        // already exist from an earlier failure.
        mStateBtn.setEnabled(true);
        retryActive();

    }


    @Override
    public void obuActiveFail() {
        mStateBtn.setEnabled(true);
        retryActive();
    }


    /**
     * The three activation-notice callbacks take no action, so a failed notice does not change the
     * screen.
     */
    @Override
    public void activeNotifySuccess() {

    }


    @Override
    public void activeNotifyError(String msg) {

    }


    @Override
    public void activeNotifyFail(String msg) {

    }

    private void startTimer() {
        // only one countdown may run, otherwise each one navigates home on finish
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Six seconds total with one-second ticks, matching the inline timer in initStatusView.
        mTimer = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String hint = "我们会尽快审核您的激活资料，请耐心等待\n" + millisUntilFinished / 1000 + "s后将自动返回首页";
                String time = millisUntilFinished / 1000 + "s";
                mStateNeedingTextView.setTextKeyword(hint, time, Color.RED);
            }

            @Override
            public void onFinish() {
                ActivityCollector.finishAll();
                ARouter.getInstance().build("/module_etc/main/mainactivity").navigation();
            }
        };
        mTimer.start();
    }


    private void retryActive() {
        // AlertDialog installs its own content when first shown, so show() comes before
        // setContentView or the custom layout would be replaced.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this).create();
        }
        mDialog.show();
        // A fresh view and click listener are inflated on each call, replacing those from a
        // previous failure.
        View dialogView = LayoutInflater.from(SubmitResultActivity.this).inflate(R.layout.module_etc_layout_active_fail_dialog, null);
        mDialog.setContentView(dialogView);
        mDialog.setCancelable(true);
        Button reTryBtn = dialogView.findViewById(R.id.btn_retry);
        reTryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry uses different last two arguments from the first attempt in
                // onStateNextClick; the dialog stays open until obuActiveSuccess dismisses it.
                mObuActivePresenter.obuActive(serial_no, obu_id, obu_type, "random", "APUD");
            }
        });
    }

}
