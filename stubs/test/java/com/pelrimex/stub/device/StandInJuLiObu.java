/*
 * Stand-in for a JuLi BLE OBU (names starting "JL"; the app drives it through JuLiObu, etc.obu.service.OBUManager and
 * the com.elterio classes) in Robolectric runs.
 *
 * The device serves two services: FEE7 (FEC7 written, FEC8 indicates) carrying WeChat AirSync packets
 *     FE 01 | length (2, whole packet) | command (2) | sequence (2) | body
 * and FF00 (FF01 written, FF02 indicates) for the heartbeat. Both indicating characteristics have a CCCD. The packets
 * travel in chunks of at most 20 bytes.
 *
 * Once the app enables the FEC8 indications the device sends its auth request 2711 (its Bluetooth address in the last
 * six bytes); the app answers 4E21, the device sends its init request 2713, the app answers 4E23 and the session is
 * open. The app's data then comes as 7531 packets, body 0A 00 12 LL frame 18 00, and the device answers with 2712
 * pushes, body 0A 00 12 LL frame 18 90 4E. A frame is
 *     24 | frame count | frame total | length | DATA | BCC (XOR of count, total, length and DATA)
 * and DATA is the command, the app's sequence byte Fn and the parameters; ESAM commands (A1, A0) and their answers
 * (1A, 0A) end in a CRC8 of the rest of DATA (HexUtil.CalCrc8 with polynomial 0xFF). Requests and answers:
 *     AA Fn                        -> BA 00 Fn LL serial (ASCII)
 *     A6 Fn                        -> 6A 00 Fn LL | LL version | LL OBU id (ASCII) | LL address | battery | act state
 *     A5 Fn 01 LL 08 rnd(8) mac(4) -> 5A 00 Fn 01 01 result (00 passed, 01 failed)
 *     A1 Fn 02 CRC                 -> 1A 00 Fn 00 CRC (ESAM reset)
 *     A0 Fn 02 LL APDU CRC         -> 0A 00 Fn LL data+SW CRC
 *     A7 Fn 02 n                   -> 7A 00 Fn 00 once the light has flashed n times
 *     A9 Fn s                      -> 9A 00 Fn s (act state set)
 * and an unknown command or a bad CRC gets status 01. Every FF01 write (the app's heartbeat) is answered on FF02 while
 * the plunger is down; once the plunger is lifted the heartbeat goes unanswered, which the app takes as tamper-up.
 * The ESAM behind A5 / A0 is the OBU's EsamCore (StandInObus).
 */
package com.pelrimex.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.util.HexUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandInJuLiObu extends StandInBleObu {

    private static final UUID AIRSYNC_SERVICE = uuid16("fee7");
    private static final UUID AIRSYNC_WRITE = uuid16("fec7");
    private static final UUID AIRSYNC_INDICATE = uuid16("fec8");
    private static final UUID HEARTBEAT_SERVICE = uuid16("ff00");
    private static final UUID HEARTBEAT_WRITE = uuid16("ff01");
    private static final UUID HEARTBEAT_INDICATE = uuid16("ff02");

    private static final int CMD_AUTH = 0x2711;
    private static final int CMD_PUSH = 0x2712;
    private static final int CMD_INIT = 0x2713;
    private static final int CMD_AUTH_RESPONSE = 0x4E21;
    private static final int CMD_INIT_RESPONSE = 0x4E23;
    private static final int CMD_SEND_DATA = 0x7531;
    private static final int CHUNK = 20;
    private static final int CRC_POLY = 0xFF;
    private static final int STATUS_ERROR = 0x01;
    private static final long FLASH_MS = 300;
    private static final String VERSION = "V1.2";
    private static final int BATTERY = 0x5A;

    private final SecureRandom mRandom = new SecureRandom();

    private BluetoothGattCharacteristic mAirSyncIndicate;
    private BluetoothGattCharacteristic mAirSyncWrite;
    private BluetoothGattCharacteristic mHeartbeatIndicate;
    private BluetoothGattCharacteristic mHeartbeatWrite;
    private volatile boolean mCorruptNextCrc;
    private volatile boolean mCorruptNextSequence;
    private volatile boolean mTruncateNextInfo;

    // touched on the radio thread only
    private boolean mSessionOpen;
    private int mSequence;
    private final ByteArrayOutputStream mPacket = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mData = new ByteArrayOutputStream();

    /**
     * @param obu the registered OBU (its name starts with "JL"): address, OBU id, serial, ESAM, plunger, act state
     */
    public StandInJuLiObu(StandInObus.Obu obu) {
        super(obu);
    }

    /**
     * The next ESAM answer (1A / 0A) goes out with a wrong CRC8 (and a BCC that matches it).
     */
    public void corruptNextCrc() {
        mCorruptNextCrc = true;
    }

    /**
     * The next reply echoes a wrong sequence byte (its CRC8 and BCC match it).
     */
    public void corruptNextSequence() {
        mCorruptNextSequence = true;
    }

    /**
     * The next 6A answer carries only the first two bytes of its info (the version length and one byte).
     */
    public void truncateNextInfo() {
        mTruncateNextInfo = true;
    }

    @Override
    protected List<BluetoothGattService> createServices() {
        BluetoothGattService airSync = new BluetoothGattService(AIRSYNC_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mAirSyncWrite = new BluetoothGattCharacteristic(AIRSYNC_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        mAirSyncIndicate = withCccd(AIRSYNC_INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        airSync.addCharacteristic(mAirSyncWrite);
        airSync.addCharacteristic(mAirSyncIndicate);

        BluetoothGattService heartbeat = new BluetoothGattService(HEARTBEAT_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mHeartbeatWrite = new BluetoothGattCharacteristic(HEARTBEAT_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        mHeartbeatIndicate = withCccd(HEARTBEAT_INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        heartbeat.addCharacteristic(mHeartbeatWrite);
        heartbeat.addCharacteristic(mHeartbeatIndicate);
        return Arrays.asList(airSync, heartbeat);
    }

    @Override
    protected void onConnected() {
        mSessionOpen = false;
        mPacket.reset();
        mData.reset();
    }

    @Override
    protected void onDescriptorWritten(BluetoothGattDescriptor descriptor, byte[] value) {
        if (descriptor.getCharacteristic() == mAirSyncIndicate && isSubscribed(mAirSyncIndicate) && !mSessionOpen) {
            // auth request: base request, proto version, auth proto, auth method, then its address
            send(CMD_AUTH, "0A0018848004200128023A06" + mObu.address.replace(":", ""));
        }
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!isConnected()) {
            return;
        }
        if (characteristic == mHeartbeatWrite) {
            if (!mObu.isPlungerUp()) {
                notifyValue(mHeartbeatIndicate, value);
            }
            return;
        }
        if (characteristic != mAirSyncWrite) {
            return;
        }
        if (mPacket.size() == 0 && (value.length < 4 || (value[0] & 0xFF) != 0xFE || value[1] != 0x01)) {
            return;
        }
        mPacket.write(value, 0, value.length);
        byte[] bytes = mPacket.toByteArray();
        int length = ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
        if (bytes.length >= length) {
            mPacket.reset();
            takePacket(Arrays.copyOf(bytes, length));
        }
    }

    private void takePacket(byte[] packet) {
        int command = ((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF);
        if (command == CMD_AUTH_RESPONSE) {
            // init request: base request, challenge
            byte[] challenge = new byte[4];
            mRandom.nextBytes(challenge);
            send(CMD_INIT, "0A001A04" + toHex(challenge, 0, 4));
        } else if (command == CMD_INIT_RESPONSE) {
            mSessionOpen = true;
        } else if (command == CMD_SEND_DATA && mSessionOpen && packet.length > 12) {
            takeFrame(Arrays.copyOfRange(packet, 12, 12 + (packet[11] & 0xFF)));
        }
    }

    /**
     * 24 | count | total | length | DATA | BCC; a frame with a wrong BCC is dropped.
     */
    private void takeFrame(byte[] frame) {
        int length = frame[3] & 0xFF;
        if ((frame[0] & 0xFF) != 0x24 || bcc(frame, 1, 4 + length) != frame[4 + length]) {
            mData.reset();
            return;
        }
        if (frame[1] == 0) {
            mData.reset();
        }
        mData.write(frame, 4, length);
        if ((frame[1] & 0xFF) == (frame[2] & 0xFF) - 1) {
            byte[] data = mData.toByteArray();
            mData.reset();
            answer(data);
        }
    }

    private void answer(byte[] data) {
        int command = data[0] & 0xFF;
        byte sequence = data[1];
        String hex = toHex(data, 0, data.length);
        if ((command == 0xA0 || command == 0xA1)
                && HexUtil.CalCrc8(CRC_POLY, hex.substring(0, hex.length() - 2)) != (data[data.length - 1] & 0xFF)) {
            reply(command, STATUS_ERROR, sequence, "");
            return;
        }
        switch (command) {
            case 0xAA:
                reply(command, 0, sequence, lengthPrefixed(ascii(mObu.serial)));
                break;
            case 0xA6: {
                String info = lengthPrefixed(ascii(VERSION)) + lengthPrefixed(ascii(mObu.obuId))
                        + lengthPrefixed(mObu.address.replace(":", "")) + String.format("%02X%02X", BATTERY,
                        mObu.getActState());
                if (mTruncateNextInfo) {
                    mTruncateNextInfo = false;
                    info = info.substring(0, 4);
                }
                reply(command, 0, sequence, lengthPrefixed(info));
                break;
            }
            case 0xA5: {
                // 01 | n | 08 | random (8) | mac (4)
                int n = data[3] & 0xFF;
                String rnd = toHex(data, 5, data[4] & 0xFF);
                String mac = toHex(data, 5 + (data[4] & 0xFF), n - 1 - (data[4] & 0xFF));
                reply(command, 0, sequence, "0101" + (mObu.esam.internalAuth(rnd, mac) ? "00" : "01"));
                break;
            }
            case 0xA1:
                reply(command, 0, sequence, "00");
                break;
            case 0xA0: {
                // 02 | n | APDU | CRC
                String response = mObu.esam.apdu(toHex(data, 4, data[3] & 0xFF));
                reply(command, 0, sequence, lengthPrefixed(response));
                break;
            }
            case 0xA7:
                radio(() -> reply(command, 0, sequence, "00"), (data[3] & 0xFF) * FLASH_MS);
                break;
            case 0xA9:
                mObu.setActState(data[2] == 0x01);
                reply(command, 0, sequence, toHex(data, 2, 1));
                break;
            default:
                reply(command, STATUS_ERROR, sequence, "");
        }
    }

    /**
     * answer type (AA -> BA, otherwise the nibbles swapped) | status | sequence | content [| CRC8 for 1A / 0A]
     */
    private void reply(int command, int status, byte sequence, String content) {
        int type = command == 0xAA ? 0xBA : ((command & 0x0F) << 4) | (command >> 4);
        if (mCorruptNextSequence) {
            mCorruptNextSequence = false;
            sequence ^= 0x01;
        }
        String data = String.format("%02X%02X%02X", type, status, sequence & 0xFF) + content;
        if (status == 0 && (type == 0x0A || type == 0x1A)) {
            int crc = HexUtil.CalCrc8(CRC_POLY, data);
            if (mCorruptNextCrc) {
                mCorruptNextCrc = false;
                crc ^= 0x5A;
            }
            data += String.format("%02X", crc);
        }
        byte[] body = fromHex(data);
        byte bcc = (byte) (0x00 ^ 0x01 ^ body.length ^ bcc(body, 0, body.length) ^ corruption());
        String frame = "240001" + String.format("%02X", body.length) + data + String.format("%02X", bcc & 0xFF);
        send(CMD_PUSH, "0A0012" + String.format("%02X", frame.length() / 2) + frame + "18904E");
    }

    /**
     * FE 01 | length | command | sequence | body, indicated on FEC8 in chunks of 20 bytes (radio thread only).
     */
    private void send(int command, String body) {
        int length = 8 + body.length() / 2;
        byte[] packet = fromHex(String.format("FE01%04X%04X%04X", length, command, ++mSequence & 0xFFFF) + body);
        for (int offset = 0; offset < packet.length; offset += CHUNK) {
            notifyValue(mAirSyncIndicate, Arrays.copyOfRange(packet, offset, Math.min(packet.length, offset + CHUNK)));
        }
    }

    private static String ascii(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        return toHex(bytes, 0, bytes.length);
    }

    private static String lengthPrefixed(String hex) {
        return String.format("%02X", hex.length() / 2) + hex;
    }
}
