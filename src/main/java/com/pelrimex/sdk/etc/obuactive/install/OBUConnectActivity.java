/*
 * Screen where the user enters a device number and asks the connect presenter to connect to it,
 * which needs Bluetooth to be enabled. onCreate asks the system to turn Bluetooth on if it is off.
 * A click upper-cases the input and hands it to the presenter unless the input is empty, Bluetooth
 * is unavailable or the click came too fast. The View methods below receive progress, messages and
 * the outcome. On success the device data is posted as sticky EventBus events, and the returned
 * status picks the next screen.
 */
package com.pelrimex.sdk.etc.obuactive.install;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.common.utils.AllCapTransformationMethod;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.data.bean.OBUBean;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;
import com.pelrimex.sdk.etc.device.DeviceInfoBean;
import com.pelrimex.sdk.etc.utils.ButtonUtils;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/install/obu_connect_activity")
public class OBUConnectActivity extends BaseActivity implements OBUConnectConstract.View {

    private static final int CONNECT_SUCCESS = 1;
    private static final int CONNECT_FAIL = 0;
    @BindView(R.id.connect_fail_txt)
    TextView mConnectFailTxt;
    @BindView(R.id.edit_laser_num)
    EditText mEditText;
    @BindView(R.id.btn_next)
    Button mButton;
    private BluetoothAdapter mBlueAdapter;
    private Context mContext;
    private String mObuName = null;
    /**
     * Set from OBUConnectPresenter.getInstance() in createPresenter and shared by the click
     * handler, the cancel listener and onDestroy.
     */
    private OBUConnectPresenter mObuConnectPresenter;
    private DeviceInfoBean mDeviceInfoBean;
    /**
     * Set only in connectSuccess and never reset; while it is false, cancelling the loading dialog
     * disconnects and cancels the attempt.
     */
    private boolean isConnectSuccess = false;

    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        mObuConnectPresenter = OBUConnectPresenter.getInstance();
        return mObuConnectPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_obuconnect);
        setDefaultTitle(R.string.module_etc_obu_connect_title);
        setBack();
        mContext = OBUConnectActivity.this;
        mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; this is only logged, and later clicks
        // show the unavailable toast.
        if (mBlueAdapter == null) {
            Logger.i("blue adapter=null");
        } else {
            if (!mBlueAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Asks the system to turn Bluetooth on; clicks still check isEnabled() later,
                // since the user may refuse.
                startActivityForResult(intent, 1);
            }
        }
        if (mBlueAdapter != null) {
            Logger.i("getState:%d", mBlueAdapter.getState());
        }
        mConnectFailTxt.setVisibility(View.GONE);
        // A transformation method changes only how text is displayed, not what getText() returns,
        // so onConnectClick still upper-cases the input.
        mEditText.setTransformationMethod(new AllCapTransformationMethod());
    }

    @Override
    protected void onDestroy() {
        // The presenter is told before the superclass tears the activity down.
        mObuConnectPresenter.onDestroy();
        super.onDestroy();
    }

    @OnClick(R.id.btn_next)
    public void onConnectClick() {
        mObuName = mEditText.getText().toString();
        // Empty input stops here with a toast and no connect attempt.
        if (TextUtils.isEmpty(mObuName)) {
            showToast(R.string.module_etc_obu_lasernum_cannot_emtry);
        } else {
            if (mBlueAdapter != null && mBlueAdapter.isEnabled()) {
                mObuName = mObuName.toUpperCase();
                // ButtonUtils judges from recent clicks on this id whether this is a rapid repeat;
                // a repeat gets a toast instead of a second connect.
                boolean fastDouble = ButtonUtils.isFastDoubleClick(R.id.btn_next);
                if (!fastDouble) {
                    mObuConnectPresenter.obuConnect(mContext, mObuName);
                } else {
                    showToast("请不要连续点击！");
                }
            } else {
                showToast("蓝牙不可用，请在手机设置开启蓝牙");
            }
        }
    }

    @Override
    public void showIndicator(boolean isActive) {
        if (isActive) {
            // Cancellable loading dialog: cancelling before success disconnects and cancels the
            // attempt for the entered name, and cancelling after success does nothing.
            showLoading("正在连接，请稍后...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Logger.i("onCancel:%s", isConnectSuccess + "");
                    if (!isConnectSuccess) {
                        mObuConnectPresenter.disConnectOBU();
                        mObuConnectPresenter.cancel(mObuName);
                    }
                }
            });
        } else {
            dismissLoading();
        }
    }

    @Override
    public void showMessge(String message, boolean isToast) {
        // isToast picks a toast; otherwise a non-cancelable dialog opens with a single confirm
        // button that only closes it.
        if (isToast) {
            showToast(message);
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.cancelable(false);
            builder.content(message);
            builder.positiveText("确定");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.build().show();
        }
    }

    @Override
    public void showLoadingMessage(String message) {
        showLoading(message, true);
    }

    @Override
    public void connectSuccess(OBUConnectBean obuConnectBean) {
        // Marked first, so a later cancel of the loading dialog no longer disconnects.
        isConnectSuccess = true;
        Logger.e("connectSuccess"+isConnectSuccess);
        mButton.setEnabled(true);
        OBUBean obuBean = new OBUBean();
        obuBean.serial_no = obuConnectBean.serial_no;
        // The serial number is also saved in preferences under the key obu_id, while the bean's
        // obu_id field gets devId.
        SharedPrefUtil.putString("obu_id", obuBean.serial_no);
        obuBean.obu_id = obuConnectBean.devId;
        Logger.e("-------devId:" + obuConnectBean.devId);
        obuBean.obu_type = obuConnectBean.devName;
        // Sticky posts stay held by EventBus, so screens opened afterwards still receive both
        // beans when they register.
        EventBus.getDefault().postSticky(obuBean);
        EventBus.getDefault().postSticky(obuConnectBean);
        mConnectFailTxt.setVisibility(View.GONE);
        mEditText.setBackgroundResource(R.drawable.module_etc_bg_obu_install_step);
        String status = obuConnectBean.status;
        Logger.e("OBUConnect=====" + status);
        // Empty or null status goes to the submit screen with no status extra, and this screen
        // stays open.
        if (TextUtils.isEmpty(status)) {
            ARouter.getInstance()
                    .build("/submit/submit_activity")
                    .withString("from", "obu_content")
                    .withString("serial_no", obuBean.serial_no)
                    .withString("from", "obu_content")
                    .withString("obu_id", obuBean.obu_id)
                    .withString("obu_type", obuBean.obu_type)
                    .navigation();
        } else {
            // For "111" the submit screen gets a status extra only when first_upload is false (it
            // defaults to true); the return skips the finish() below, so this screen stays.
            if ("111".equals(status)) {
                boolean isFirstUpload = SharedPrefUtil.getBoolean("first_upload", true);
                if (isFirstUpload) {
                    ARouter.getInstance()
                            .build("/submit/submit_activity")
                            .withString("from", "obu_content")
                            .withString("obu_id", obuBean.obu_id)
                            .withString("obu_type", obuBean.obu_type)
                            .withString("serial_no", obuBean.serial_no)
                            .navigation();
                } else {
                    ARouter.getInstance()
                            .build("/submit/submit_activity")
                            .withString("from", "obu_content")
                            .withString("status", status)
                            .withString("obu_id", obuBean.obu_id)
                            .withString("obu_type", obuBean.obu_type)
                            .withString("serial_no", obuBean.serial_no)
                            .navigation();
                }
                return;
            }
            // For other statuses, "-1" only shows a toast. A value containing a 1, e.g. "101",
            // goes to the submit screen with its status, and one without, e.g. "000", goes to the
            // result screen; both then finish. "-1" is tested before contains even though it also
            // contains a 1.
            boolean contains = status.contains("1");
            if ("-1".equals(status)) {
                showToast("该账号已被锁定！");
            } else {
                if (contains) {
                    ARouter.getInstance()
                            .build("/submit/submit_activity")
                            .withString("from", "obu_content")
                            .withString("status", status)
                            .withString("obu_id", obuBean.obu_id)
                            .withString("obu_type", obuBean.obu_type)
                            .withString("serial_no", obuBean.serial_no)
                            .navigation();
                } else {
                    ARouter.getInstance()
                            .build("/submit/submit_result_activity")
                            .withString("status", status)
                            .withString("obu_id", obuBean.obu_id)
                            .withString("obu_type", obuBean.obu_type)
                            .withString("serial_no", obuBean.serial_no)
                            .navigation();
                }
                finish();
            }
        }


    }

    @Override
    public void connectFail() {
        // Re-enables the button, shows the failure text and switches the input to the failure
        // background; connectError does the same but toasts the given message.
        mButton.setEnabled(true);
        mConnectFailTxt.setVisibility(View.VISIBLE);
        mEditText.setBackgroundResource(R.drawable.module_etc_bg_obu_connect_fail);
        showToast(R.string.module_etc_obu_connect_fail);
    }
    @Override
    public void connectError(String msg) {
        mButton.setEnabled(true);
        mConnectFailTxt.setVisibility(View.VISIBLE);
        mEditText.setBackgroundResource(R.drawable.module_etc_bg_obu_connect_fail);
        showToast(msg);
    }
}
