package com.pelrimex.sdk.etc.login;

import com.pelrimex.sdk.common.event.TokenExpireEvent;
import com.pelrimex.sdk.common.http.MyHttpManager;
import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;
import com.pelrimex.sdk.etc.main.MainActivity;
import com.pelrimex.sdk.etc.main.SplashActivity;
import com.pelrimex.sdk.etc.model.api.ModuleEtcApi;
import com.pelrimex.sdk.etc.obuactive.install.callback.OnOBUConnectCallback;
import com.pelrimex.sdk.etc.utils.SharedPrefUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppRun {

    @Test
    public void logsInFromTheStartAndLaterStartsAtHome() {
        logInFromStart();
        assertTrue(UserConfig.isLogin());
        assertTrue(server.isLoggedIn("13800000000"));
        assertFalse(SharedPrefUtil.getString("token").isEmpty());
        assertEquals("etc0000", EtcApplication.getInstance().getActiveUser().nickname);

        // a later start goes straight home
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling a second of main-looper time lets the splash screen's delayed work run before
        // next() looks for the started MainActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(MainActivity.class);
    }

    @Test
    public void aShortUsernameWithoutNicknameLogsIn() {
        logInFromStart("10086");
        assertEquals("etc", EtcApplication.getInstance().getActiveUser().nickname);
    }

    @Test
    public void refusesEmptyFieldsAndShowsTheServersDesc() {
        LoginSmoothActivity login = openLogin();
        logIn(login, "", "123456");
        assertEquals("请输入手机号！", lastToast());
        logIn(login, "13800000000", "");
        assertEquals("请输入密码！", lastToast());

        logIn(login, "13800000000", "654321");
        // The old toast stays until the server answers, so waiting for it to change tells when the
        // reply has been shown.
        await(() -> !"请输入密码！".equals(lastToast()));
        assertEquals("用户名或密码错误", lastToast());
        assertFalse(UserConfig.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverDownShowsTheNetworkError() {
        LoginSmoothActivity login = openLogin();
        // Nothing listens on port 1 of the loopback address, so the login request fails.
        MyHttpManager.setBaseUrl("http://127.0.0.1:1/SmartMobile/estation/");
        logIn(login, "13800000000", "123456");
        String noNet = RuntimeEnvironment.getApplication().getString(R.string.module_etc_no_net);
        await(() -> noNet.equals(lastToast()));
        assertFalse(UserConfig.isLogin());
    }

    @Test
    public void unknownTokenPostsTokenExpireEvent() {
        SharedPrefUtil.putString("token", "ended");
        AtomicReference<String> error = new AtomicReference<>();
        ModuleEtcApi.getInstance().obuConnect("4401020000000002", new OnOBUConnectCallback() {
            @Override
            public void connectSuccess(OBUConnectBean data) {
            }

            @Override
            public void connectError(String errorNo) {
                error.set(errorNo);
            }
        });
        // Waiting on connectError means the reply has been handled before the sticky event is
        // read.
        await(() -> error.get() != null);
        TokenExpireEvent event = EventBus.getDefault().getStickyEvent(TokenExpireEvent.class);
        assertEquals("0003", event.code);
    }
}
