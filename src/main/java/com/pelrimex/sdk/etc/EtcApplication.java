/*
 * Process-wide entry point that starts logging, routing, networking and push, applies optional
 * server overrides from system properties, and keeps the logged-in user. onCreate stores the
 * instance first, so getInstance returns null and getAppContext throws if called before it runs.
 * The active user is held in memory and mirrored to shared preferences, from which getActiveUser
 * restores it after a restart.
 */
package com.pelrimex.sdk.etc;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.androidnetworking.AndroidNetworking;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.common.http.MyHttpManager;
import com.pelrimex.sdk.common.utils.RSAUtils;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.model.bean.User;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

public class EtcApplication extends Application {

    /**
     * 服务器地址和服务器RSA公钥（Base64 X.509）的系统属性，设置时替换代码中的默认值
     */
    private static final String PROP_SERVER_URL = "etc.server.url";
    private static final String PROP_SERVER_KEY = "etc.server.key";

    /**
     * 当前登录用户（JSON）和token的保存键
     */
    private static final String SP_ACTIVE_USER = "active_user";
    private static final String SP_TOKEN = "token";

    private static EtcApplication sInstance;

    private User mActiveUser;

    public static EtcApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries below start, so any callback they trigger can already reach the
        // instance.
        sInstance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        ARouter.init(this);
        AndroidNetworking.initialize(getApplicationContext());
        PushManager.getInstance().initialize(this);
        initServer();
    }

    private void initServer() {
        String serverUrl = System.getProperty(PROP_SERVER_URL);
        if (!TextUtils.isEmpty(serverUrl)) {
            MyHttpManager.setBaseUrl(serverUrl);
        }
        String serverKey = System.getProperty(PROP_SERVER_KEY);
        if (!TextUtils.isEmpty(serverKey)) {
            // A failure here is only logged, and startup continues.
            try {
                RSAUtils.getPublicKey(serverKey);
            } catch (Exception e) {
                Logger.e(e, "服务器公钥无效");
            }
        }
    }

    /**
     * 保存登录用户，token供之后的每个请求使用
     */
    public void setActiveUser(User user) {
        mActiveUser = user;
        // The token and the full user JSON go under separate keys, and getActiveUser reads only
        // the JSON one.
        SharedPrefUtil.putString(SP_TOKEN, user.token);
        SharedPrefUtil.putString(SP_ACTIVE_USER, new Gson().toJson(user));
    }

    /**
     * 当前登录用户；应用重启后在登录状态下从保存的数据恢复
     */
    public User getActiveUser() {
        // Restores only while UserConfig reports a login, and an empty stored string leaves the
        // result null.
        if (mActiveUser == null && UserConfig.isLogin()) {
            String userJson = SharedPrefUtil.getString(SP_ACTIVE_USER);
            if (!TextUtils.isEmpty(userJson)) {
                mActiveUser = new Gson().fromJson(userJson, User.class);
            }
        }
        return mActiveUser;
    }

    /**
     * 接收推送服务的消息：what 0 透传消息，what 1 clientId
     */
    public void sendMessage(Message msg) {
        // Only logs the message; nothing else is done with it here.
        Logger.d("push message %d:%s", msg.what, msg.obj);
    }
}
