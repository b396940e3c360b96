/*
 * Base class for the module's screens. It tracks each screen in ActivityCollector, owns an
 * optional MVP presenter, wraps layouts in a shared title bar, binds views with ButterKnife,
 * registers with EventBus and keeps a single loading dialog. Subclasses call setContentView in
 * onCreate after super.onCreate, and only then are the bound fields and title-bar views available.
 * Setup happens in onCreate and onStart and is undone in onDestroy.
 */
package com.pelrimex.sdk.etc.base;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelrimex.sdk.common.arch.mvp.MvpPresenter;
import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.common.utils.ActivityCollector;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.view.ModuleEtcProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * 页面基类：标题栏、Presenter的绑定与解绑、ButterKnife、EventBus、加载框和Toast
 */
public abstract class BaseActivity extends AppCompatActivity implements MvpView {

    private MvpPresenter mPresenter;
    private ModuleEtcProgressDialog mProgressDialog;

    /**
     * 创建本页面的Presenter，没有时返回null
     */
    public abstract MvpPresenter createPresenter();

    /**
     * 返回true时使用页面自己的完整布局，否则布局放在统一的标题栏下面
     */
    public boolean useOwnContentView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        // Called during super.onCreate, before the subclass has set its layout, so createPresenter
        // must not touch bound views.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this, this);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (useOwnContentView()) {
            super.setContentView(layoutResID);
        } else {
            super.setContentView(R.layout.module_etc_layout_title_bar);
            // The title-bar ids used by setDefaultTitle, setRightTilte and setBack come from
            // module_etc_layout_title_bar on this branch. With useOwnContentView, the page's own
            // layout must provide them or findViewById returns null.
            ViewGroup content = findViewById(R.id.base_content);
            LayoutInflater.from(this).inflate(layoutResID, content, true);
        }
        // Binding after inflation lets ButterKnife see the whole hierarchy, including the title
        // bar.
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 注册放在onStart：onCreate中的setContentView已完成，粘性事件到达时控件已绑定
        if (hasSubscriberMethod() && !EventBus.getDefault().isRegistered(this)) {
            // onStart runs on every return to the foreground, so the isRegistered check prevents a
            // second register, which EventBus rejects. Registration lasts until onDestroy, so
            // events still arrive while the screen is stopped.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Closed while the window still exists, so the dialog is not left attached to a destroyed
        // activity.
        dismissLoading();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 本页面是否有@Subscribe方法（EventBus只接受有订阅方法的对象）
     */
    private boolean hasSubscriberMethod() {
        // getMethods lists only public methods, inherited ones included, so a non-public
        // @Subscribe method is not detected.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * 标题栏
     * ----------------------------------------------------------------------------------------------
     */

    public void setDefaultTitle(@StringRes int titleId) {
        ((TextView) findViewById(R.id.txt_top_bar_name)).setText(titleId);
    }

    public void setDefaultTitle(String title) {
        ((TextView) findViewById(R.id.txt_top_bar_name)).setText(title);
    }

    public void setRightTilte(@StringRes int titleId) {
        TextView rightTitle = (TextView) getRightTitleView();
        rightTitle.setText(titleId);
        rightTitle.setVisibility(View.VISIBLE);
    }

    /**
     * @param color 颜色，如"#3dcc76"
     */
    public void setRightTilte(@StringRes int titleId, String color) {
        // Color.parseColor below throws IllegalArgumentException for a string it cannot parse.
        setRightTilte(titleId);
        ((TextView) getRightTitleView()).setTextColor(Color.parseColor(color));
    }

    public View getRightTitleView() {
        return findViewById(R.id.txt_top_bar_right_name);
    }

    public View getBackMenu() {
        return findViewById(R.id.img_top_bar_back);
    }

    /**
     * 点击标题栏返回键关闭本页面
     */
    public void setBack() {
        getBackMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
     * ----------------------------------------------------------------------------------------------
     * 加载框、Toast、退出
     * ----------------------------------------------------------------------------------------------
     */

    public void showLoading() {
        // Shows no message, and the user can cancel the dialog.
        showLoading(null, true);
    }

    public void showLoading(String message, boolean cancelable) {
        showLoading(message, cancelable, null);
    }

    public void showLoading(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Any earlier dialog is closed first, so at most one loading dialog exists and
        // mProgressDialog always refers to the current one.
        dismissLoading();
        mProgressDialog = new ModuleEtcProgressDialog(this, message, cancelable, cancelListener);
        mProgressDialog.show();
    }

    public void dismissLoading() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Cleared even when the dialog is already hidden, so a repeated call does nothing.
            mProgressDialog = null;
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 退出应用：关闭所有打开的页面
     */
    public void exit() {
        ActivityCollector.finishAll();
    }
}
