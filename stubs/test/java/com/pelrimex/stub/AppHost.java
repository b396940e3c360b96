/*
 * Stand-in for the phone that hosts the app in a run: starts the replacement server (stubs/test/java/com/pelrimex/
 * stub/server), boots the app in Robolectric from its manifest, launches SplashActivity, lets its 1 s pass and prints
 * the screen reached.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.pelrimex.stub;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelrimex.sdk.etc.main.SplashActivity;
import com.pelrimex.stub.server.EtcServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric only records the intent SplashActivity starts and does not launch it as a phone
 * would, so the screen reached is built here from that recorded intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    static {
        try {
            EtcServer server = EtcServer.startForApp();
            System.out.println("Replacement server: " + server.getUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + screen.getSimpleName() + texts);
    }

    private static void collectTexts(android.view.View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
