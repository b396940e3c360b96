package com.pelrimex.sdk.etc.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.alvebex.bdqf.etc.obulib.OBUFrame;
import com.alvebex.bdqf.etc.obulib.TLV;
import com.pelrimex.sdk.common.exception.MyException;
import com.pelrimex.sdk.common.utils.NewDES;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.event.BleEvent;
import com.pelrimex.stub.device.StandInObus;
import com.pelrimex.stub.server.EtcServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QianFangObu, ShanDongImpl, VirtualReader and the frame/TLV code on a stand-in QianFang OBU holding the seed record
 * 4401030000000003.
 */
@RunWith(RobolectricTestRunner.class)
public class QianFangObuTest {

    private static final String NAME = "QF1A2B";
    private static final String OBU_ID = "4401030000000003";

    private StandInObus.Obu mStandIn;
    private BaseObu mObu;
    private String mKey;

    @Test
    public void connectsAuthenticatesFlashesActivatesAndReportsPlungerUp() throws Exception {
        DeviceInfoBean info = connect();
        assertEquals(OBU_ID, info.devId);
        assertEquals(1, info.devStatus);
        assertEquals(0, mObu.queryPlungerStatus());
        mObu.startTamperListener(null);

        Recorder events = new Recorder();
        mObu.setObuAuthKey(null, "00112233445566778899AABBCCDDEEFF");
        mObu.activateEx(OBU_ID, events);
        assertEquals("设备认证失败:133", ((Throwable) events.next(10000)).getMessage());

        mObu.setObuAuthKey(null, mKey);
        assertEquals(0, mObu.outCarFlashAsync(2, events));
        assertEquals("flash", events.next(5000));
        mObu.activateEx(OBU_ID, events);
        assertEquals(ObuStatusEnum.ACTIVATED, events.next(10000));
        assertTrue(mStandIn.esam.isActivated());

        mStandIn.setPlungerUp(true);
        assertEquals(2, EventBus.getDefault().getStickyEvent(BleEvent.class).status);
        assertEquals(-1, mObu.queryPlungerStatus());
    }

    @Test
    public void framesAndTlvFollowTheWireRules() {
        // the info read GetObuInfo sends: 80 L | 01 L select | 02 L read
        TLV request = new TLV();
        request.appendChildHex("00 a4 00 00 02 3F 00", false, false);
        request.appendChildHex("00B0810029", true, true);
        assertEquals("80100107 00A40000023F00 C205 00B0810029".replace(" ", ""), request.toHexString());

        OBUFrame.RequestObuFrame a4 = new OBUFrame.RequestObuFrame((byte) 0xA4);
        a4.mDataType = 0;
        a4.mData = new byte[300];
        a4.mDataLength = 300;
        byte[] bytes = a4.toBytes();
        assertArrayEquals(new byte[]{(byte) 0xA4, 0, 0x2C, 0x01}, Arrays.copyOf(bytes, 4));
        assertEquals(304, bytes.length);
        OBUFrame.RequestObuFrame a5 = new OBUFrame.RequestObuFrame((byte) 0xA5);
        a5.mData = new byte[]{(byte) 0xCA, 0x01, 0x03};
        a5.mDataLength = 3;
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x03, (byte) 0xCA, 0x01, 0x03}, a5.toBytes());

        OBUFrame.ResponseObuFrame reply = new OBUFrame.ResponseObuFrame();
        assertTrue(reply.parseBytes(new byte[]{(byte) 0xFF, 0x00, 0x02, 0x02, 0x00}));
        assertArrayEquals(new byte[]{0x02, 0x00}, reply.mData);
        assertTrue(reply.parseBytes(new byte[]{(byte) 0xB4, 0x00, 0x00, 0x02, 0x00, 0x12, 0x34}));
        assertArrayEquals(new byte[]{0x12, 0x34}, reply.mData);
        assertFalse(reply.parseBytes(new byte[]{(byte) 0xB5, 0x00, 0x03, 0x01}));
        assertTrue(reply.parseBytes(new byte[]{(byte) 0xB5, 0x15, 0x00}));
        assertEquals(0xFFB51500, reply.makeError());

        // a reply TLV (long length form) parsed two levels deep, as SendApdu reads it
        TLV answer = new TLV();
        byte[] content = new byte[200];
        content[198] = (byte) 0x90;
        answer.appendChild(content, false, false);
        TLV parsed = new TLV();
        assertTrue(parsed.parse(answer.toBytes(), 2));
        assertEquals(1, parsed.getChildCount());
        assertTrue(parsed.getChild(0).isOK());
        assertEquals(198, parsed.getChild(0).response().length);
    }

    @After
    public void tearDown() {
        if (mObu != null) {
            mObu.disConnectDev();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    private DeviceInfoBean connect() throws InterruptedException {
        EtcServer server = new EtcServer();
        mKey = server.getObuKey(OBU_ID);
        mStandIn = StandInObus.register(NAME, OBU_ID, server.getSerialNo(OBU_ID), mKey);
        advertise(mStandIn);

        ObuFactory.init(NAME);
        mObu = ObuFactory.create();
        assertTrue(mObu instanceof QianFangObu);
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
     * Puts the OBU's advertisement (flags, complete local name) among the LE scan's results.
     */
    static void advertise(StandInObus.Obu obu) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(obu.address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(obu.name);
        byte[] name = obu.name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -55, 0));
    }

    /**
     * Keeps what the device reports; next() runs the main looper while it waits, as the callbacks arrive there.
     */
    static class Recorder implements BaseObu.ObuCallBack {
        private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();

        Object next(long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            Object event = null;
            while (event == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                event = mEvents.poll(20, TimeUnit.MILLISECONDS);
            }
            assertNotNull("nothing reported", event);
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
