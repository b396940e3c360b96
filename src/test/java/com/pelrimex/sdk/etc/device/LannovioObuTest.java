package com.pelrimex.sdk.etc.device;

import com.android.recharge.sd.SDObuInterface;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.obuactive.submit.ObuRun;
import com.pelrimex.stub.device.StandInObus;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * LannovioObu, SDObuInterface and the Lannovio SDK replacement on a stand-in Lannovio OBU holding the seed record
 * 20241001GV01: connected on the connect screen (J7), flashing while the recorder runs (J8) and activated from the
 * result screen (J9); and SDObuInterface's error paths.
 */
public class LannovioObuTest extends ObuRun {

    private static final String NAME = "GV24100101";
    private static final String OBU_ID = "4401010000000001";

    /**
     * Stays null in a test that never makes a record, and tearDown then skips the disconnect.
     */
    private StandInObus.Obu mStandIn;

    @Test
    public void connectsFlashesWhileRecordingAndIsActivatedThroughTheScreens() throws Exception {
        mStandIn = record(NAME, OBU_ID);
        QianFangObuTest.advertise(mStandIn);
        installAndActivate(mStandIn, () -> !mStandIn.isWatched());
        assertTamperUpReported(mStandIn);
    }

    @Test
    public void callsTurnedAwayAsBusyLeaveTheRunningConnectBusy() throws Exception {
        mStandIn = record(NAME, OBU_ID);
        QianFangObuTest.advertise(mStandIn);
        ObuFactory.init(NAME);
        BaseObu obu = ObuFactory.create();
        obu.init(RuntimeEnvironment.getApplication());
        QianFangObuTest.HeldServer held = new QianFangObuTest.HeldServer();
        obu.registerService(held);
        QianFangObuTest.Recorder events = new QianFangObuTest.Recorder();
        obu.connectDev(NAME, events);
        // Once HeldServer.asked is counted down, the connect has reached the server lookup, and it
        // stays in progress until released.
        assertTrue(held.asked.await(30, TimeUnit.SECONDS));
        // while the connect asks the server, a connect and the flashes are turned away
        obu.connectDev(NAME, events);
        assertEquals("设备正忙", ((Throwable) events.next(5000)).getMessage());
        assertEquals(-17, obu.outCarFlashSync(3));
        assertEquals(-17, obu.outCarFlashSync(3));
        // Releasing the lookup lets the held connect finish; its info still arrives, so the
        // refusals above did not end it.
        held.released.countDown();
        assertEquals(OBU_ID, ((DeviceInfoBean) events.next(30000)).devId);
        obu.unRegisterService();
    }

    @Test
    public void sdObuInterfaceReportsItsErrors() {
        SDObuInterface sd = SDObuInterface.getInstance();
        sd.initialize(RuntimeEnvironment.getApplication());
        // Closing first leaves the SDK without a link, whatever an earlier test did.
        sd.CloseDev();
        Map<String, Object> map = new HashMap<>();
        String[] data = new String[1];
        String[] sw = new String[1];

        // With no device advertised yet, an empty name gives 0x00010004, and calls that need a
        // link give 0x00010002 or, for ContDev, -1.
        assertEquals(0x00010004, sd.ContBle("", map));
        assertEquals(0x00010002, sd.SendApdu(1, "0084000008", data, sw));
        assertEquals("设备未连接", sd.getErrCode().getErrString());
        assertEquals(0x00010002, sd.GetActState());
        assertEquals(-1, sd.ContDev(map));

        mStandIn = record(NAME, OBU_ID);
        QianFangObuTest.advertise(mStandIn);
        // a name no OBU has, though another prefix of the SDK's list would let one through
        QianFangObuTest.advertise(record("GV_HCB_Q1", OBU_ID));
        // An advertised name that does not match in full gives 0x00010001.
        assertEquals(0x00010001, sd.ContBle("GV99999999", map));
        assertEquals(0, sd.ContBle(NAME, map));
        assertEquals(0, sd.ContDev(map));
        // With a link up, a null data array gives 0x00010004 and mode 0 gives 0x00010000. A select
        // of 3F00 in mode 1 puts the response and the status word into the first slots of data and
        // sw.
        assertEquals(0x00010004, sd.SendApdu(1, "0084000008", null, sw));
        assertEquals(0x00010000, sd.SendApdu(0, "0084000008", data, sw));
        assertEquals(0, sd.SendApdu(1, "00A40000023F00", data, sw));
        assertEquals("6F00", data[0]);
        assertEquals("9000", sw[0]);
        // A failing status word surfaces as 0x00010000, with the status carried in getErrCode's
        // text.
        assertEquals(0x00010000, sd.IntAuthObu("01234567", 4, "00000000"));
        assertEquals("操作失败(6988)", sd.getErrCode().getErrString());
        // Closed again so later tests start without a link.
        sd.CloseDev();
    }

    @After
    public void tearDown() {
        // the driver lets the link go on a thread of its own, which must be done before the next test connects
        if (mStandIn != null && mStandIn.isWatched()) {
            ObuFactory.create().disConnectDev();
            await(() -> !mStandIn.isWatched());
        }
    }
}
