package com.pelrimex.sdk.etc.device;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.obuactive.install.OBUConnectActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarTakeVideoActivity;
import com.pelrimex.sdk.etc.obuactive.outcar.OutCarVideoHintActivity;
import com.pelrimex.sdk.etc.obuactive.submit.SubmitActivity;
import com.pelrimex.sdk.etc.obuactive.submit.SubmitResultActivity;
import com.pelrimex.sdk.etc.view.video.RecorderVideoActivity;
import com.pelrimex.sdk.etc.view.video.VideoPreViewActivity;
import com.pelrimex.sdk.etc.view.video.VideoUtil;
import com.pelrimex.stub.device.CameraStandIn;
import com.pelrimex.stub.device.RecorderStandIn;
import com.pelrimex.stub.device.StandInJuLiObu;
import com.pelrimex.stub.device.StandInObus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7-J9 with a JuLi OBU, and JuLiObu, OBUManager and the com.elterio classes on their own, on a stand-in JuLi OBU
 * holding the seed record 4401060000000006.
 */
@Config(shadows = {CameraStandIn.class, RecorderStandIn.class, RecorderStandIn.FrameReader.class})
public class JuLiObuTest extends AppRun {

    private static final String NAME = "JL24100101";
    private static final String OBU_ID = "4401060000000006";
    private static final String SERIAL = "20241001JL01";

    private StandInJuLiObu mJuLi;
    private BaseObu mObu;

    @Test
    public void connectsFlashesWhileRecordingAndActivatesThroughTheScreens() throws Exception {
        StandInObus.Obu obu = powerOn();
        logInFromStart();
        while (nextStartedIntent() != null) {
            // the screens the home grid opened
        }
        // J7: the name typed on the connect screen; connect, plunger, chkobu, auth key
        connectOnScreen();
        ActivityController<SubmitActivity> screen =
                Robolectric.buildActivity(SubmitActivity.class, nextStartedIntent()).setup();
        SubmitActivity submit = screen.get();
        for (String item : new String[]{"01", "02"}) {
            File photo = new File(VideoUtil.getPath(submit, SERIAL, SERIAL, item, "jpg"));
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), CameraStandIn.picture());
        }
        screen.pause().resume();

        // J8: the OBU flashes out_flash_count times while the video records
        click(submit, R.id.linear_take_video_out_car);
        click(next(OutCarVideoHintActivity.class), R.id.btn_take_video);
        click(next(OutCarTakeVideoActivity.class), R.id.btn_take_video);
        RecorderVideoActivity recorder = next(RecorderVideoActivity.class);
        click(recorder, R.id.btn_recorder_start);
        await(recorder::isFinishing);
        click(next(VideoPreViewActivity.class), R.id.tv_submit);
        screen.pause().newIntent(nextStartedIntent()).resume();
        click(submit, R.id.btn_submit);
        awaitRunning(submit::isFinishing);
        ActivityController<SubmitResultActivity> review =
                Robolectric.buildActivity(SubmitResultActivity.class, nextStartedIntent()).setup();
        assertEquals("666", server.review(SERIAL, true, "审核通过"));
        // leaving the result screen drops the link; connecting again routes to activation (J9)
        review.pause().stop().destroy();
        await(() -> !mJuLi.isConnected());
        connectOnScreen();
        SubmitResultActivity result = next(SubmitResultActivity.class);
        click(result, R.id.btn_state_next);
        await(() -> "999".equals(server.getStatus(SERIAL)));
        assertTrue(obu.esam.isActivated());
    }

    @Test
    public void dropsBadBccAndCrcAndReportsTamperUpWhenHeartbeatsGoUnanswered() throws Exception {
        StandInObus.Obu obu = powerOn();
        ObuFactory.init(NAME);
        mObu = ObuFactory.create();
        assertTrue(mObu instanceof JuLiObu);
        mObu.init(RuntimeEnvironment.getApplication());
        QianFangObuTest.Recorder events = new QianFangObuTest.Recorder();
        assertEquals(0, mObu.connectDev(NAME, events));
        DeviceInfoBean info = (DeviceInfoBean) events.next(30000);
        assertEquals(OBU_ID, info.devId);
        assertEquals(1, info.devStatus);
        mObu.startTamperListener(events);

        mObu.setObuAuthKey(null, server.getObuKey(OBU_ID));
        assertEquals(16, mObu.getEsamMfRandom().length());
        mJuLi.corruptNextBcc();
        assertFails("0084000008");
        mJuLi.corruptNextCrc();
        assertFails("0084000008");
        assertEquals(0, mObu.activate("0084000008"));

        obu.setPlungerUp(true);
        assertEquals(ObuStatusEnum.TAMPER_UP, events.next(5000));
    }

    @After
    public void tearDown() {
        ObuFactory.create().disConnectDev();
        // the app's statics outlive the test: its own disconnect must finish before the device goes
        await(() -> !mJuLi.isConnected());
        mJuLi.powerOff();
    }

    private void connectOnScreen() {
        OBUConnectActivity connect = Robolectric.buildActivity(OBUConnectActivity.class).setup().get();
        type(connect, R.id.edit_laser_num, NAME);
        click(connect, R.id.btn_next);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** As await, letting the app's clock run too (for its delayed steps). */
    private static void awaitRunning(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private StandInObus.Obu powerOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInObus.Obu obu = StandInObus.register(NAME, OBU_ID, server.getSerialNo(OBU_ID), server.getObuKey(OBU_ID));
        mJuLi = new StandInJuLiObu(obu);
        mJuLi.powerOn();
        return obu;
    }

    private void assertFails(String apdu) {
        try {
            mObu.activate(apdu);
            fail("answer taken: " + apdu);
        } catch (MyException e) {
            // refused
        }
    }
}
