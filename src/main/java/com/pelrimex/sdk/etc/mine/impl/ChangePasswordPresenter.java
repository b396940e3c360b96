/*
 * Sends a password change through ModuleEtcApi and passes the result to the attached view. The
 * busy indicator is turned on before the request and turned off in each of the three callbacks,
 * just before the matching view method runs. Every view access is checked for null, because the
 * reply can arrive after the view has detached; in that case the result is dropped.
 */
package com.pelrimex.sdk.etc.mine.impl;

import com.pelrimex.sdk.etc.mine.api.ChangePasswordConstract;
import com.pelrimex.sdk.etc.mine.callback.OnChangePasswordCallback;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;

public class ChangePasswordPresenter extends ChangePasswordConstract.Presenter {

    @Override
    public void onChangePassword(String oldPwd, String newPwd) {
        if (getView() != null) {
            getView().showIndictor(true);
        }
        // The reply comes through the callback after this method has returned, so nothing after
        // this call can rely on its result.
        ModuleEtcApi.getInstance().changePassword(oldPwd, newPwd, new OnChangePasswordCallback() {
            @Override
            public void onChangeSuccess() {
                if (getView() != null) {
                    getView().showIndictor(false);
                    getView().onChangeSuccess();
                }
            }

            @Override
            public void onChangeFail(String msg) {
                if (getView() != null) {
                    getView().showIndictor(false);
                    getView().onChangeFail(msg);
                }
            }

            @Override
            public void onChangeError(String msg) {
                if (getView() != null) {
                    getView().showIndictor(false);
                    getView().onChangeError(msg);
                }
            }
        });
    }
}
