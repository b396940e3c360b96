/*
 * Builds the frames sent on the notification path and the short control frames that steer a
 * transfer. slipt uses the same header, length and sequence layout as the indication creator, but
 * returns each whole frame as one list entry instead of cutting it into chunks. frameF1, frameF2
 * and frameF3 build fixed frames that start with 0xA0. PacketNotificationParsorImpl sends them
 * through BLEConnHelper while receiving: F2 to ask for a missing index, F1 when that index arrives
 * or at every tenth index, and F3 when the last frame is in.
 */
package com.dratetia.bleapi.packet;

import android.util.Log;

import com.dratetia.bleapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PacketNotificationCreatorImpl implements IPacketCreator {
    /**
     * Payload bytes per frame; each frame adds five header and BCC bytes to this.
     */
    private int maxPacketLen = 15;


    public PacketNotificationCreatorImpl(int maxPacketLen) {
        this.maxPacketLen = maxPacketLen;
    }

    /**
     * Example with maxPacketLen 15: 40 bytes give count 3 and frames of 20, 20 and 15 bytes, the
     * last carrying 10 payload bytes with index 3. Null input returns null, and empty input
     * returns one 5-byte frame with count 0.
     */
    @Override
    public List<byte[]> slipt(byte[] data) {
        List<byte[]> res = null;
        if (data != null) {
            res = new ArrayList<>();
            int count = 0;
            if (data.length % maxPacketLen == 0) {
                count = data.length / maxPacketLen;
            } else {
                count = data.length / maxPacketLen + 1;
            }
            int loc = 0;
            while (data.length - loc > maxPacketLen) {
                byte[] subResHead = new byte[maxPacketLen + 5];
                subResHead[0] = 0x50;
                //计算包的序号
                if (loc == 0) {
                    subResHead[1] = (byte) ((count >> 8 & 0xFF) | 0x80);
                    subResHead[2] = (byte) (count & 0xFF);
                } else {
                    int index = loc / maxPacketLen + 1;
                    subResHead[1] = (byte) (index >> 8 & 0xFF);
                    subResHead[2] = (byte) (index & 0xFF);
                }
                subResHead[3] = (byte) (maxPacketLen);
                System.arraycopy(data, loc, subResHead, 4, maxPacketLen);
                //计算bcc
                byte bcc = Utils.getBcc(subResHead);
                subResHead[subResHead.length - 1] = bcc;
                res.add(subResHead);
                loc += maxPacketLen;
            }
            byte[] subResHead = new byte[data.length - loc + 5];
            subResHead[0] = 0x50;
            //计算包的序号
            if (loc == 0) {
                subResHead[1] = (byte) ((count >> 8 & 0xFF) | 0x80);
                subResHead[2] = (byte) (count & 0xFF);
            } else {
                int index = loc / maxPacketLen + 1;
                subResHead[1] = (byte) (index >> 8 & 0xFF);
                subResHead[2] = (byte) (index & 0xFF);
            }
            subResHead[3] = (byte) (data.length - loc);
            System.arraycopy(data, loc, subResHead, 4, subResHead.length - 5);
            //计算bcc
            byte bcc = Utils.getBcc(subResHead);
            subResHead[subResHead.length - 1] = bcc;
            res.add(subResHead);
        }
        return res;
    }

    /**
     * 跳包指令
     */
    public byte[] frameF1(int index) {
        // Layout: 0xA0, 0x80, 0x01, a length byte of 3 covering the opcode and two index bytes,
        // opcode 0xF1, the index high then low byte, and the BCC. For example, index 258 gives
        // bytes 0x01 0x02. PacketNotificationParsorImpl spots frames of this shape by the leading
        // 0xA0 and passes bytes 4 to 6 to ctrlRecv.
        Log.i("frame", "发送F1");
        byte[] result = new byte[8];
        result[0] = (byte) 0xA0;
        result[1] = (byte) 0x80;
        result[2] = 0x01;
        result[3] = 0x03;
        result[4] = (byte) 0xF1;
        result[5] = (byte) ((index >> 8) & 0xFF);
        result[6] = (byte) (index & 0xFF);
        result[7] = Utils.getBcc(result);
        return result;
    }

    /**
     * 请求分包指令
     */
    public byte[] frameF2(int index) {
        // Same eight-byte layout with opcode 0xF2. The parser passes the first missing frame index
        // here.
        Log.i("frame", "发送F2");
        byte[] result = new byte[8];
        result[0] = (byte) 0xA0;
        result[1] = (byte) 0x80;
        result[2] = 0x01;
        result[3] = 0x03;
        result[4] = (byte) 0xF2;
        result[5] = (byte) ((index >> 8) & 0xFF);
        result[6] = (byte) (index & 0xFF);
        result[7] = Utils.getBcc(result);
        return result;
    }

    /**
     * 训练数据完成回复
     */
    public byte[] frameF3() {
        Log.i("frame", "发送F3");
        // Seven bytes: the length byte 2 covers opcode 0xF3 and one zero byte, followed by the
        // BCC.
        byte[] result = new byte[7];
        result[0] = (byte) 0xA0;
        result[1] = (byte) 0x80;
        result[2] = 0x01;
        result[3] = 0x02;
        result[4] = (byte) 0xF3;
        result[5] = 0x00;
        result[6] = Utils.getBcc(result);
        return result;
    }

}
