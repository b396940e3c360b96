package com.pelrimex.sdk.etc.main;

import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.config.UserConfig;
import com.pelrimex.sdk.etc.login.LoginSmoothActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

public class SplashActivityTest extends AppRun {

    @Test
    public void opensLoginOrHomeAfterOneSecond() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("splash", next(LoginSmoothActivity.class).getIntent().getStringExtra("from"));

        UserConfig.setLogin(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(MainActivity.class);
    }
}
