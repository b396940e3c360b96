/*
 * Base for the submit and result tests. On top of ConnectRun, it connects an OBU under a fixed
 * name, writes capture files where the app reads them, and runs the video capture from the submit
 * screen. installAndActivate strings these steps into the whole path from a new record through
 * review to activation. It drives SubmitActivity and SubmitResultActivity through
 * ActivityController, so their lifecycle can be paused, resumed and given new intents. The camera
 * and recorder shadows in @Config apply to every subclass.
 */
package com.pelrimex.sdk.etc.obuactive.submit;

import android.content.Intent;
import android.os.Looper;

import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.event.BleEvent;
import com.pelrimex.sdk.etc.obuactive.install.ConnectRun;
import com.pelrimex.sdk.etc.obuactive.install.OBUConnectActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarTakeVideoActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarVideoHintActivity;
import com.pelrimex.sdk.etc.view.video.RecorderVideoActivity;
import com.pelrimex.sdk.etc.view.video.VideoPreViewActivity;
import com.pelrimex.sdk.etc.view.video.VideoUtil;
import com.pelrimex.stub.device.CameraStandIn;
import com.pelrimex.stub.device.RecorderStandIn;
import com.pelrimex.stub.device.StandInObus;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs of the submit and result screens as the app reaches them: a stand-in OBU holding a server record (here a
 * Wanji one; each vendor's in the device tests), connected on the connect screen (J7) from the app's start. The
 * recorder runs on the camera and recorder stand-ins.
 */
@Config(shadows = {CameraStandIn.class, RecorderStandIn.class, RecorderStandIn.FrameReader.class})
public abstract class ObuRun extends ConnectRun {

    // Every subclass powers its OBU under this name, so the typed name and the device always
    // match.
    static final String NAME = "WJ24100101";

    /** Powers on a Wanji OBU holding the record of OBU obuId and types its name on the connect screen; the app then opens the screen its record's status routes to. */
    void connectObu(String obuId) {
        wanji(NAME, obuId);
        connect(openConnectScreen(), NAME);
    }

    /** Files this phone took earlier for the record: the two photos, the video and its cover. */
    static void captured(String serial) throws IOException {
        // Each pair is an item code and a file extension. The serial is passed both as the record
        // part and as the name part of the path.
        for (String[] item : new String[][]{{"01", "jpg"}, {"02", "jpg"}, {"03", "mp4"}, {"04", "jpg"}}) {
            taken(serial, item[0], item[1]);
        }
    }

    private static void taken(String serial, String item, String type) throws IOException {
        File file = new File(VideoUtil.getPath(RuntimeEnvironment.getApplication(), serial, serial, item, type));
        // The parent folder may not exist yet, so it is created before writing. Every file gets
        // the same picture bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), CameraStandIn.picture());
    }

    /**
     * From the submit screen with both photos taken: the hint, the video screen and the recorder, which stops once
     * the OBU reports the flashing over, then the preview's submit. Returns the intent that brings the video back to
     * the submit screen.
     */
    static Intent recordVideo(SubmitActivity submit) {
        // The video row, its hint, the take-video screen and the recorder follow in this order,
        // and each next takes the screen that the tap before it opened.
        click(submit, R.id.linear_take_video_out_car);
        click(next(OutCarVideoHintActivity.class), R.id.btn_take_video);
        click(next(OutCarTakeVideoActivity.class), R.id.btn_take_video);
        RecorderVideoActivity recorder = next(RecorderVideoActivity.class);
        click(recorder, R.id.btn_recorder_start);
        // The recorder finishes by itself once the OBU reports its flashing over, so no stop tap
        // is made.
        await(recorder::isFinishing);
        click(next(VideoPreViewActivity.class), R.id.tv_submit);
        // The preview's submit starts the intent that carries the video back, and the caller
        // delivers it.
        return nextStartedIntent();
    }

    /**
     * J7 to J9 from the app's start with the OBU obu, holding a new record: connected on the connect screen; the two
     * photos taken earlier, the video recorded while the OBU flashes out_flash_count times, all submitted; passed by
     * the back office; the result screen left, which lets the OBU go (released tells when it has); connected again on
     * the connect screen, still open, and activated from the result screen. Returns once the server has the record
     * activated and the OBU's ESAM took the activation write.
     */
    protected static void installAndActivate(StandInObus.Obu obu, BooleanSupplier released) throws IOException {
        OBUConnectActivity connect = openConnectScreen();
        connect(connect, obu.name);
        ActivityController<SubmitActivity> screen =
                Robolectric.buildActivity(SubmitActivity.class, nextStartedIntent()).setup();
        SubmitActivity submit = screen.get();
        taken(obu.serial, "01", "jpg");
        taken(obu.serial, "02", "jpg");
        // Paused and resumed so that the open screen picks up the two photos written while it was
        // showing.
        screen.pause().resume();
        Intent video = recordVideo(submit);
        // Delivered through newIntent to the same screen, since its launch mode is singleTask, as
        // SubmitTest checks.
        screen.pause().newIntent(video).resume();
        click(submit, R.id.btn_submit);
        // The main looper must advance while waiting, because finishing after the upload passes
        // through the app's delayed steps.
        awaitRunning(submit::isFinishing);
        ActivityController<SubmitResultActivity> review =
                Robolectric.buildActivity(SubmitResultActivity.class, nextStartedIntent()).setup();
        // A pass makes the server answer 666. The result screen is then torn down fully, which
        // makes the app let go of the OBU.
        assertEquals("666", server.review(obu.serial, true, "审核通过"));
        review.pause().stop().destroy();
        await(released);

        // The connect screen from the first round is still open and connects again. The reviewed
        // record now routes to the result screen, whose next button starts the activation.
        connect(connect, obu.name);
        click(next(SubmitResultActivity.class), R.id.btn_state_next);
        // The server holds 999 once the activation is done, and the ESAM check confirms that the
        // write reached the device.
        await(() -> "999".equals(server.getStatus(obu.serial)));
        assertTrue(obu.esam.isActivated());
    }

    /** Lifts the plunger of the OBU the app still holds: the app reports the tamper (BleEvent status 2). */
    protected static void assertTamperUpReported(StandInObus.Obu obu) {
        obu.setPlungerUp(true);
        // The test waits for the sticky BleEvent to appear before it reads status 2.
        await(() -> EventBus.getDefault().getStickyEvent(BleEvent.class) != null);
        assertEquals(2, EventBus.getDefault().getStickyEvent(BleEvent.class).status);
    }

    /** As await, letting the app's clock run too (for its delayed steps). */
    static void awaitRunning(BooleanSupplier condition) {
        await(() -> {
            // Each poll advances the main looper by 100 ms before checking, so posted delays
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
