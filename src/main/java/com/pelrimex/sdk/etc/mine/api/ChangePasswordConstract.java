/*
 * A password-change contract: the presenter takes the old and new password, and the view shows or
 * hides a busy indicator and then hears success, failure or error.
 */
package com.pelrimex.sdk.etc.mine.api;

import com.pelrimex.sdk.common.arch.mvp.MvpView;
import com.pelrimex.sdk.etc.base.BasePresenter;

public interface ChangePasswordConstract {

    abstract class Presenter extends BasePresenter<View> {
        public abstract void onChangePassword(String oldPwd, String newPwd);
    }

    interface View extends MvpView {
        void showIndictor(boolean isActive);

        void onChangeSuccess();

        void onChangeFail( String msg);

        void onChangeError(String msg);
    }
}
