/*
 * Splits a payload into frames of up to 15 payload bytes in a compact layout. Byte 0 is 0x50 with
 * the payload length in its low bits. Bytes 1 and 2 hold the total count with the top flag bit set
 * on the first frame, or the 1-based index on later ones, followed by the payload and a trailing
 * XOR BCC. Each frame is len + 4 bytes, one less than the other creators' frames, because the
 * length shares byte 0.
 */
package com.dratetia.bleapi.packet;

import java.util.ArrayList;
import java.util.List;

public class PacketOldCreatorImpl implements IPacketCreator {

    private static final int MAX_PACKET_SIZE = 15;

    @Override
    public synchronized List<byte[]> slipt(byte[] data) {
        // The do-while runs at least once, so empty data gives one 4-byte frame with count 0.
        // Example: 40 bytes give payloads of 15, 15 and 10 and frames of 19, 19 and 14 bytes, with
        // byte 0 equal to 0x5F, 0x5F and 0x5A.
        List<byte[]> packets = new ArrayList<>();

        int index = 0;
        do {
            int len;
            if(index + MAX_PACKET_SIZE >  data.length){
                len  = data.length - index;
            }else{
                len = MAX_PACKET_SIZE;
            }

            byte[] packet = getPakcet(data, index, len);
            packets.add(packet);

            index += MAX_PACKET_SIZE;
        } while (index < data.length);

        return packets;
    }


    /**
     * XOR of every byte. getPakcet calls it while the last byte is still zero, so the result is
     * the XOR of header and payload.
     */
    private static byte getBcc(byte[] result) {
        byte bcc = 0x00;
        for (byte b : result) {
            bcc ^= b;
        }
        return bcc;
    }


    /**
     * @param index 本包数据在data中的起始位置
     * @param len 本包的数据长度
     */

    private byte[] getPakcet(byte[] data, int index, int len) {

        //长度为本包数据长度 + 4个信息字节(cmd count BCC)
        byte[] packet = new byte[len + 4];
        // len is at most 15, so it fits in the low four bits without touching 0x50.
        packet[0] = (byte) (0x50 | len);//高位为CMD，低位为长度
        //index=0表示第一个包
        if (index == 0) {
            int count;
            if (data.length % MAX_PACKET_SIZE == 0) {
                count = data.length / MAX_PACKET_SIZE;
            } else {
                count = data.length / MAX_PACKET_SIZE + 1;
            }
            //首包写入总包数
            packet[1] = (byte) (((count >> 8) & 0xFF) | 0x80);
            packet[2] = (byte) (count & 0xFF);
        } else {
            //算出index位于第几包
            int i = index / MAX_PACKET_SIZE + 1;
            packet[1] = (byte) ((i >> 8) & 0xFF);
            packet[2] = (byte) (i & 0xFF);
        }
        //将index之后的data赋值给packet，从包头第4个数据开始
        System.arraycopy(data, index, packet, 3, len);
        //计算bcc
        packet[len + 3] = getBcc(packet);
        return packet;
    }

}
