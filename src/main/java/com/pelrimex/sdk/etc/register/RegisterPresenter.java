/*
 * Turns the two registration requests into calls on the shared API object and routes each callback
 * back to the attached view. It checks for a view each time because the view may be gone when the
 * answer arrives. Registration shows the loading indicator before the call and clears it in each
 * of its three outcomes; the code request shows no indicator. On registration success it also
 * records the user as the application's active user, posts it sticky on the event bus and sets the
 * login flag.
 */
package com.pelrimex.sdk.etc.register;

import android.support.annotation.NonNull;

import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;
import com.pelrimex.sdk.etc.model.bean.User;
import com.pelrimex.sdk.etc.register.callback.MsgCodeCallback;
import com.pelrimex.sdk.etc.register.callback.RegisterCallback;

import org.greenrobot.eventbus.EventBus;

public class RegisterPresenter extends RegisterContract.Presenter {


    @Override
    public void register(@NonNull String mobile, @NonNull String user_type, @NonNull String id_code, @NonNull String password, String refer_code) {
        if (getView() != null) {
            getView().setLoadingIndicator(true);
        }
        // Each outcome below clears the indicator before passing the result on to the view.
        ModuleEtcApi.getInstance().userRegister(mobile, user_type, id_code, password, refer_code, new RegisterCallback() {
            @Override
            public void onRegisterSuccess(User user) {
                // If the view is gone when success arrives, only the view calls are skipped; the
                // active user and the login flag are still set. The view hears of success before
                // the active user is set.
                if (getView() != null) {
                    getView().setLoadingIndicator(false);
                    getView().onRegisterSuccess(user);
                }
                EtcApplication.getInstance().setActiveUser(user);
                EventBus.getDefault().postSticky(user);
                UserConfig.setLogin(true);
            }

           

            @Override
            public void onRegisterError(Throwable throwable) {
                // Error and failure differ only in payload, a Throwable here and a code and
                // message below; neither touches the active user or the login state.
                if (getView() != null) {
                    getView().setLoadingIndicator(false);
                    getView().onRegisterError(throwable);

                }
            }

            @Override
            public void onRegisterFailed(String code, String msg) {
                if (getView() != null) {
                    getView().setLoadingIndicator(false);
                    getView().onRegisterFailed(code, msg);
                }
            }
        });
    }

    @Override
    public void getMsgCode(@NonNull String mobile, @NonNull String msg_type) {
        // No indicator is toggled here; the activity starts its countdown only when onGetCode
        // reaches it.
        ModuleEtcApi.getInstance().getMsgCode(mobile, msg_type, new MsgCodeCallback() {


            @Override
            public void onGetError(Throwable throwable) {
                if (getView() != null) {
                    getView().getMsgCodeError(throwable);
                }
            }

            @Override
            public void onGetFail(String code, String msg) {
                if (getView() != null) {
                    getView().getMsgCodeFail(code, msg);
                }
            }

            @Override
            public void onGetCode(String code, String msg) {
                if (getView() != null) {
                    getView().getMsgCodeSuccess(code, msg);
                }
            }
        });
    }
}
