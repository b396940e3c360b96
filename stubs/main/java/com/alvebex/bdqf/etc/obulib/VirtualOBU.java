// Small replacement for the QianFang OBU SDK class com.alvebex.bdqf.etc.obulib.VirtualOBU, which
// is not to be had. Only the members the app calls. It opens the OBU the LE scan found when that
// OBU is a registered stand-in (com.pelrimex.stub.device.StandInObus) and carries the OBU's part
// in-process: it answers the request frames VirtualReader sends (A2 handshake, A5 BLE commands,
// A4 TLV-wrapped APDUs to the ESAM, or internal authentication on the SE channel) with the reply
// frames (B2, B5, B4) and pushes FF frames for a flash that ended (02) and the plunger going up (01).
package com.alvebex.bdqf.etc.obulib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.pelrimex.stub.device.StandInObus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class VirtualOBU {
    private static final byte[] VERSION = {0x01, 0x02};
    private static final int BATTERY = 90;
    private static final long FLASH_MS = 300;
    private static final int GATT_ERROR = 133;
    private static final String READ_SYSTEM_INFO = "00B0810029";

    /**
     * Receives frames the OBU sends without being asked.
     */
    public interface OBUFrameCallback {
        void onOBUFrame(VirtualOBU obu, byte[] frameData, int offset, int len, int error);
    }

    private int mBleStatus = 0;
    private volatile StandInObus.Obu mObu;
    private OBUFrameCallback mCallback;
    /**
     * Secure channel chosen by C5: 0 SE, 1 ESAM.
     */
    private int mChannel = 0;

    public VirtualOBU(Context context, boolean vdbg) {
    }

    public void setTimeout(long timeout) {
    }

    public void open(BluetoothDevice device, OBUFrameCallback callback) throws ReaderException {
        open(device.getAddress(), callback);
    }

    public void open(String address, OBUFrameCallback callback) throws ReaderException {
        final StandInObus.Obu obu = StandInObus.find(address);
        if (obu == null) {
            // what Android reports when no device answers the connection
            mBleStatus = GATT_ERROR;
            throw new ReaderException("连接设备失败: " + address);
        }
        mBleStatus = 0;
        mCallback = callback;
        mChannel = 0;
        mObu = obu;
        obu.setPlungerListener(new StandInObus.PlungerListener() {
            @Override
            public void onPlungerChanged(boolean up) {
                if (up) {
                    // the OBU reports the plunger going up and powers off
                    push(obu, new byte[]{0x01, 0x00});
                    close(obu);
                }
            }
        });
    }

    /**
     * GATT status of the last connection attempt.
     */
    public int getBleStatus() {
        return mBleStatus;
    }

    public void close() throws ReaderException {
        close(mObu);
    }

    public void abort() {
        close(mObu);
    }

    public boolean isOpen() {
        return mObu != null;
    }

    /**
     * Sends one request frame and puts the reply frame into response. Returns the reply length or
     * a negated VirtualReader error code.
     */
    public int rawChannel(byte[] request, int offset, int len, ByteArrayOutputStream response) {
        StandInObus.Obu obu = mObu;
        if (obu == null) {
            return -VirtualReader.ERROR_DEVICE_CLOSED;
        }
        byte[] reply;
        switch (request[offset] & 0xFF) {
            case 0xA2:
                reply = new byte[]{(byte) 0xB2, 0x00, 0x00};
                break;
            case 0xA5:
                reply = bleCommand(obu, Arrays.copyOfRange(request, offset + 2, offset + 2 + (request[offset + 1] & 0xFF)));
                break;
            case 0xA4: {
                int length = (request[offset + 2] & 0xFF) | ((request[offset + 3] & 0xFF) << 8);
                reply = secureCommand(obu, request[offset + 1], Arrays.copyOfRange(request, offset + 4, offset + 4 + length));
                break;
            }
            default:
                // the OBU does not answer other frames
                return -VirtualReader.ERROR_TIMEOUT;
        }
        response.write(reply, 0, reply.length);
        return reply.length;
    }

    /**
     * A5 command: replies B5 status len, then the command byte and its answer.
     */
    private byte[] bleCommand(final StandInObus.Obu obu, byte[] command) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(command[0]);
        switch (command[0] & 0xFF) {
            case 0xC1:
                answer.write(VERSION, 0, VERSION.length);
                break;
            case 0xC2:
                answer.write(BATTERY);
                break;
            case 0xC0: {
                byte[] address = HexConvert.hex2Bytes(obu.address.replace(":", ""));
                answer.write(address, 0, address.length);
                break;
            }
            case 0xC5:
                mChannel = command[1];
                break;
            case 0xCB:
                answer.write(obu.getActState());
                break;
            case 0xCA:
                // flashes n times, then reports the end
                StandInObus.later(new Runnable() {
                    @Override
                    public void run() {
                        push(obu, new byte[]{0x02, 0x00});
                    }
                }, (command[2] & 0xFF) * FLASH_MS);
                break;
            case 0xCC:
                obu.setActState(command[1] == 0x01);
                break;
            default:
                return frame(0xB5, OBUFrame.ERROR_UNSUPPORT_COMMAND, new byte[0]);
        }
        return frame(0xB5, 0x00, answer.toByteArray());
    }

    /**
     * A4 TLV 80 L [tag L content]...: each child is an APDU for the ESAM (channel 1) or an internal
     * authentication L data mac (channel 0, data = 8 zero bytes + random). Replies B4 with a TLV of
     * the answers (content ending in the SW) under the same tags; stops after a failed child unless
     * its tag has the skip-error bit 0x40.
     */
    private byte[] secureCommand(StandInObus.Obu obu, byte dataType, byte[] tlv) {
        ByteArrayOutputStream children = new ByteArrayOutputStream();
        int[] position = {1};
        int end = readLength(tlv, position) + position[0];
        while (position[0] < end) {
            byte tag = tlv[position[0]++];
            int length = readLength(tlv, position);
            byte[] content = Arrays.copyOfRange(tlv, position[0], position[0] + length);
            position[0] += length;
            String answer;
            if (mChannel == 1) {
                String apdu = HexConvert.bytes2Hex(content);
                answer = READ_SYSTEM_INFO.equalsIgnoreCase(apdu) ? systemInfo(obu) + "9000" : obu.esam.apdu(apdu);
            } else {
                int dataLength = content[0] & 0xFF;
                String random = HexConvert.bytes2Hex(content, 1 + 8, dataLength - 8);
                String mac = HexConvert.bytes2Hex(content, 1 + dataLength, content.length - 1 - dataLength);
                answer = obu.esam.internalAuth(random, mac) ? "9000" : "6988";
            }
            byte[] reply = HexConvert.hex2Bytes(answer);
            children.write(tag);
            writeLength(children, reply.length);
            children.write(reply, 0, reply.length);
            if (!answer.endsWith("9000") && (tag & 0x40) == 0) {
                break;
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(TLV.COMMAND_TAG);
        writeLength(data, children.size());
        data.write(children.toByteArray(), 0, children.size());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xB4);
        frame.write(0x00);
        frame.write(dataType);
        frame.write(data.size() & 0xFF);
        frame.write(data.size() >> 8);
        frame.write(data.toByteArray(), 0, data.size());
        return frame.toByteArray();
    }

    /**
     * The ESAM's system information file (41 bytes): the OBU id (contract serial) at bytes 10-17.
     */
    private static String systemInfo(StandInObus.Obu obu) {
        byte[] info = new byte[0x29];
        info[8] = 0x01;
        byte[] obuId = HexConvert.hex2Bytes(obu.obuId);
        System.arraycopy(obuId, 0, info, 10, 8);
        return HexConvert.bytes2Hex(info);
    }

    private static int readLength(byte[] tlv, int[] position) {
        int first = tlv[position[0]++] & 0xFF;
        if (first < 0x80) {
            return first;
        }
        int length = 0;
        for (int i = 0; i < (first & 0x7F); i++) {
            length = (length << 8) | (tlv[position[0]++] & 0xFF);
        }
        return length;
    }

    private static void writeLength(ByteArrayOutputStream out, int length) {
        if (length >= 0x100) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 0x80) {
            out.write(0x81);
        }
        out.write(length & 0xFF);
    }

    private static byte[] frame(int type, int status, byte[] data) {
        byte[] frame = new byte[3 + data.length];
        frame[0] = (byte) type;
        frame[1] = (byte) status;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        return frame;
    }

    /**
     * Sends an FF frame to the host, if obu is still the open one.
     */
    private void push(StandInObus.Obu obu, byte[] event) {
        OBUFrameCallback callback = mCallback;
        if (mObu != obu || callback == null) {
            return;
        }
        byte[] frame = frame(0xFF, 0x00, event);
        callback.onOBUFrame(this, frame, 0, frame.length, 0);
    }

    private void close(StandInObus.Obu obu) {
        if (obu != null && mObu == obu) {
            obu.setPlungerListener(null);
            mObu = null;
        }
    }
}
