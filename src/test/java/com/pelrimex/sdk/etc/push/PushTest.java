/*
 * Drives pass-through push messages through PushManager and the app's PushIntentService and checks
 * what the user then sees: system notifications, the sticky Message on EventBus's default bus, the
 * unread dot on MineActivity and the intent a tapped notification launches. push() hands one
 * payload to PushManager, runs every service start the app queued, and requires that the last
 * feedback names that message with action id 90001. Tests read the outcome afterwards through
 * notifications() and unread(), so each push must be fully handled before the next assertion.
 */
package com.pelrimex.sdk.etc.push;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.main.MainActivity;
import com.pelrimex.sdk.etc.main.SplashActivity;
import com.pelrimex.sdk.etc.mine.MineActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppRun {

    /** Runs the services the app was asked to start, as the system would. */
    private static void runStartedServices() {
        // Each queued intent, whatever component it names, goes to a new PushIntentService through
        // create() and startCommand(0, 1); getNextStartedService consumes the queue, so the loop
        // ends once every start has been handled.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    /** A pass-through message from the push server, delivered by the SDK to the app's service. */
    private static void push(String messageId, String payload) {
        // The message id also forms the task id ("m1" gives "task-m1"); a null payload is passed
        // as null bytes, not as an empty array.
        assertTrue(PushManager.receiveTransmitMessage("appid", "task-" + messageId, messageId,
                payload == null ? null : payload.getBytes(StandardCharsets.UTF_8)));
        runStartedServices();
        // Throws IndexOutOfBoundsException if no feedback has been reported at all, since last()
        // reads index size - 1.
        PushManager.Feedback feedback = last(PushManager.getInstance().getFeedbackMessages());
        assertEquals(messageId, feedback.messageId);
        assertEquals(90001, feedback.actionId);
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Null when no Message is sticky, including after a screen has taken it; its what field tells
     * the message kinds apart (0 after type "666", 1 after "333" below).
     */
    private static Message unread() {
        return EventBus.getDefault().getStickyEvent(Message.class);
    }

    @Test
    public void passedReviewIsNotifiedAndMarksMyPageUnread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the shadow application before logInFromStart, so checks
        // made during start-up already see them granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        MainActivity home = logInFromStart();
        // Clears the starts queued while logging in, so the drain inside push() handles only what
        // the message itself causes.
        runStartedServices();

        push("m1", "{\"type\":\"666\",\"title\":\"审核通过\",\"content\":\"您的OBU激活资料已审核通过\","
                + "\"pageNumber\":2,\"contentId\":\"S0001\"}");
        Notification notification = last(notifications());
        assertEquals("审核通过", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的OBU激活资料已审核通过", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, unread().what);

        // Opening the mine screen takes the sticky event (unread() becomes null) and shows the
        // dot; the assessed entry then hides it.
        click(home, R.id.img_top_mine);
        MineActivity mine = next(MineActivity.class);
        View dot = mine.findViewById(R.id.image_unread);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertNull(unread());
        click(mine, R.id.txt_mine_already_assess);
        assertEquals(View.GONE, dot.getVisibility());

        // Tapping the notification opens the app with the message's page and content.
        notification.contentIntent.send();
        // send() only queues the launch; idling the main looper lets it run so nextStartedIntent
        // sees it; a missing pageNumber would read as the default 0 and fail the check for 2.
        ShadowLooper.idleMainLooper();
        Intent launch = nextStartedIntent();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(2, launch.getIntExtra("pageNumber", 0));
        assertEquals("S0001", launch.getStringExtra("contentId"));
    }

    @Test
    public void onlyATypedMessageMarksUnreadAndOnlyTitleWithContentIsNotified() {
        // Registers the service directly, without logging in, then drains that start so later
        // drains see only push-caused starts.
        PushManager.getInstance().registerPushIntentService(RuntimeEnvironment.getApplication(), PushIntentService.class);
        runStartedServices();

        // Neither a null payload, plain text nor JSON without "type" marks anything unread; only
        // m3, which has both title and content, posts a notification, giving one in total.
        push("m1", null);
        push("m2", "审核结果已出");
        push("m3", "{\"title\":\"通知\",\"content\":\"系统维护\"}");
        assertNull(unread());
        assertEquals(1, notifications().size());

        // A typed message with no title or content sets unread with what 1 but posts nothing, so
        // the count stays at one.
        push("m4", "{\"type\":\"333\"}");
        assertEquals(1, unread().what);
        assertEquals(1, notifications().size());
    }
}
