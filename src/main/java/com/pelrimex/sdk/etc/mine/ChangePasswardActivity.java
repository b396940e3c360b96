/*
 * Lets the user change their password: the confirm button checks the three fields in turn and
 * hands the old and new passwords to ChangePasswordPresenter only when all are filled and the new
 * password matches its confirmation. The presenter made in createPresenter reports back through
 * the View callbacks: showIndictor shows or hides a loading dialog, onChangeSuccess shows a toast
 * and closes the screen, and onChangeFail or onChangeError shows a message.
 */
package com.pelrimex.sdk.etc.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.base.BaseActivity;
import com.pelrimex.sdk.etc.mine.api.ChangePasswordConstract;
import com.pelrimex.sdk.etc.mine.impl.ChangePasswordPresenter;

@Route(path = "/module_etc/mine/change_passward")
public class ChangePasswardActivity extends BaseActivity implements ChangePasswordConstract.View {

    private ChangePasswordPresenter mChangePasswordPresenter;

    @BindView(R.id.module_etc_old_password_editText)
    EditText mOldPasswordEdit;
    @BindView(R.id.module_etc_edit_new_password)
    EditText mNewpasswordEdit;
    @BindView(R.id.module_etc_confirm_password)
    EditText mConfirmPasswordEdit;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        // Also kept in a field so onConfirmClick can call the presenter's own method directly.
        mChangePasswordPresenter = new ChangePasswordPresenter();
        return mChangePasswordPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_etc_activity_change_passward);
        setDefaultTitle(R.string.module_etc_change_password_title);
        setBack();
    }

    @OnClick(R.id.btn_confirm_change_password)
    public void onConfirmClick() {
        if (TextUtils.isEmpty(mOldPasswordEdit.getText().toString())) {
            showToast("原密码不能为空");
        } else if (TextUtils.isEmpty(mNewpasswordEdit.getText().toString())) {
            showToast("新密码不能为空");
        } else if (TextUtils.isEmpty(mConfirmPasswordEdit.getText().toString())) {
            showToast("请再次输入新密码");
        } else if (!mNewpasswordEdit.getText().toString().equals(mConfirmPasswordEdit.getText().toString())) {
            showToast("输入密码不一致！");
        } else {
            mChangePasswordPresenter.onChangePassword(mOldPasswordEdit.getText().toString(), mNewpasswordEdit.getText().toString());
        }
    }

    @Override
    public void showIndictor(boolean isActive) {
        if (isActive) {
            showLoading("正在加载...", true);
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onChangeSuccess() {
        showToast("密码修改成功！");
        finish();
    }

    @Override
    public void onChangeFail(String msg) {
        showToast(msg);
    }

    @Override
    public void onChangeError(String msg) {
        // The msg argument is not shown; a fixed no-network string is used instead.
        showToast(R.string.module_etc_no_net);
    }

}
