/*
 * Stand-in for an Artc BLE OBU (names starting "AT"; the app drives it through ArtcObu and the vendor SDK classes
 * com.altator.development.artcblesdk, ArtcBleManager and its helpers) in Robolectric runs.
 *
 * The device serves service FEE7: FEC7 is written, FEC8 indicates once its CCCD is set to ENABLE_INDICATION. Both
 * ways a message travels in frames
 *     33 | CTL | LEN | data (at most 95 bytes) | BCC (XOR of CTL, LEN and the data)
 * where CTL is 0x80 + (frames - 1) on the first frame and counts down to 0 on the later ones (0x80 alone: a single
 * frame); every frame is cut into pieces of at most 20 bytes, one write or indication each. A frame with a wrong BCC
 * or out of the count loses its whole message. Requests and replies (lengths little-endian, TLV "80 L ..."):
 *     C5 LL LL 80 01 tt            -> B5 00 LL LL 80 L tt n value   (07 version, 03 battery, 02 OBU number as 16
 *                                     ASCII digits, 08 Bluetooth address, 09 SAM serial, 0B channel = the
 *                                     anti-removal flag)
 *     C5 LL LL 80 03 0A 01 s       -> B5 00 LL LL 80 03 0A 01 s     (sets the anti-removal flag)
 *     C4 02                        -> B4 05 plunger pressed, B4 04 plunger up (B4 00 while its state is unreadable)
 *     CF LL LL 00x8 rnd(8) mac(4)  -> BF 00 01 00 r                 (r 00 when the MAC is right, else 01)
 *     C2 02 LL LL 80 L {i LL APDU} -> B2 00 02 LL LL 80 L {i LL data+SW}
 *     C2 03 LL LL 80 05 81 03 t 02 n -> B2 00 03 00 00              (once the n flashes are over)
 *     CD                           -> BD 00
 * and when the plunger goes up (down) the device sends B4 04 (B4 05) by itself. The OBU's id, key, ESAM, plunger and
 * anti-removal flag are those of its StandInObus record.
 */
package com.pelrimex.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StandInArtcObu extends StandInBleObu {

    private static final UUID OBU_SERVICE = uuid16("fee7");
    private static final UUID OBU_WRITE = uuid16("fec7");
    private static final UUID OBU_INDICATE = uuid16("fec8");

    private static final int FRAME_HEAD = 0x33;
    private static final int FRAME_DATA_MAX = 95;
    private static final int PIECE_MAX = 20;
    private static final long FLASH_MS = 300;
    /**
     * The version and battery level are fixed here; a real device reports its own firmware and its
     * own charge.
     */
    private static final byte[] VERSION = {0x01, 0x23};
    private static final byte BATTERY = 90;

    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mIndicateCharacteristic;

    // reassembly, touched on the radio thread only
    private final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();
    private final ByteArrayOutputStream mRequest = new ByteArrayOutputStream();
    private int mFramesLeft = -1;
    private volatile boolean mActStateUnreadable;

    /**
     * @param obu the OBU's record (its name is the one typed in the app, starting with "AT")
     */
    public StandInArtcObu(StandInObus.Obu obu) {
        super(obu);
    }

    /**
     * Whether the device answers a plunger state query with a state it cannot read (B4 00).
     */
    public void setActStateUnreadable(boolean unreadable) {
        mActStateUnreadable = unreadable;
    }

    @Override
    protected List<BluetoothGattService> createServices() {
        BluetoothGattService service = new BluetoothGattService(OBU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mWriteCharacteristic = new BluetoothGattCharacteristic(OBU_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        mIndicateCharacteristic = withCccd(OBU_INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        service.addCharacteristic(mWriteCharacteristic);
        service.addCharacteristic(mIndicateCharacteristic);
        return Collections.singletonList(service);
    }

    @Override
    protected void onConnected() {
        mIncoming.reset();
        mFramesLeft = -1;
        mObu.setPlungerListener(up -> radio(() -> send(new byte[]{(byte) 0xB4, (byte) (up ? 0x04 : 0x05)}), 0));
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic != mWriteCharacteristic) {
            return;
        }
        mIncoming.write(value, 0, value.length);
        byte[] bytes = mIncoming.toByteArray();
        int at = 0;
        while (bytes.length - at >= 3 && (bytes[at] & 0xFF) == FRAME_HEAD
                && bytes.length - at >= (bytes[at + 2] & 0xFF) + 4) {
            int size = (bytes[at + 2] & 0xFF) + 4;
            takeFrame(Arrays.copyOfRange(bytes, at, at + size));
            at += size;
        }
        mIncoming.reset();
        if (at < bytes.length && (bytes[at] & 0xFF) == FRAME_HEAD) {
            mIncoming.write(bytes, at, bytes.length - at);
        }
    }

    private void takeFrame(byte[] frame) {
        int ctl = frame[1] & 0xFF;
        if (bcc(frame, 1, frame.length - 1) != frame[frame.length - 1]) {
            mFramesLeft = -1;
            return;
        }
        if (ctl >= 0x80) {
            mRequest.reset();
            mFramesLeft = ctl - 0x80;
        } else if (mFramesLeft <= 0 || ctl != mFramesLeft - 1) {
            mFramesLeft = -1;
            return;
        } else {
            mFramesLeft = ctl;
        }
        mRequest.write(frame, 3, frame.length - 4);
        if (mFramesLeft == 0) {
            mFramesLeft = -1;
            answer(mRequest.toByteArray());
        }
    }

    private void answer(byte[] request) {
        switch (request[0] & 0xFF) {
            case 0xC5:
                answerManufacturer(Arrays.copyOfRange(request, 3, request.length));
                break;
            case 0xC4:
                if (request[1] == 0x02) {
                    send(new byte[]{(byte) 0xB4, (byte) (mActStateUnreadable ? 0x00 : mObu.isPlungerUp() ? 0x04 : 0x05)});
                }
                break;
            case 0xCF:
                int length = length(request, 1);
                String rnd = toHex(request, 3 + 8, length - 12);
                String mac = toHex(request, 3 + length - 4, 4);
                send(new byte[]{(byte) 0xBF, 0x00, 0x01, 0x00, (byte) (mObu.esam.internalAuth(rnd, mac) ? 0 : 1)});
                break;
            case 0xC2:
                byte[] content = Arrays.copyOfRange(request, 4, 4 + length(request, 2));
                if (request[1] == 0x02) {
                    answerApdus(content);
                } else if (request[1] == 0x03) {
                    int flashes = content[content.length - 1] & 0xFF;
                    radio(() -> send(new byte[]{(byte) 0xB2, 0x00, 0x03, 0x00, 0x00}), flashes * FLASH_MS);
                }
                break;
            case 0xCD:
                send(new byte[]{(byte) 0xBD, 0x00});
                break;
            default:
                break;
        }
    }

    /**
     * tlv: 80 L tag [n value].
     */
    private void answerManufacturer(byte[] tlv) {
        int tag = tlv[2] & 0xFF;
        byte[] value;
        switch (tag) {
            case 0x07:
                value = VERSION;
                break;
            case 0x03:
                value = new byte[]{BATTERY};
                break;
            case 0x02:
                value = mObu.obuId.getBytes(StandardCharsets.US_ASCII);
                break;
            case 0x08:
                value = fromHex(mObu.address.replace(":", ""));
                break;
            case 0x09:
                value = fromHex(mObu.obuId);
                break;
            case 0x0B:
                value = new byte[]{(byte) mObu.getActState()};
                break;
            case 0x0A:
                mObu.setActState(tlv[4] != 0);
                value = new byte[]{tlv[4]};
                break;
            default:
                send(new byte[]{(byte) 0xB5, 0x01, 0x00, 0x00});
                return;
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(0x80);
        reply.write(value.length + 2);
        reply.write(tag);
        reply.write(value.length);
        reply.write(value, 0, value.length);
        send(withHeader(new byte[]{(byte) 0xB5, 0x00}, reply.toByteArray()));
    }

    /**
     * content: 80, its length (one byte, or 0x81 and one byte from 128 on), then per APDU index, length, APDU; the
     * reply holds per APDU index, length, response data + SW.
     */
    private void answerApdus(byte[] content) {
        int at = (content[1] & 0xFF) > 0x80 ? 2 + (content[1] & 0x7F) : 2;
        ByteArrayOutputStream responses = new ByteArrayOutputStream();
        while (at + 2 <= content.length) {
            int length = content[at + 1] & 0xFF;
            byte[] response = fromHex(mObu.esam.apdu(toHex(content, at + 2, length)));
            responses.write(content[at]);
            responses.write(response.length);
            responses.write(response, 0, response.length);
            at += 2 + length;
        }
        byte[] items = responses.toByteArray();
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv.write(0x80);
        if (items.length > 128) {
            tlv.write(0x81);
        }
        tlv.write(items.length);
        tlv.write(items, 0, items.length);
        send(withHeader(new byte[]{(byte) 0xB2, 0x00, 0x02}, tlv.toByteArray()));
    }

    private static byte[] withHeader(byte[] header, byte[] content) {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(header, 0, header.length);
        message.write(content.length & 0xFF);
        message.write(content.length >> 8);
        message.write(content, 0, content.length);
        return message.toByteArray();
    }

    /**
     * Sends a message as indications of FEC8: frames of at most 95 data bytes, each in pieces of at most 20 bytes
     * (radio thread only).
     */
    private void send(byte[] message) {
        int count = (message.length + FRAME_DATA_MAX - 1) / FRAME_DATA_MAX;
        for (int i = 0; i < count; i++) {
            int offset = i * FRAME_DATA_MAX;
            int length = Math.min(FRAME_DATA_MAX, message.length - offset);
            byte[] frame = new byte[length + 4];
            frame[0] = FRAME_HEAD;
            frame[1] = (byte) (i == 0 ? 0x80 + count - 1 : count - 1 - i);
            frame[2] = (byte) length;
            System.arraycopy(message, offset, frame, 3, length);
            frame[frame.length - 1] = (byte) (bcc(frame, 1, frame.length - 1) ^ (i == 0 ? corruption() : 0));
            for (int piece = 0; piece < frame.length; piece += PIECE_MAX) {
                notifyValue(mIndicateCharacteristic,
                        Arrays.copyOfRange(frame, piece, Math.min(frame.length, piece + PIECE_MAX)));
            }
        }
    }
}
