package com.pelrimex.sdk.etc.device;

import com.android.recharge.sd.SDObuInterface;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.common.utils.NewDES;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.stub.device.StandInObus;
import com.pelrimex.stub.server.EtcServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * LannovioObu, SDObuInterface and the Lannovio SDK replacement on a stand-in Lannovio OBU holding the seed record
 * 4401010000000001.
 */
@RunWith(RobolectricTestRunner.class)
public class LannovioObuTest {

    private static final String NAME = "GV24100101";
    private static final String OBU_ID = "4401010000000001";

    private StandInObus.Obu mStandIn;
    private BaseObu mObu;
    private String mKey;

    @Test
    public void connectsAuthenticatesFlashesActivatesAndWatchesThePlunger() throws Exception {
        DeviceInfoBean info = connect();
        assertEquals(OBU_ID, info.devId);
        assertEquals(mStandIn.serial, info.devSn);
        assertEquals(1, info.devStatus);
        assertEquals(ObuStatusEnum.TAMPER_DOWN.ordinal(), mObu.queryPlungerStatus());

        QianFangObuTest.Recorder events = new QianFangObuTest.Recorder();
        mObu.setObuAuthKey(null, "00112233445566778899AABBCCDDEEFF");
        mObu.activateEx(OBU_ID, events);
        assertEquals("设备认证失败:" + 0x00010000, ((Throwable) events.next(10000)).getMessage());

        mObu.setObuAuthKey(null, mKey);
        assertEquals(0, mObu.outCarFlashSync(1));
        mObu.activateEx(OBU_ID, events);
        assertEquals(ObuStatusEnum.ACTIVATED, events.next(10000));
        assertTrue(mStandIn.esam.isActivated());

        mObu.startTamperListener(events);
        mStandIn.setPlungerUp(true);
        assertEquals(ObuStatusEnum.TAMPER_UP, events.next(5000));
        assertEquals(ObuStatusEnum.TAMPER_UP.ordinal(), mObu.queryPlungerStatus());
    }

    @Test
    public void sdObuInterfaceReportsItsErrors() {
        SDObuInterface sd = SDObuInterface.getInstance();
        sd.initialize(RuntimeEnvironment.getApplication());
        sd.CloseDev();
        Map<String, Object> map = new HashMap<>();
        String[] data = new String[1];
        String[] sw = new String[1];

        assertEquals(0x00010004, sd.ContBle("", map));
        assertEquals(0x00010002, sd.SendApdu(1, "0084000008", data, sw));
        assertEquals("设备未连接", sd.getErrCode().getErrString());
        assertEquals(0x00010002, sd.GetActState());
        assertEquals(-1, sd.ContDev(map));

        mStandIn = StandInObus.register(NAME, OBU_ID, "20241001GV01", "E7C311136944788CB2EC5CB2B77DFD9A");
        QianFangObuTest.advertise(mStandIn);
        assertEquals(0x00010001, sd.ContBle("GV99999999", map));
        assertEquals(0, sd.ContBle(NAME, map));
        assertEquals(0, sd.ContDev(map));
        assertEquals(0x00010004, sd.SendApdu(1, "0084000008", null, sw));
        assertEquals(0x00010000, sd.SendApdu(0, "0084000008", data, sw));
        assertEquals(0, sd.SendApdu(1, "00A40000023F00", data, sw));
        assertEquals("6F00", data[0]);
        assertEquals("9000", sw[0]);
        assertEquals(0x00010000, sd.IntAuthObu("01234567", 4, "00000000"));
        assertEquals("操作失败(6988)", sd.getErrCode().getErrString());
        sd.CloseDev();
    }

    @After
    public void tearDown() {
        if (mObu != null) {
            mObu.disConnectDev();
        }
    }

    private DeviceInfoBean connect() throws InterruptedException {
        EtcServer server = new EtcServer();
        mKey = server.getObuKey(OBU_ID);
        mStandIn = StandInObus.register(NAME, OBU_ID, server.getSerialNo(OBU_ID), mKey);
        QianFangObuTest.advertise(mStandIn);

        ObuFactory.init(NAME);
        mObu = ObuFactory.create();
        assertTrue(mObu instanceof LannovioObu);
        mObu.init(RuntimeEnvironment.getApplication());
        mObu.registerService(new BaseObu.ObuNetService() {
            @Override
            public String getAuthKey(String devId) {
                return mKey;
            }

            @Override
            public String getAuthApdu(String devId, String random) throws MyException {
                // what obu/activate/exec answers
                try {
                    return EtcServer.ACTIVATION_COMMAND
                            + NewDES.PBOC_3DES_MAC(random + EtcServer.ACTIVATION_COMMAND, mKey);
                } catch (Exception e) {
                    throw new MyException(e.getMessage());
                }
            }
        });
        QianFangObuTest.Recorder connection = new QianFangObuTest.Recorder();
        assertEquals(0, mObu.connectDev(NAME, connection));
        Object result = connection.next(30000);
        assertTrue(String.valueOf(result), result instanceof DeviceInfoBean);
        return (DeviceInfoBean) result;
    }
}
