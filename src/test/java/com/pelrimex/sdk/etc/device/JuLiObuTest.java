package com.pelrimex.sdk.etc.device;

import android.bluetooth.BluetoothAdapter;

import com.elterio.connect.MainConnect;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.obuactive.submit.ObuRun;
import com.pelrimex.stub.device.StandInJuLiObu;
import com.pelrimex.stub.device.StandInObus;

import etc.obu.service.OBUManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7-J9 with a JuLi OBU, and JuLiObu, OBUManager and the com.elterio classes on their own, on a stand-in JuLi OBU
 * holding the seed record 4401060000000006.
 */
public class JuLiObuTest extends ObuRun {

    private static final String NAME = "JL24100101";
    private static final String OBU_ID = "4401060000000006";

    /**
     * Wraps the record made by powerOn() and is replaced on each call; tearDown reads it, so every
     * test calls powerOn() first.
     */
    private StandInJuLiObu mJuLi;
    private BaseObu mObu;

    @Test
    public void connectsFlashesWhileRecordingAndActivatesThroughTheScreens() throws Exception {
        installAndActivate(powerOn(), () -> !mJuLi.isConnected());
    }

    @Test
    public void failsOnABrokenInfoReplyAndDisconnectsWithoutATamperListenerThenRefusesAtOnce() throws Exception {
        powerOn();
        ObuFactory.init(NAME);
        mObu = ObuFactory.create();
        mObu.init(RuntimeEnvironment.getApplication());
        QianFangObuTest.Recorder events = new QianFangObuTest.Recorder();
        // A return of 0 comes before the result: the DeviceInfoBean is read from the recorder
        // afterwards, within 30 s.
        assertEquals(0, mObu.connectDev(NAME, events));
        assertEquals(OBU_ID, ((DeviceInfoBean) events.next(30000)).devId);
        OBUManager manager = OBUManager.getinstance();
        mJuLi.truncateNextInfo();
        assertEquals(-1, manager.getObuInfo().getServiceCode());

        // no tamper listener was set: the disconnect still goes through
        mObu.disConnectDev();
        await(() -> !mJuLi.isConnected() && !MainConnect.getInstance().canUse);
        // refused without sending anything (the command would time out instead)
        assertEquals("未连接", manager.EsamReset(5000).getServiceInfo());
        assertEquals("未连接", manager.getActState().getServiceInfo());
        assertEquals("未连接", manager.upNewPipe(1).getServiceInfo());
    }

    @Test
    public void callsTurnedAwayAsBusyLeaveTheRunningConnectBusy() throws Exception {
        powerOn();
        ObuFactory.init(NAME);
        mObu = ObuFactory.create();
        mObu.init(RuntimeEnvironment.getApplication());
        QianFangObuTest.Recorder events = new QianFangObuTest.Recorder();
        // no OBU of that name is about: the connect scans for it until its 5 s are over
        mObu.connectDev("JL99999999", events);
        // The busy flag is read by reflection, so the second connect is sent once the first is
        // known to be in progress.
        await(() -> ReflectionHelpers.<Boolean>getField(mObu, "mProcessing"));
        mObu.connectDev(NAME, events);
        assertEquals("设备正忙", ((Throwable) events.next(3000)).getMessage());
        // While the connect runs, the flash call returns -17; the second call shows the first
        // refusal did not clear the busy state.
        assertEquals(-17, mObu.outCarFlashSync(3));
        assertEquals(-17, mObu.outCarFlashSync(3));
        // The scan for the absent name ends in an error once its time runs out.
        assertTrue(events.next(10000) instanceof Throwable);
    }

    @Test
    public void aConnectBeforeInitIsReportedAndCrashesNothing() throws Exception {
        powerOn();
        ObuFactory.init(NAME);
        // Clearing mObuManager on the singleton gives a driver that was never initialised, without
        // a fresh process.
        ReflectionHelpers.setField(JuLiObu.getInstance(), "mObuManager", null);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads would otherwise go to the default handler unseen;
        // collecting them lets the test assert there were none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            QianFangObuTest.Recorder events = new QianFangObuTest.Recorder();
            // ShowLinObu is checked the same way, with the same name and recorder.
            for (BaseObu obu : new BaseObu[]{JuLiObu.getInstance(), ShowLinObu.getInstance()}) {
                obu.connectDev(NAME, events);
                assertEquals("设备未初始化", ((Throwable) events.next(5000)).getMessage());
            }
            // the threads closing after the failed connects have run
            Thread.sleep(500);
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            // Restored in finally, so a failed assertion does not leave the collecting handler in
            // place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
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
        mJuLi.corruptNextReply();
        // 0084000008 is the ISO 7816 GET CHALLENGE for 8 bytes. Each corrupted reply below must
        // make activate throw, and the clean call afterwards returns 0, so a rejected frame leaves
        // the link usable.
        assertFails("0084000008");
        mJuLi.corruptNextCrc();
        assertFails("0084000008");
        mJuLi.corruptNextSequence();
        assertFails("0084000008");
        assertEquals(0, mObu.activate("0084000008"));

        obu.setPlungerUp(true);
        assertEquals(ObuStatusEnum.TAMPER_UP, events.next(5000));
    }

    @After
    public void tearDown() {
        // Disconnects whichever driver the factory now gives, even when the test never connected.
        ObuFactory.create().disConnectDev();
        // the app's statics outlive the test: its own disconnect must finish before the device goes
        await(() -> !mJuLi.isConnected());
        mJuLi.powerOff();
    }

    private StandInObus.Obu powerOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInObus.Obu obu = record(NAME, OBU_ID);
        mJuLi = new StandInJuLiObu(obu);
        mJuLi.powerOn();
        return obu;
    }

    private void assertFails(String apdu) {
        // fail() throws AssertionError, which the MyException catch lets through, so an accepted
        // answer fails the test.
        try {
            mObu.activate(apdu);
            fail("answer taken: " + apdu);
        } catch (MyException e) {
            // refused
        }
    }
}
