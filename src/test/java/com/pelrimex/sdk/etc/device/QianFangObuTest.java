package com.pelrimex.sdk.etc.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.alvebex.bdqf.etc.obulib.OBUFrame;
import com.alvebex.bdqf.etc.obulib.TLV;
import com.pelrimex.sdk.etc.device.factory.ObuFactory;
import com.pelrimex.sdk.etc.obuactive.submit.ObuRun;
import com.pelrimex.stub.device.StandInObus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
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
 * 20241001QF01: connected on the connect screen (J7), flashing while the recorder runs (J8) and activated from the
 * result screen (J9); and the frame and TLV rules.
 */
public class QianFangObuTest extends ObuRun {

    private static final String NAME = "QF1A2B";
    private static final String OBU_ID = "4401030000000003";

    @Test
    public void connectsFlashesWhileRecordingAndIsActivatedThroughTheScreens() throws Exception {
        StandInObus.Obu obu = record(NAME, OBU_ID);
        advertise(obu);
        installAndActivate(obu, () -> !obu.isWatched());
        assertTamperUpReported(obu);
    }

    @Test
    public void aConnectTurnedAwayAsBusyLeavesTheRunningOneBusy() throws Exception {
        advertise(record(NAME, OBU_ID));
        ObuFactory.init(NAME);
        BaseObu obu = ObuFactory.create();
        obu.init(RuntimeEnvironment.getApplication());
        Recorder events = new Recorder();
        // no OBU of that name is about: the first connect scans for it until its 5 s are over
        obu.connectDev("QF9F9F", events);
        // As in the JuLi test, mProcessing is polled by reflection so the refused connects below
        // are sure to meet a running one.
        await(() -> ReflectionHelpers.<Boolean>getField(obu, "mProcessing"));
        obu.connectDev(NAME, events);
        assertEquals("设备正忙", ((Throwable) events.next(3000)).getMessage());
        // A second refusal shows the first did not clear the busy state.
        obu.connectDev(NAME, events);
        assertEquals("设备正忙", ((Throwable) events.next(3000)).getMessage());
        assertTrue(events.next(10000) instanceof Throwable);
    }

    @Test
    public void framesAndTlvFollowTheWireRules() {
        // the info read GetObuInfo sends: 80 L | 01 L select | 02 L read
        TLV request = new TLV();
        request.appendChildHex("00 a4 00 00 02 3F 00", false, false);
        request.appendChildHex("00B0810029", true, true);
        // The first child is 01 07 with 7 bytes and the second C2 05 with 5 bytes, so the body is
        // 2+7+2+5 = 16 bytes and the outer header is 80 10; the spaces in the first hex input are
        // accepted.
        assertEquals("80100107 00A40000023F00 C205 00B0810029".replace(" ", ""), request.toHexString());

        OBUFrame.RequestObuFrame a4 = new OBUFrame.RequestObuFrame((byte) 0xA4);
        a4.mDataType = 0;
        a4.mData = new byte[300];
        a4.mDataLength = 300;
        byte[] bytes = a4.toBytes();
        // 300 = 0x012C, written low byte first as 2C 01 after the type byte and mDataType 0, so
        // the frame is 4 + 300 = 304 bytes.
        assertArrayEquals(new byte[]{(byte) 0xA4, 0, 0x2C, 0x01}, Arrays.copyOf(bytes, 4));
        assertEquals(304, bytes.length);
        OBUFrame.RequestObuFrame a5 = new OBUFrame.RequestObuFrame((byte) 0xA5);
        a5.mData = new byte[]{(byte) 0xCA, 0x01, 0x03};
        a5.mDataLength = 3;
        // This A5 frame has a single length byte and no data-type byte: A5 03, then the 3 data
        // bytes.
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x03, (byte) 0xCA, 0x01, 0x03}, a5.toBytes());

        OBUFrame.ResponseObuFrame reply = new OBUFrame.ResponseObuFrame();
        // The FF reply carries its length, 02, in the third byte, followed by that many data
        // bytes.
        assertTrue(reply.parseBytes(new byte[]{(byte) 0xFF, 0x00, 0x02, 0x02, 0x00}));
        assertArrayEquals(new byte[]{0x02, 0x00}, reply.mData);
        // The B4 reply carries its length, 02, in the fourth byte, then one more byte, then the
        // data 12 34.
        assertTrue(reply.parseBytes(new byte[]{(byte) 0xB4, 0x00, 0x00, 0x02, 0x00, 0x12, 0x34}));
        assertArrayEquals(new byte[]{0x12, 0x34}, reply.mData);
        // A declared length of 3 with one byte following is rejected.
        assertFalse(reply.parseBytes(new byte[]{(byte) 0xB5, 0x00, 0x03, 0x01}));
        assertTrue(reply.parseBytes(new byte[]{(byte) 0xB5, 0x15, 0x00}));
        // makeError gives FF followed by the reply's three bytes B5 15 00.
        assertEquals(0xFFB51500, reply.makeError());
        // a payload of 128 bytes: length byte 0x80, in a B4 reply and a B6 one
        byte[] b4 = new byte[5 + 128];
        b4[0] = (byte) 0xB4;
        b4[3] = (byte) 0x80;
        // A Java byte 0x80 is -128 when signed; both frame kinds must read it as 128 data bytes.
        assertTrue(reply.parseBytes(b4));
        assertEquals(128, reply.mData.length);
        // Dropping the first byte and setting B6 gives B6 00 80 00 and then 128 data bytes, so a
        // B6 frame carries its length one byte earlier than a B4 frame.
        byte[] b6 = Arrays.copyOfRange(b4, 1, b4.length);
        b6[0] = (byte) 0xB6;
        assertTrue(reply.parseBytes(b6));
        assertEquals(128, reply.mData.length);

        // a reply TLV (long length form) parsed two levels deep, as SendApdu reads it
        TLV answer = new TLV();
        byte[] content = new byte[200];
        content[198] = (byte) 0x90;
        // 200 bytes exceed the 127 that a one-byte length can hold, so the child is written in the
        // long length form.
        answer.appendChild(content, false, false);
        TLV parsed = new TLV();
        // The child's content ends in 90 00, so isOK holds and response() is the first 198 bytes
        // without the status word.
        assertTrue(parsed.parse(answer.toBytes(), 2));
        assertEquals(1, parsed.getChildCount());
        assertTrue(parsed.getChild(0).isOK());
        assertEquals(198, parsed.getChild(0).response().length);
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
        // The record holds two advertising structures: length 2, type 0x01 flags with value 0x06,
        // then length name+1, type 0x09 complete local name, and the UTF-8 name.
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // The result is added to the shadow scanner with RSSI -55 and timestamp 0.
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -55, 0));
    }

    /**
     * The server to a connect: its auth-key lookup waits until released, and the connect stays in progress meanwhile.
     */
    static class HeldServer implements BaseObu.ObuNetService {
        /**
         * asked signals that a connect has reached the lookup; released lets it go on.
         */
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch released = new CountDownLatch(1);

        @Override
        public String getAuthKey(String devId) {
            asked.countDown();
            try {
                // Waits 30 s at most, so a test that never releases still ends.
                released.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
            // null is returned whether or not the wait was released.
            return null;
        }

        @Override
        public String getAuthApdu(String devId, String random) {
            return null;
        }
    }

    /**
     * Keeps what the device reports; next() runs the main looper while it waits, as the callbacks arrive there.
     */
    static class Recorder implements BaseObu.ObuCallBack {
        /**
         * An unbounded queue, so callbacks from any thread add without blocking and keep their
         * order of arrival.
         */
        private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();

        Object next(long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            Object event = null;
            while (event == null && System.currentTimeMillis() < end) {
                // Idling the main looper each round runs callbacks posted there; without it a
                // posted callback would never reach the queue while the test thread waits.
                shadowOf(Looper.getMainLooper()).idle();
                // Short 20 ms polls keep the looper serviced; a 3000 ms timeout gives about 150
                // rounds.
                event = mEvents.poll(20, TimeUnit.MILLISECONDS);
            }
            // On timeout the test fails here instead of returning null.
            assertNotNull("nothing reported", event);
            return event;
        }

        @Override
        public void onConnectSuccess(DeviceInfoBean deviceInfoBean) {
            mEvents.add(deviceInfoBean);
        }

        @Override
        public void onFlashLightFinished() {
            // Flash completion has no payload, so it is queued as the string "flash".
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
