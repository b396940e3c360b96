/*
 * Screen that covers itself, on creation, with a full-screen, non-cancelable guide dialog that
 * steps through four panels, and then lets the user start the install flow. The shared step
 * counter decides which guide panel is visible and where the next button sits. Each tap on that
 * button advances the counter, and past the fourth panel the dialog closes. Tapping the start
 * button stores false for the first-activation flag in shared preferences, finishes this screen
 * and routes to the install screen.
 */
package com.pelrimex.sdk.etc.obuactive.active;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.utils.CommonUtils;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

/**
 * Registered with ARouter under this path, so other modules can open the screen by string instead
 * of by class.
 */
@Route(path = "/active/obu_active_activity")
public class OBUActiveActivity extends BaseActivity {

    /**
     * Filled in by OBUActiveActivity_ViewBinding, which also routes clicks on this button to
     * onStartClick.
     */
    @BindView(R.id.btn_start_active)
    Button mStartActiveBtn;

    @BindView(R.id.linear_take_in_car)
    LinearLayout mTakeInCarLinear;

    private AlertDialog mAlertDialog;
    /**
     * Current guide panel, from 1 to 4; a value above 4 means the guide is done. Only the guide's
     * next button changes it, and only by incrementing.
     */
    private int step = 1;

    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        return null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.module_etc_activity_obuactive);
        setDefaultTitle(R.string.module_etc_active);
        setBack();

        // The guide is shown on every creation of this screen; nothing here reads the
        // isFirstActive flag first.
        showGuideView();
    }


    @OnClick(R.id.btn_start_active)
    public void onStartClick() {
        // Writes false under isFirstActive before leaving; calling finish() first removes this
        // screen from the back stack, so Back from the install screen does not return here.
        SharedPrefUtil.putBoolean("isFirstActive", false);
        finish();
        ARouter.getInstance().build("/install/obu_install_activity").navigation();
    }

    public void showGuideView() {
        // Uses the full-screen dialog style; the guide layout is inflated with no parent because
        // it becomes the dialog window's content.
        mAlertDialog = new AlertDialog.Builder(this, R.style.module_etc_FullScreenDialog).create();
        final View guideView = LayoutInflater.from(this).inflate(R.layout.module_etc_layout_guide, null);
        initGuideView(guideView);
        mAlertDialog.show();
        //弹框width,height
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        // The dialog is stretched to the width and height reported by the default display.
        params.width = display.getWidth();
        params.height = display.getHeight();
        // Not cancelable, so Back and outside taps cannot close it; only stepping past the fourth
        // panel dismisses it.
        mAlertDialog.setCancelable(false);
        mAlertDialog.getWindow().setAttributes(params);
        // The custom view is set on the window only after show(), because AlertDialog installs its
        // own layout when it is first shown and would replace an earlier one.
        mAlertDialog.getWindow().setContentView(guideView);
    }

    /**
     * Looks up the four guide panels and the next button in the inflated guide view; they are
     * final locals so the click listener can re-lay them out on every tap.
     */
    private void initGuideView(View guideView) {
        final LinearLayout obuInstallLinearLayout = guideView.findViewById(R.id.linear_obu_install);
        final LinearLayout takeInCarLinearLayout = guideView.findViewById(R.id.linear_take_in_car);
        final LinearLayout takeOutCarLinearLayout = guideView.findViewById(R.id.linear_take_out_car);
        final LinearLayout submitLinearLayout = guideView.findViewById(R.id.linear_submit);
        final ImageButton nextImageBtn = guideView.findViewById(R.id.imagebtn_next);

        // Initial layout for panel 1: only the install panel is visible and the next button sits
        // one third of the way down.
        if (step == 1) {
            obuInstallLinearLayout.setVisibility(View.VISIBLE);
            takeInCarLinearLayout.setVisibility(View.INVISIBLE);
            takeOutCarLinearLayout.setVisibility(View.INVISIBLE);
            submitLinearLayout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nextImageBtn.getLayoutParams();
            // With a second getWidthHeight value of 1920, the top margin is 1920 / 3 = 640 px.
            lp.topMargin = CommonUtils.getWidthHeight(this)[1] / 3;
            nextImageBtn.setLayoutParams(lp);
            nextImageBtn.setImageResource(R.drawable.module_etc_ic_guide_next);
        }
        nextImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Incremented before the checks, so the first tap moves from panel 1 straight to
                // panel 2.
                step++;
                if (step == 1) {
                    obuInstallLinearLayout.setVisibility(View.VISIBLE);
                    takeInCarLinearLayout.setVisibility(View.INVISIBLE);
                    takeOutCarLinearLayout.setVisibility(View.INVISIBLE);
                    submitLinearLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nextImageBtn.getLayoutParams();
                    lp.topMargin = CommonUtils.getWidthHeight(OBUActiveActivity.this)[1] / 3;
                    nextImageBtn.setLayoutParams(lp);
                    nextImageBtn.setImageResource(R.drawable.module_etc_ic_guide_next);
                }
                if (step == 2) {
                    obuInstallLinearLayout.setVisibility(View.INVISIBLE);
                    takeInCarLinearLayout.setVisibility(View.VISIBLE);
                    takeOutCarLinearLayout.setVisibility(View.INVISIBLE);
                    submitLinearLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nextImageBtn.getLayoutParams();
                    // Panel 2 puts the button halfway down: 1920 / 2 = 960 px.
                    lp.topMargin = CommonUtils.getWidthHeight(OBUActiveActivity.this)[1] / 2;
                    nextImageBtn.setLayoutParams(lp);
                    nextImageBtn.setImageResource(R.drawable.module_etc_ic_guide_next);
                }
                if (step == 3) {
                    obuInstallLinearLayout.setVisibility(View.INVISIBLE);
                    takeInCarLinearLayout.setVisibility(View.INVISIBLE);
                    takeOutCarLinearLayout.setVisibility(View.VISIBLE);
                    submitLinearLayout.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nextImageBtn.getLayoutParams();
                    // Integer division runs before the multiply: 1920 / 3 * 2 = 1280, plus 15 dp
                    // converted to pixels; the icon also switches to the submit image.
                    lp.topMargin = CommonUtils.getWidthHeight(OBUActiveActivity.this)[1] / 3 * 2 + CommonUtils
                            .dp2px(OBUActiveActivity.this, 15.0F);
                    nextImageBtn.setLayoutParams(lp);
                    nextImageBtn.setImageResource(R.drawable.module_etc_ic_guide_submit);
                }
                if (step == 4) {
                    obuInstallLinearLayout.setVisibility(View.INVISIBLE);
                    takeInCarLinearLayout.setVisibility(View.INVISIBLE);
                    takeOutCarLinearLayout.setVisibility(View.INVISIBLE);
                    submitLinearLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nextImageBtn.getLayoutParams();
                    // For the last panel: 1920 / 12 * 7 = 160 * 7 = 1120, minus 20 dp in pixels;
                    // the icon switches to the ok image.
                    lp.topMargin = CommonUtils.getWidthHeight(OBUActiveActivity.this)[1] / 12 * 7 - CommonUtils
                            .dp2px(OBUActiveActivity.this, 20.0F);
                    nextImageBtn.setLayoutParams(lp);
                    nextImageBtn.setImageResource(R.drawable.module_etc_ic_guide_ok);
                }
                // Any step above 4 closes the guide; the checks skip dismiss when the dialog is
                // absent or already hidden.
                if (step > 4) {
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and the event is still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
