/*
 * Builds the JSON request bodies for the account endpoints and hands them to MyHttpManager.
 * buildBaseRequestParams stamps a request with fixed client fields, the app version, the stored
 * token and the push client id. The login and reset-password methods call it first and then add
 * their own fields, so their values replace any base field with the same key. Each HTTP reply is
 * wrapped in ApiResponse and routed to one method of the caller's callback.
 */
package com.pelrimex.sdk.etc.model.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.http.MyHttpManager;
import com.pelrimex.sdk.common.http.api.ApiResponse;
import com.pelrimex.sdk.common.http.callback.HttpStringCallback;
import com.pelrimex.sdk.common.utils.AppUtils;
import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.login.callback.LoginCallback;
import com.pelrimex.sdk.etc.model.bean.User;
import com.pelrimex.sdk.etc.register.callback.ForgetPassworsCallback;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

/**
 * <p>接口管理基础类</p>
 */

public class AsyncApi {
    /**
     * Gson set up with the date pattern yyyy-MM-dd'T'HH:mm:ssZ and null serialization; the login
     * method builds its own instance with the same settings.
     */
    private Gson mGson;

    protected AsyncApi() {
        mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();
    }

    /**
     * Holder idiom: INSTANCE is created once, when getInstance first loads this nested class, and
     * JVM class initialisation keeps that creation from happening twice across threads.
     */
    private static class SingletonHolder {
        private static final AsyncApi INSTANCE = new AsyncApi();
    }

    public static AsyncApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fills reqObject in place and also returns it, so callers may ignore the result. A null
     * argument gets a fresh object, which only the return value then reaches. username is set to
     * empty and user_type to a fixed value here, so callers that need their own values must add
     * them after this call, because addProperty replaces an existing key.
     */
    public JsonObject buildBaseRequestParams(JsonObject reqObject) {
        if (reqObject == null) {
            reqObject = new JsonObject();
        }
        reqObject.addProperty("app_id", "");
        reqObject.addProperty("version_code", AppUtils.getVersionCode(EtcApplication.getAppContext()));
        reqObject.addProperty("version_name", AppUtils.getVersionName(EtcApplication.getAppContext()));
        reqObject.addProperty("os_type", 1);
        reqObject.addProperty("channel", "123");
        reqObject.addProperty("location", "");
        reqObject.addProperty("username", "");
        reqObject.addProperty("user_type", "02");
        // The token is read from shared preferences on every call, so a token saved after login is
        // picked up by later requests without any change here.
        reqObject.addProperty("token", SharedPrefUtil.getString("token"));
        reqObject.addProperty("device_token", PushManager.getInstance().getClientid(EtcApplication.getAppContext()));

        return reqObject;
    }

    /**
     * 登陆
     *
     * @param userName 用户名
     * @param passWord 密码
     * @param callback 登陆结果回调
     */
    public final void userLogin(String userName, String passWord, @NonNull final LoginCallback callback) {
        // A local Gson with the same settings as mGson parses the reply's data into User.
        Gson userGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create();

        JsonObject loginObject = new JsonObject();

        buildBaseRequestParams(loginObject);
        // Added after the base params so the real user name replaces the empty one set there.
        loginObject.addProperty("username", userName);
        loginObject.addProperty("password", passWord);

        String reqBisParams = loginObject.toString();

        MyHttpManager.post("user/login", "1.0", reqBisParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                callback.onLoginError(e);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();

                // Both checks must pass; a success code whose data is not a JSON object goes to
                // onLoginFailed instead of being parsed.
                if (apiResponse.isOKay() && apiResponse.isJsonObject()) {
                    User user = userGson.fromJson(apiResponse.getData().toString(), User.class);
                    if ((TextUtils.isEmpty(user.nickname)) && (!TextUtils.isEmpty(user.username))) {//nickname为空时，
                        // The first 7 characters are dropped; a username of 7 or fewer gives just
                        // "etc". Example: "user0001234" gives "etc1234".
                        user.nickname = "etc" + (user.username).substring(Math.min(7, user.username.length()));
                    }
                    callback.onLoginSuccess(user);
                } else {
                    callback.onLoginFailed(apiResponse.getCode(), apiResponse.getDesc());
                }

            }
        });
    }

    /**
     * 忘记密码
     *
     * @param callback 结果回调
     */
    public final void userForgetPassword(@NonNull String mobile, @NonNull String user_type,
                                  @NonNull String msg_code, @NonNull String password,
                                  String referral_code, @NonNull final ForgetPassworsCallback callback) {
        JsonObject forgetPasswordObject = new JsonObject();

        buildBaseRequestParams(forgetPasswordObject);
        forgetPasswordObject.addProperty("mobile", mobile);
        // The caller's user_type replaces the fixed value written by buildBaseRequestParams.
        forgetPasswordObject.addProperty("user_type", user_type);
        forgetPasswordObject.addProperty("msg_code", msg_code);
        forgetPasswordObject.addProperty("password", password);

        String reqBisParams = forgetPasswordObject.toString();

        MyHttpManager.post("user/resetPass", "1.0", reqBisParams, new HttpStringCallback() {
            @Override
            public void onError(Throwable e) {
                callback.onForgetPasswordError(e);
            }

            @Override
            public void onResponse(String response) {


                Logger.e("修改密码---" + response);
                ApiResponse apiResponse = new ApiResponse.Builder()
                        .response(response)
                        .build();
                // Success is decided only by the code being "0000", not by isOKay. The equals call
                // is null-safe, so a missing code goes to onForgetPasswordFailed.
                if ("0000".equals(apiResponse.getCode())) {
                    callback.onForgetPasswordSuccess();
                } else {
                    callback.onForgetPasswordFailed(apiResponse.getCode(), apiResponse.getDesc());
                }

            }
        });

    }


}
