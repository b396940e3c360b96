package com.pelrimex.sdk.etc;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.igexin.sdk.PushManager;
import com.pelrimex.sdk.etc.login.LoginSmoothActivity;
import com.pelrimex.sdk.etc.main.MainActivity;
import com.pelrimex.sdk.etc.main.SplashActivity;
import com.pelrimex.stub.server.EtcServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: the replacement server started and named in the settings before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected static EtcServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // a test class run before in this sandbox (not an AppRun) may have left ARouter initialised with its app
        try {
            ARouter.openDebug();
            ARouter.getInstance().destroy();
        } catch (InitException e) {
            // not initialised yet
        }
        server = EtcServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void resetStatics() throws Exception {
        // ARouter and EventBus are static per sandbox; the next test's app initialises them again.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        // A new default bus: this test's screens, never destroyed, must not take the next test's (sticky) events.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        // The push SDK stand-in is one per sandbox; each test's app is a new process with an SDK not yet registered.
        Field pushService = PushManager.class.getDeclaredField("serviceClass");
        pushService.setAccessible(true);
        pushService.set(PushManager.getInstance(), null);
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the app, logged out: the splash screen opens the login screen after its second. */
    protected static LoginSmoothActivity openLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return next(LoginSmoothActivity.class);
    }

    protected static void logIn(LoginSmoothActivity login, String mobile, String password) {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    /** Starts the app and logs the seed user in through the login screen; returns the home screen it opens. */
    protected static MainActivity logInFromStart() {
        return logInFromStart("13800000000");
    }

    /** As logInFromStart, for the seed user mobile (password 123456). */
    protected static MainActivity logInFromStart(String mobile) {
        LoginSmoothActivity login = openLogin();
        logIn(login, mobile, "123456");
        await(login::isFinishing);
        return next(MainActivity.class);
    }

    /** Taps the home grid's tile at position. */
    protected static void tapTile(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.module_etc_main_recycleview);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.module_etc_item_main_relative).performClick();
    }

    protected static Intent nextStartedIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app opened last, created and shown as the system would. */
    protected static <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextStartedIntent();
        assertNotNull("no screen opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
