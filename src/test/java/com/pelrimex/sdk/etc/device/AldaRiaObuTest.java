package com.pelrimex.sdk.etc.device;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.common.utils.NewDES;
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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import aldaria.etc.obu.service.wjOBU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AldaRiaObu and the Wanji SDK classes on a stand-in Wanji OBU holding the seed record 4401020000000002.
 */
@RunWith(RobolectricTestRunner.class)
public class AldaRiaObuTest {

    private static final String NAME = "WJ24100101";
    private static final String OBU_ID = "4401020000000002";

    private StandInWanjiObu mWanji;
    private BaseObu mObu;
    private String mKey;

    @Test
    public void connectsChecksPlungerAuthenticatesAndActivates() throws Exception {
        DeviceInfoBean info = connect();
        assertEquals(OBU_ID, info.devId);
        assertEquals("20241001", info.devSn);
        assertEquals(1, info.devStatus);
        assertEquals(ObuStatusEnum.TAMPER_DOWN.ordinal(), mObu.queryPlungerStatus());

        // internal auth: a wrong key is refused, obu_key passes (then the light flashes)
        mObu.setObuAuthKey(null, "00112233445566778899AABBCCDDEEFF");
        assertEquals(-2, mObu.outCarFlashSync(3));
        mObu.setObuAuthKey(null, mKey);
        assertEquals(0, mObu.outCarFlashSync(3));

        Recorder activation = new Recorder();
        mObu.activateEx(OBU_ID, activation);
        assertEquals(ObuStatusEnum.ACTIVATED, activation.next(20000));
        assertTrue(mWanji.getObu().esam.isActivated());
    }

    @Test
    public void dropsBadBccTimesOutAndReportsTamperUp() throws Exception {
        connect();
        ReflectionHelpers.setStaticField(wjOBU.class, "mTimeOut", 1500L);

        mWanji.corruptNextReply();
        assertEquals(-2, wjOBU.getInstance().GetActState());
        assertEquals(1, wjOBU.getInstance().GetActState());

        mWanji.setMuted(true);
        assertEquals(-2, wjOBU.getInstance().GetActState());
        mWanji.setMuted(false);

        Recorder tamper = new Recorder();
        mObu.startTamperListener(tamper);
        // the listener's thread sets up its wait first
        Thread.sleep(300);
        mWanji.getObu().setPlungerUp(true);
        assertEquals(ObuStatusEnum.TAMPER_UP, tamper.next(5000));
        assertEquals(ObuStatusEnum.TAMPER_UP.ordinal(), mObu.queryPlungerStatus());
        // the anti-removal flag is cleared with it
        DeviceInfoBean info = new DeviceInfoBean();
        assertEquals(0, mObu.queryObuInfo(info));
        assertEquals(0, info.devStatus);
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

    private DeviceInfoBean connect() throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EtcServer server = new EtcServer();
        mKey = server.getObuKey(OBU_ID);
        mWanji = new StandInWanjiObu(StandInObus.register(NAME, OBU_ID, server.getSerialNo(OBU_ID), mKey));
        mWanji.powerOn();

        ObuFactory.init(NAME);
        mObu = ObuFactory.create();
        assertTrue(mObu instanceof AldaRiaObu);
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
        Recorder connection = new Recorder();
        assertEquals(0, mObu.connectDev(NAME, connection));
        Object result = connection.next(30000);
        assertTrue(String.valueOf(result), result instanceof DeviceInfoBean);
        return (DeviceInfoBean) result;
    }

    /**
     * Keeps what the device reports; next() runs the main looper while it waits, as the callbacks arrive there.
     */
    private static class Recorder implements BaseObu.ObuCallBack {
        private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();

        Object next(long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            Object event = null;
            while (event == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                event = mEvents.poll(20, TimeUnit.MILLISECONDS);
            }
            return event;
        }

        @Override
        public void onConnectSuccess(DeviceInfoBean deviceInfoBean) {
            mEvents.add(deviceInfoBean);
        }

        @Override
        public void onFlashLightFinished() {
            mEvents.add("flash");
        }

        @Override
        public void onObuStatus(ObuStatusEnum obuStatus) {
            mEvents.add(obuStatus);
        }

        @Override
        public void onError(Throwable e) {
            mEvents.add(e);
        }
    }
}
