/*
 * Stand-in for a Wanji BLE OBU (names starting "WJ"; the app drives it through AldaRiaObu and the vendor SDK classes
 * aldaria.etc.obu.service.wjOBU / bleService) in Robolectric runs.
 *
 * The device serves its OBU service third (after Generic Access and Generic Attribute): characteristic [0] notifies
 * (with a CCCD), characteristic [1] is written. Both ways a frame travels in packets of
 *     50 | number hi | number lo | length | up to 15 bytes | BCC (XOR of all bytes before it)
 * where the first packet's number is 0x8000 + the packet count and each later packet's number is its 1-based index.
 * Requests and replies (lengths little-endian):
 *     81 01 00 CC                  -> 91 00 11 00 CC version(2) battery(1) obu id(8) serial(4) act state(1)
 *     81 01 00 C6                  -> 91 00 02 00 C6 state (00 plunger up, 01 pressed)
 *     84 LL LL C5 n rnd mac(4)     -> 94 00 01 00 C5 (error code 01 when the MAC is wrong)
 *     82 tt LL LL count {LL APDU}  -> 92 00 tt LL LL count {n data SW}
 *     87 02 00 Cx n                -> 97 00 01 00 Cx (light)
 *     81 02 00 C7 s                -> 91 00 02 00 C7 s (act state set)
 * and when the plunger is lifted the device sends 91 00 02 00 C6 02 by itself. The act state is the anti-removal
 * flag: set until the plunger goes up, set again by the C7 request or by the ESAM's activation write. The OBU's id,
 * serial (its first 8 digits are the device's 4-byte serial), key, ESAM, plunger and act state are those of its
 * StandInObus record.
 */
package com.pelrimex.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Bytes written to the write characteristic are cut into packets in onWrite, which keeps an
 * unfinished tail only when it starts with 0x50. takePacket checks each packet's head, BCC and
 * number, and collects payloads until it reaches the count carried by the first packet. A wrong
 * packet or an out-of-order number drops the whole request. answer then picks a reply by request
 * type and command. send splits that reply into packets of up to 15 bytes, notified on the notify
 * characteristic, with the first packet's BCC XORed with corruption().
 */
public class StandInWanjiObu extends StandInBleObu {

    private static final UUID GENERIC_ACCESS = uuid16("1800");
    private static final UUID DEVICE_NAME = uuid16("2a00");
    private static final UUID GENERIC_ATTRIBUTE = uuid16("1801");
    private static final UUID SERVICE_CHANGED = uuid16("2a05");
    private static final UUID OBU_SERVICE = uuid16("fee7");
    private static final UUID OBU_NOTIFY = uuid16("fec8");
    private static final UUID OBU_WRITE = uuid16("fec7");

    private static final int PACKET_HEAD = 0x50;
    private static final int PACKET_DATA_MAX = 15;
    private static final byte[] VERSION = {0x01, 0x23};
    private static final byte BATTERY_NORMAL = 0x01;
    private static final String ACTIVATION_WRITE = "04D6811B";

    private final byte[] mObuId;
    private final byte[] mSerial;

    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private BluetoothGattCharacteristic mWriteCharacteristic;

    // reassembly, touched on the radio thread only
    private final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mRequest = new ByteArrayOutputStream();
    private int mPacketsExpected;
    private int mPacketsReceived;

    /**
     * @param obu the OBU's record (its name is the one typed in the app, starting with "WJ"; its serial the label's
     *            serial number, the server's serial_no)
     */
    public StandInWanjiObu(StandInObus.Obu obu) {
        super(obu);
        mObuId = fromHex(obu.obuId);
        mSerial = fromHex(obu.serial.substring(0, 8));
    }

    @Override
    protected List<BluetoothGattService> createServices() {
        BluetoothGattService access = new BluetoothGattService(GENERIC_ACCESS,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        access.addCharacteristic(new BluetoothGattCharacteristic(DEVICE_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));

        BluetoothGattService attribute = new BluetoothGattService(GENERIC_ATTRIBUTE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        attribute.addCharacteristic(new BluetoothGattCharacteristic(SERVICE_CHANGED,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0));

        BluetoothGattService obu = new BluetoothGattService(OBU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mNotifyCharacteristic = withCccd(OBU_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        mWriteCharacteristic = new BluetoothGattCharacteristic(OBU_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        obu.addCharacteristic(mNotifyCharacteristic);
        obu.addCharacteristic(mWriteCharacteristic);

        return Arrays.asList(access, attribute, obu);
    }

    @Override
    protected void onConnected() {
        mIncoming.reset();
        mRequest.reset();
        mPacketsExpected = 0;
        mObu.setPlungerListener(up -> {
            if (up) {
                radio(() -> send(new byte[]{(byte) 0x91, 0x00, 0x02, 0x00, (byte) 0xC6, 0x02}), 0);
            }
        });
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic != mWriteCharacteristic) {
            return;
        }
        mIncoming.write(value, 0, value.length);
        byte[] bytes = mIncoming.toByteArray();
        int at = 0;
        while (bytes.length - at >= 4 && bytes.length - at >= (bytes[at + 3] & 0xFF) + 5) {
            int size = (bytes[at + 3] & 0xFF) + 5;
            takePacket(Arrays.copyOfRange(bytes, at, at + size));
            at += size;
        }
        mIncoming.reset();
        if (at < bytes.length && (bytes[at] & 0xFF) == PACKET_HEAD) {
            mIncoming.write(bytes, at, bytes.length - at);
        }
    }

    private void takePacket(byte[] packet) {
        if ((packet[0] & 0xFF) != PACKET_HEAD || bcc(packet, 0, packet.length - 1) != packet[packet.length - 1]) {
            // a bad packet loses the whole request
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
        mRequest.write(packet, 4, packet[3] & 0xFF);
        mPacketsReceived++;
        if (mPacketsReceived == mPacketsExpected) {
            mPacketsExpected = 0;
            answer(mRequest.toByteArray());
        }
    }

    private void answer(byte[] request) {
        int type = request[0] & 0xFF;
        if (type == 0x82) {
            answerApdus(request[1], Arrays.copyOfRange(request, 4, 4 + length(request, 2)));
            return;
        }
        byte[] content = Arrays.copyOfRange(request, 3, 3 + length(request, 1));
        int command = content[0] & 0xFF;
        if (type == 0x81 && command == 0xCC) {
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            info.write(0xCC);
            info.write(VERSION, 0, VERSION.length);
            info.write(BATTERY_NORMAL);
            info.write(mObuId, 0, mObuId.length);
            info.write(mSerial, 0, mSerial.length);
            info.write(mObu.getActState());
            send(frame(0x91, 0, info.toByteArray()));
        } else if (type == 0x81 && command == 0xC6) {
            send(frame(0x91, 0, new byte[]{(byte) 0xC6, (byte) (mObu.isPlungerUp() ? 0 : 1)}));
        } else if (type == 0x81 && command == 0xC7) {
            mObu.setActState(content[1] == 0x01);
            send(frame(0x91, 0, new byte[]{(byte) 0xC7, content[1]}));
        } else if (type == 0x84 && command == 0xC5) {
            int n = content[1] & 0xFF;
            String rnd = toHex(content, 2, n - 4);
            String mac = toHex(content, 2 + n - 4, 4);
            send(frame(0x94, mObu.esam.internalAuth(rnd, mac) ? 0 : 1, new byte[]{(byte) 0xC5}));
        } else if (type == 0x87) {
            send(frame(0x97, 0, new byte[]{content[0]}));
        }
    }

    /**
     * content: count, then count times (length, APDU); the reply carries count, then count times (length, data + SW).
     */
    private void answerApdus(byte dataType, byte[] content) {
        ByteArrayOutputStream responses = new ByteArrayOutputStream();
        int count = content[0] & 0xFF;
        responses.write(count);
        int at = 1;
        for (int i = 0; i < count; i++) {
            int length = content[at] & 0xFF;
            String apdu = toHex(content, at + 1, length);
            String response = mObu.esam.apdu(apdu);
            if (apdu.startsWith(ACTIVATION_WRITE) && EsamCore.SW_OK.equals(response)) {
                mObu.setActState(true);
            }
            byte[] bytes = fromHex(response);
            responses.write(bytes.length);
            responses.write(bytes, 0, bytes.length);
            at += 1 + length;
        }
        byte[] data = responses.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x92);
        frame.write(0);
        frame.write(dataType);
        frame.write(data.length & 0xFF);
        frame.write(data.length >> 8);
        frame.write(data, 0, data.length);
        send(frame.toByteArray());
    }

    private static byte[] frame(int type, int errorCode, byte[] content) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(type);
        frame.write(errorCode);
        frame.write(content.length & 0xFF);
        frame.write(content.length >> 8);
        frame.write(content, 0, content.length);
        return frame.toByteArray();
    }

    /**
     * Sends a frame as notifications of characteristic [0], one packet each (radio thread only).
     */
    private void send(byte[] frame) {
        int count = (frame.length + PACKET_DATA_MAX - 1) / PACKET_DATA_MAX;
        for (int i = 0; i < count; i++) {
            int offset = i * PACKET_DATA_MAX;
            int length = Math.min(PACKET_DATA_MAX, frame.length - offset);
            int number = i == 0 ? 0x8000 + count : i + 1;
            byte[] packet = new byte[length + 5];
            packet[0] = PACKET_HEAD;
            packet[1] = (byte) (number >> 8);
            packet[2] = (byte) number;
            packet[3] = (byte) length;
            System.arraycopy(frame, offset, packet, 4, length);
            packet[packet.length - 1] = (byte) (bcc(packet, 0, packet.length - 1) ^ (i == 0 ? corruption() : 0));
            notifyValue(mNotifyCharacteristic, packet);
        }
    }
}
