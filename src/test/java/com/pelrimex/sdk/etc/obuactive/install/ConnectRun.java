/*
 * Shared setup for tests that reach the OBU connect screen. An OBU record is registered under a
 * device name with the server's serial number and key, the device is powered on, and
 * openConnectScreen walks the app from login to the connect screen. connect then types a name and
 * waits out the loading dialog while advancing the main looper. The obu field is the one state
 * shared with the after-hook. That hook powers the device off, drops any link left open and resets
 * the tap-throttle time, so each test starts as a new process would.
 */
package com.pelrimex.sdk.etc.obuactive.install;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.device.BaseObu;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.obuactive.active.OBUActiveActivity;
import com.pelrimex.sdk.etc.utils.ButtonUtils;
import com.pelrimex.sdk.etc.view.ModuleEtcProgressDialog;
import com.pelrimex.stub.device.StandInObus;
import com.pelrimex.stub.device.StandInWanjiObu;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs of the connect screen as the user reaches it from the app's start (J7), for every vendor's stand-in OBU.
 */
public abstract class ConnectRun extends AppRun {

    /** The stand-in Wanji OBU the test powered on; powered off after the test. */
    protected StandInWanjiObu obu;

    /** The server's record of OBU obuId, held by a stand-in OBU named name. */
    protected static StandInObus.Obu record(String name, String obuId) {
        // The serial number and the key both come from the server for the same obuId, so the
        // device and the server record agree.
        return StandInObus.register(name, obuId, server.getSerialNo(obuId), server.getObuKey(obuId));
    }

    /** Powers device on (off again after the test). */
    protected StandInWanjiObu powerOn(StandInWanjiObu device) {
        // Stored before powering on, so disconnectObu switches the device off even if a later step
        // fails. A second call replaces the field, and then only the last device is powered off.
        obu = device;
        obu.powerOn();
        return obu;
    }

    /** Powers on a stand-in Wanji OBU named name holding the server's record of OBU obuId. */
    protected StandInWanjiObu wanji(String name, String obuId) {
        return powerOn(new StandInWanjiObu(record(name, obuId)));
    }

    /**
     * Logs the seed user in from the app's start, taps home grid tile 0, goes through the first-activation guide
     * (when it shows) and the install screen's next button; returns the connect screen, with the phone's Bluetooth
     * on and no other opened screen left to take.
     */
    protected static OBUConnectActivity openConnectScreen() {
        tapTile(logInFromStart(), 0);
        // The guide opens only on the first visit, so the next started screen is peeked at without
        // taking it.
        if (OBUActiveActivity.class.getName().equals(peekStartedScreen())) {
            OBUActiveActivity guide = next(OBUActiveActivity.class);
            Dialog pages = ShadowDialog.getLatestDialog();
            // Four next taps close the four-page guide, as OBUActiveActivityTest checks page by
            // page.
            for (int page = 1; page <= 4; page++) {
                pages.findViewById(R.id.imagebtn_next).performClick();
            }
            click(guide, R.id.btn_start_active);
        }
        // Bluetooth is enabled on the shadow adapter before the install screen's next tap, so the
        // connect screen opens with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(next(OBUInstallActivity.class), R.id.btn_next);
        OBUConnectActivity screen = next(OBUConnectActivity.class);
        // Drains the started intents that remain, so that a caller's later nextStartedIntent sees
        // only screens opened after this point. The loop ends when nextStartedIntent returns null.
        while (nextStartedIntent() != null) {
            // the other screens opened on the way (the home screen's permission request)
        }
        return screen;
    }

    /**
     * Types name on the connect screen and taps next; returns once the attempt has ended (no loading dialog shows),
     * letting the app's clock run meanwhile. The test then reads the screen opened, the toast or the dialog shown.
     */
    protected static void connect(OBUConnectActivity screen, String name) {
        type(screen, R.id.edit_laser_num, name);
        click(screen, R.id.btn_next);
        // Thirty seconds of wall-clock time bound the wait. The loop stops as soon as the latest
        // dialog is not a showing progress dialog, which also covers an attempt that ends in a
        // toast or in another kind of dialog.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowDialog.getLatestDialog() instanceof ModuleEtcProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()) {
            if (System.currentTimeMillis() > end) {
                fail("the connect attempt did not end");
            }
            // Each pass advances the main looper's clock by 100 ms, so the app's posted delays and
            // timeouts fire, then sleeps 10 ms of real time to let work on other threads go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown as an unchecked exception, so the helper needs no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    private static String peekStartedScreen() {
        // peekNextStartedActivity leaves the intent queued, so next can still take it afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName();
    }

    @After
    public void disconnectObu() {
        if (obu != null) {
            obu.powerOff();
        }
        // the link an attempt left open, and the last tap's time: a new process starts without them
        BaseObu connected = ObuFactory.create();
        if (connected != null) {
            connected.disConnectDev();
        }
        // Set to 0 through reflection, so the next test's first tap is not counted as a repeat of
        // this test's last tap.
        ReflectionHelpers.setStaticField(ButtonUtils.class, "lastClickTime", 0L);
    }
}
