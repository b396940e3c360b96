/*
 * Splits an outgoing byte array into numbered frames and builds three fixed control frames used in
 * the notification parser's acknowledgement exchange. Each data frame is a header byte, a two-byte
 * frame number, up to maxPacketLen payload bytes and a trailing BCC byte from Utils.getBcc. The
 * first frame carries the total frame count instead of its number, with the top bit of byte 1 set.
 * slipt and sliptLost build the same layout, except that sliptLost leaves one frame out. frameF1,
 * frameF2 and frameF3 keep no state.
 */
package com.dratetia.bleapi.packet;

import com.dratetia.bleapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PacketOldNotificationCreatorImpl implements IPacketCreator{
    /**
     * Payload bytes per full frame; a full frame is this plus 4 bytes for header, number and BCC.
     * The constructor always replaces this default.
     */
    private int maxPacketLen = 15;
    public PacketOldNotificationCreatorImpl(int maxPacketLen) {
        this.maxPacketLen = maxPacketLen;
    }

    /**
     * 数据包分割
     * @param data
     * @return
     *
     */
    @Override
    public List<byte[]> slipt(byte[] data) {
        if (data == null)
            return null;
        int index = 0;
        List<byte[]> res = new ArrayList<>();

        //计算帧数
        int count = data.length % maxPacketLen == 0 ? data.length / maxPacketLen : data.length / maxPacketLen + 1;

        // The test is strictly greater, so exactly maxPacketLen remaining bytes go into the last
        // frame. With 30 bytes the loop runs once and the last frame carries 15.
        while (data.length - index > maxPacketLen) {
            byte[] tmp = new byte[maxPacketLen + 4];
            tmp[0] = 0x5F;          //信息帧固定头部
            if (index == 0) {       //信息首帧
                // The count is split big-endian over bytes 1 and 2, with 0x80 ORed into the high
                // byte to flag the first frame, so counts must fit in 15 bits.
                tmp[1] = (byte) (((count >> 8) & 0xFF) | 0x80);
                tmp[2] = (byte) (count & 0xFF);
            } else {
                // Frame numbers are 1-based: the frame starting at index 15, with 15-byte frames,
                // is number 2.
                int i = index / maxPacketLen + 1;
                tmp[1] = (byte) ((i >> 8) & 0xFF);
                tmp[2] = (byte) (i & 0xFF);
            }
            System.arraycopy(data, index, tmp, 3, maxPacketLen);
            tmp[tmp.length - 1] = Utils.getBcc(tmp);
            res.add(tmp);
            index += maxPacketLen;
        }

        //最后一帧
        byte[] tmp = new byte[data.length - index + 4];
        // The header keeps only the low four bits of the remaining length, ORed into 0x50; 10
        // remaining bytes give 0x5A.
        tmp[0] = (byte)((0x0F & (data.length - index)) | 0x50);
        // When all data fits in one frame, the last frame is also the first and carries count 1
        // with the flag. Empty input yields a 4-byte frame with count 0.
        if (index == 0) {
            tmp[1] = (byte) (((count >> 8) & 0xFF) | 0x80);
            tmp[2] = (byte) (count & 0xFF);
        } else {
            int i = index / maxPacketLen + 1;
            tmp[1] = (byte) ((i >> 8) & 0xFF);
            tmp[2] = (byte) (i & 0xFF);
        }
        System.arraycopy(data, index, tmp, 3, tmp.length - 4);
        tmp[tmp.length - 1] = Utils.getBcc(tmp);
        res.add(tmp);

        return res;
    }

    /**
     * 数据包分割--测试丢包的数据
     * @param data
     * @return
     *
     */
    public List<byte[]> sliptLost(byte[] data) {

        if (data == null)
            return null;
        int index = 0;
        List<byte[]> res = new ArrayList<>();

        //计算帧数
        int count = data.length % maxPacketLen == 0 ? data.length / maxPacketLen : data.length / maxPacketLen + 1;

        while (data.length - index > maxPacketLen) {
            byte[] tmp = new byte[maxPacketLen + 4];
            tmp[0] = 0x5F;          //信息帧固定头部
            if (index == 0) {       //信息首帧
                tmp[1] = (byte) (((count >> 8) & 0xFF) | 0x80);
                tmp[2] = (byte) (count & 0xFF);
            } else {
                int i = index / maxPacketLen + 1;
                tmp[1] = (byte) ((i >> 8) & 0xFF);
                tmp[2] = (byte) (i & 0xFF);
            }
            System.arraycopy(data, index, tmp, 3, maxPacketLen);
            tmp[tmp.length - 1] = Utils.getBcc(tmp);
            // Frame number 10 is left out of the result while index still advances, so the output
            // has a gap at that position.
            if(index/maxPacketLen+1 != 10)
                res.add(tmp);
            index += maxPacketLen;
        }

        //最后一帧
        byte[] tmp = new byte[data.length - index + 4];
        tmp[0] = (byte)((0x0F & (data.length - index)) | 0x50);
        if (index == 0) {
            tmp[1] = (byte) (((count >> 8) & 0xFF) | 0x80);
            tmp[2] = (byte) (count & 0xFF);
        } else {
            int i = index / maxPacketLen + 1;
            tmp[1] = (byte) ((i >> 8) & 0xFF);
            tmp[2] = (byte) (i & 0xFF);
        }
        System.arraycopy(data, index, tmp, 3, tmp.length - 4);
        tmp[tmp.length - 1] = Utils.getBcc(tmp);
        res.add(tmp);

        return res;
    }


    /**
     * 重传请求帧
     * @param index
     * @return
     */
    public byte[] frameF1(int index) {
        byte[] result = new byte[8];
        result[0] = (byte)0xA0;
        result[1] = (byte)0x80;
        result[2] = (byte)0x01;
        result[3] = (byte)0x03;
        result[4] = (byte)0xF1;
        // The 16-bit frame number goes big-endian into bytes 5 and 6, ahead of the BCC byte.
        result[5] = (byte)((index >> 8) & 0xFF);
        result[6] = (byte)(index & 0xFF);
        result[result.length - 1] = Utils.getBcc(result);
        return result;
    }

    /**
     * 分包数据丢失应答帧
     * @param index
     * @return
     */
    public byte[] frameF2(int index) {
        byte[] result = new byte[7];
        result[0] = (byte)0xA3;
        result[1] = (byte)0x80;
        result[2] = (byte)0x01;
        result[3] = (byte)0xF2;
        result[4] = (byte)((index >> 8) & 0xFF);
        result[5] = (byte)(index & 0xFF);
        result[result.length - 1] = Utils.getBcc(result);
        return result;
    }

    /**
     * 消息接收完毕
     * @return
     */
    public byte[] frameF3() {
        byte[] result = new byte[6];
        result[0] = (byte)0xA2;
        result[1] = (byte)0x80;
        result[2] = (byte)0x01;
        result[3] = (byte)0xF3;
        result[4] = (byte)0x00;
        result[result.length - 1] = Utils.getBcc(result);
        return result;
    }
}
