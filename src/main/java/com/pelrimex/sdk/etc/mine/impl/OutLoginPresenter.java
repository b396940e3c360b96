/*
 * Sends a logout request through ModuleEtcApi and passes the result to the attached view. The
 * loading indicator goes on before the request and off in each callback before the matching view
 * method runs. The callbacks check again for a view, because it can detach while the request is
 * running.
 */
package com.pelrimex.sdk.etc.mine.impl;

import com.pelrimex.sdk.etc.mine.api.OutLoginContract;
import com.pelrimex.sdk.etc.mine.callback.OutLoginCallback;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;

public class OutLoginPresenter extends OutLoginContract.Presenter {

    @Override
    public void outLogin() {
        // When no view is attached, no request is sent at all, so a logout started after detaching
        // does nothing.
        if (getView() != null){
            getView().setLoadingIndicator(true);
            ModuleEtcApi.getInstance().outLogin(new OutLoginCallback() {
                @Override
                public void onOutLoginSuccess() {
                    if (getView() != null){
                        getView().setLoadingIndicator(false);
                        getView().onOutLoginSuccess();
                    }
                }

                @Override
                public void onOutLoginFail(String msg) {
                    if (getView() != null){
                        getView().setLoadingIndicator(false);
                        getView().onOutLoginFail(msg);
                    }
                }

                @Override
                public void onOutLoginError(String msg) {
                    if (getView() != null){
                        getView().setLoadingIndicator(false);
                        getView().onOutLoginError(msg);
                    }
                }
            });
        }
    }
}
