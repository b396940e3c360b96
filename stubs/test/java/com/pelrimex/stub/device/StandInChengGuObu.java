/*
 * Stand-in for a ChengGu BLE OBU (names starting "CG"; the app drives it through ChengGuObu and the vendor SDK classes
 * com.dratetia.blesdk.ObuBleHandler and com.dratetia.bleapi) in Robolectric runs.
 *
 * The device serves service FFE0: FFE1 is written, FFE4 notifies (the app writes no CCCD; the device notifies all the
 * same); or, when a run asks, the fallback service FEE7: FEC7 written, FEC8 notifying. Both ways a message travels in packets of
 *     5L | number hi | number lo | L bytes (at most 15) | BCC (XOR of all bytes before it)
 * one packet per write or notification, where the first packet's number is 0x8000 + the packet count and each later
 * packet's number is its 1-based position; all but the last carry 15 bytes. A bad packet loses its message.
 * Requests and replies:
 *     D6                        -> C6 version(2) battery(1) OBU id(8) serial(4) act state(1)
 *     D2 02 00                  -> C2 02 s                   (s 00 plunger up, 01 pressed)
 *     D8 10 rnd(16) 04 mac(4)   -> C8 r                      (r 01 when the MAC is right, else 00)
 *     A4 01 LL APDU             -> B4 00 01 LL data+SW
 *     D4 t n                    -> C4 00                     (once the n flashes are over)
 *     D9 s                      -> C9 01                     (sets the act state)
 * and when the plunger is pressed (lifted) the device sends C0 00 (C0 01) by itself. Right after the connection the
 * app sends D6 on its own; every later request comes from a caller of ObuBleHandler that parks in its lock() (a bare
 * wait()) once the request is handed on, so the device answers those only when that caller waits, as a device's
 * radio latency lets it in a phone. The OBU's id, key, ESAM, plunger and act state are those of its StandInObus
 * record.
 */
package com.pelrimex.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInChengGuObu extends StandInBleObu {

    private static final UUID OBU_SERVICE = uuid16("ffe0");
    private static final UUID OBU_WRITE = uuid16("ffe1");
    private static final UUID OBU_NOTIFY = uuid16("ffe4");
    private static final UUID[] FALLBACK = {uuid16("fee7"), uuid16("fec7"), uuid16("fec8")};

    private static final int PACKET_HEAD = 0x50;
    private static final int PACKET_DATA_MAX = 15;
    private static final long FLASH_MS = 300;
    private static final long CALLER_WAIT_MS = 2000;
    private static final byte[] VERSION = {0x01, 0x23};
    private static final byte BATTERY = 90;

    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    // reassembly, touched on the radio thread only
    private final ByteArrayOutputStream mRequest = new ByteArrayOutputStream();
    private int mPacketsExpected;
    private int mPacketsReceived;
    private boolean mOpened;
    private volatile boolean mFallback;

    /**
     * @param obu the OBU's record (its name is the one typed in the app, starting with "CG")
     */
    public StandInChengGuObu(StandInObus.Obu obu) {
        super(obu);
    }

    /**
     * From the next connection on, the device serves the fallback service FEE7 (FEC7 written, FEC8 notifying)
     * instead of FFE0.
     */
    public void setFallbackService(boolean fallback) {
        mFallback = fallback;
    }

    /**
     * Sends one packet as it is (e.g. a control frame), as a notification.
     */
    public void sendPacket(byte[] packet) {
        radio(() -> notifyValue(mNotifyCharacteristic, packet), 0);
    }

    @Override
    protected List<BluetoothGattService> createServices() {
        BluetoothGattService service = new BluetoothGattService(mFallback ? FALLBACK[0] : OBU_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mWriteCharacteristic = new BluetoothGattCharacteristic(mFallback ? FALLBACK[1] : OBU_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        mNotifyCharacteristic = new BluetoothGattCharacteristic(mFallback ? FALLBACK[2] : OBU_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(mWriteCharacteristic);
        service.addCharacteristic(mNotifyCharacteristic);
        return Collections.singletonList(service);
    }

    @Override
    protected void onConnected() {
        mPacketsExpected = 0;
        mOpened = false;
        mObu.setPlungerListener(up -> radio(() -> send(new byte[]{(byte) 0xC0, (byte) (up ? 0x01 : 0x00)}), 0));
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] packet) {
        if (characteristic != mWriteCharacteristic) {
            return;
        }
        int length = packet.length - 4;
        if (length < 1 || (packet[0] & 0xF0) != PACKET_HEAD || (packet[0] & 0x0F) != length
                || bcc(packet, 0, packet.length - 1) != packet[packet.length - 1]) {
            mPacketsExpected = 0;
            return;
        }
        int number = ((packet[1] & 0x7F) << 8) | (packet[2] & 0xFF);
        if ((packet[1] & 0x80) != 0) {
            mRequest.reset();
            mPacketsExpected = number;
            mPacketsReceived = 0;
        } else if (mPacketsExpected == 0 || number != mPacketsReceived + 1) {
            mPacketsExpected = 0;
            return;
        }
        mRequest.write(packet, 3, length);
        mPacketsReceived++;
        if (mPacketsReceived == mPacketsExpected) {
            mPacketsExpected = 0;
            answer(mRequest.toByteArray());
        }
    }

    private void answer(byte[] request) {
        switch (request[0] & 0xFF) {
            case 0xD6:
                ByteArrayOutputStream info = new ByteArrayOutputStream();
                info.write(0xC6);
                info.write(VERSION, 0, VERSION.length);
                info.write(BATTERY);
                byte[] obuId = fromHex(mObu.obuId);
                info.write(obuId, 0, obuId.length);
                byte[] serial = fromHex(mObu.serial.substring(0, 8));
                info.write(serial, 0, serial.length);
                info.write(mObu.getActState());
                if (mOpened) {
                    reply(info.toByteArray());
                } else {
                    // the app's own opening query, which nobody waits for
                    mOpened = true;
                    send(info.toByteArray());
                }
                break;
            case 0xD2:
                if (request[1] == 0x02) {
                    reply(new byte[]{(byte) 0xC2, 0x02, (byte) (mObu.isPlungerUp() ? 0 : 1)});
                }
                break;
            case 0xD8:
                int n = request[1] & 0xFF;
                String rnd = toHex(request, 2, n);
                String mac = toHex(request, 3 + n, request[2 + n] & 0xFF);
                reply(new byte[]{(byte) 0xC8, (byte) (mObu.esam.internalAuth(rnd, mac) ? 1 : 0)});
                break;
            case 0xA4:
                byte[] response = fromHex(mObu.esam.apdu(toHex(request, 3, request[2] & 0xFF)));
                byte[] message = new byte[4 + response.length];
                message[0] = (byte) 0xB4;
                message[2] = request[1];
                message[3] = (byte) response.length;
                System.arraycopy(response, 0, message, 4, response.length);
                reply(message);
                break;
            case 0xD4:
                int flashes = request[2] & 0xFF;
                radio(() -> reply(new byte[]{(byte) 0xC4, 0x00}), flashes * FLASH_MS);
                break;
            case 0xD9:
                mObu.setActState(request[1] != 0);
                reply(new byte[]{(byte) 0xC9, 0x01});
                break;
            default:
                break;
        }
    }

    /**
     * Answers a caller's request once the caller waits for it (at most CALLER_WAIT_MS later).
     */
    private void reply(byte[] message) {
        long end = System.currentTimeMillis() + CALLER_WAIT_MS;
        while (!callerWaits() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        send(message);
    }

    private static boolean callerWaits() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() != Thread.State.WAITING) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if ("com.dratetia.blesdk.ObuBleHandler".equals(frame.getClassName())
                        && "lock".equals(frame.getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a message as notifications of FFE4, one packet each (radio thread only).
     */
    private void send(byte[] message) {
        int count = (message.length + PACKET_DATA_MAX - 1) / PACKET_DATA_MAX;
        for (int i = 0; i < count; i++) {
            int offset = i * PACKET_DATA_MAX;
            int length = Math.min(PACKET_DATA_MAX, message.length - offset);
            int number = i == 0 ? 0x8000 + count : i + 1;
            byte[] packet = new byte[length + 4];
            packet[0] = (byte) (PACKET_HEAD | length);
            packet[1] = (byte) (number >> 8);
            packet[2] = (byte) number;
            System.arraycopy(message, offset, packet, 3, length);
            packet[packet.length - 1] = (byte) (bcc(packet, 0, packet.length - 1) ^ (i == 0 ? corruption() : 0));
            notifyValue(mNotifyCharacteristic, packet);
        }
    }
}
