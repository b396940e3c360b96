package com.pelrimex.sdk.etc.device;

import android.bluetooth.BluetoothAdapter;

import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.stub.device.StandInObus;
import com.pelrimex.stub.device.StandInWanjiObu;
import com.pelrimex.stub.server.EtcServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import aldaria.etc.obu.service.wjOBU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AldaRiaObu and the Wanji SDK classes on a stand-in Wanji OBU holding the seed record 4401020000000002: the frame and
 * error paths under J7-J9 (those jobs on a Wanji OBU: OBUConnectActivityTest, SubmitTest, SubmitResultTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AldaRiaObuTest {

    private static final String NAME = "WJ24100101";
    private static final String OBU_ID = "4401020000000002";

    private StandInWanjiObu mWanji;
    private BaseObu mObu;

    @Test
    public void aConnectTurnedAwayAsBusyLeavesTheRunningOneBusy() throws Exception {
        powerOn();
        QianFangObuTest.HeldServer held = new QianFangObuTest.HeldServer();
        mObu.registerService(held);
        QianFangObuTest.Recorder events = new QianFangObuTest.Recorder();
        mObu.connectDev(NAME, events);
        assertTrue(held.asked.await(30, TimeUnit.SECONDS));
        // while the first connect asks the server, the next ones are turned away
        mObu.connectDev(NAME, events);
        assertEquals("设备正忙", ((Throwable) events.next(5000)).getMessage());
        mObu.connectDev(NAME, events);
        assertEquals("设备正忙", ((Throwable) events.next(5000)).getMessage());
        held.released.countDown();
        assertEquals(OBU_ID, ((DeviceInfoBean) events.next(30000)).devId);
        // and its link was left open
        assertTrue(mWanji.isConnected());
        mObu.unRegisterService();
    }

    @Test
    public void refusesAWrongKeyDropsBadBccTimesOutAndReportsTamperUp() throws Exception {
        powerOn();
        assertTrue(mObu instanceof AldaRiaObu);
        mObu.init(RuntimeEnvironment.getApplication());
        QianFangObuTest.Recorder events = new QianFangObuTest.Recorder();
        assertEquals(0, mObu.connectDev(NAME, events));
        DeviceInfoBean info = (DeviceInfoBean) events.next(30000);
        assertEquals(OBU_ID, info.devId);
        assertEquals("20241001", info.devSn);
        assertEquals(1, info.devStatus);

        // internal auth (each flash authenticates first) with another key than the OBU's
        mObu.setObuAuthKey(null, "00112233445566778899AABBCCDDEEFF");
        assertEquals(-2, mObu.outCarFlashSync(3));

        ReflectionHelpers.setStaticField(wjOBU.class, "mTimeOut", 1500L);
        mWanji.corruptNextReply();
        assertEquals(-2, wjOBU.getInstance().GetActState());
        assertEquals(1, wjOBU.getInstance().GetActState());
        mWanji.setMuted(true);
        assertEquals(-2, wjOBU.getInstance().GetActState());
        // the async flash leaves the calling thread at once; the silent OBU fails it later
        long asked = System.currentTimeMillis();
        assertEquals(0, mObu.outCarFlashAsync(3, events));
        assertTrue(System.currentTimeMillis() - asked < 1000);
        assertTrue(events.next(5000) instanceof Throwable);
        mWanji.setMuted(false);

        QianFangObuTest.Recorder tamper = new QianFangObuTest.Recorder();
        mObu.startTamperListener(tamper);
        // the listener's thread sets up its wait first
        Thread.sleep(300);
        mWanji.getObu().setPlungerUp(true);
        assertEquals(ObuStatusEnum.TAMPER_UP, tamper.next(5000));
        assertEquals(ObuStatusEnum.TAMPER_UP.ordinal(), mObu.queryPlungerStatus());
        // the anti-removal flag is cleared with it
        info = new DeviceInfoBean();
        assertEquals(0, mObu.queryObuInfo(info));
        assertEquals(0, info.devStatus);
    }

    private void powerOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EtcServer server = new EtcServer();
        mWanji = new StandInWanjiObu(StandInObus.register(NAME, OBU_ID, server.getSerialNo(OBU_ID),
                server.getObuKey(OBU_ID)));
        mWanji.powerOn();
        ObuFactory.init(NAME);
        mObu = ObuFactory.create();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(wjOBU.class, "mTimeOut", 20000L);
        if (mObu != null) {
            mObu.disConnectDev();
        }
        if (mWanji != null) {
            mWanji.powerOff();
        }
    }
}
