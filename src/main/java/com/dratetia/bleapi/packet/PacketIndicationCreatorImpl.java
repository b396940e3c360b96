/*
 * Splits a payload into frames of at most MAX_PACKET_LEN bytes. Each frame is header byte 0x50,
 * two sequence bytes, a length byte, the payload and a BCC byte. addToList then cuts every frame
 * into chunks of at most MAX_SUB_PACKET_LEN bytes, all in one flat list. The first frame stores
 * the total frame count with the top bit of byte 1 set, and later frames store their 1-based
 * index. PacketIndcationParsorImpl rebuilds payloads chunk by chunk from this layout.
 */
package com.dratetia.bleapi.packet;

import com.dratetia.bleapi.utils.BccUtil;

import java.util.ArrayList;
import java.util.List;

public class PacketIndicationCreatorImpl implements IPacketCreator {

    /**
     * These defaults are always replaced, since the only constructor sets both fields.
     */
    private int MAX_PACKET_LEN = 95;
    private int MAX_SUB_PACKET_LEN = 20;


    public PacketIndicationCreatorImpl(int MAX_PACKET_LEN, int MAX_SUB_PACKET_LEN) {
        this.MAX_PACKET_LEN = MAX_PACKET_LEN;
        this.MAX_SUB_PACKET_LEN = MAX_SUB_PACKET_LEN;
    }

    /**
     * Returns null for null input. Example with MAX_PACKET_LEN 95: 200 bytes give count 3. The
     * loop emits full frames at offsets 0 and 95, and the tail frame holds the last 10 bytes with
     * index 3.
     */
    @Override
    public List<byte[]> slipt(byte[] data) {
        List<byte[]> res = null;

        if (data != null) {
            res = new ArrayList<>();

            //计算总包数
            int count = 0;
            if (data.length % MAX_PACKET_LEN == 0) {
                count = data.length / MAX_PACKET_LEN;
            } else {
                count = data.length / MAX_PACKET_LEN + 1;
            }
            int loc = 0;
            // The test is strictly greater, so a payload that is an exact multiple leaves a full
            // final frame for the tail code. Every input therefore gives at least one frame; empty
            // input gives a single 5-byte frame with count 0.
            while (data.length - loc > MAX_PACKET_LEN) {
                byte[] subResHead = new byte[MAX_PACKET_LEN + 5];

                subResHead[0] = 0x50;
                //计算包的序号
                if (loc == 0) {
                    subResHead[1] = (byte) ((count >> 8 & 0xFF) | 0x80);
                    subResHead[2] = (byte) (count & 0xFF);
                } else {
                    // loc is always a multiple of MAX_PACKET_LEN here, so offset 95 gives index 2.
                    int index = loc / MAX_PACKET_LEN + 1;
                    subResHead[1] = (byte) (index >> 8 & 0xFF);
                    subResHead[2] = (byte) (index & 0xFF);
                }
                //计算数据长度
                subResHead[3] = (byte) (MAX_PACKET_LEN);

                System.arraycopy(data, loc, subResHead, 4, MAX_PACKET_LEN);//对subResHead【4】开始赋值 长度为MAX_PACKET_LEN个

                //计算bcc

                byte bcc = BccUtil.getBcc(subResHead, subResHead.length - 1);
                subResHead[subResHead.length - 1] = bcc;
                addToList(subResHead, res);
                loc += MAX_PACKET_LEN;
            }
            byte[] subResHead = new byte[data.length - loc + 5];
            subResHead[0] = 0x50;
            //计算包的序号
            if (loc == 0) {
                subResHead[1] = (byte) ((count >> 8 & 0xFF) | 0x80);
                subResHead[2] = (byte) (count & 0xFF);
            } else {
                int index = loc / MAX_PACKET_LEN + 1;
                subResHead[1] = (byte) (index >> 8 & 0xFF);
                subResHead[2] = (byte) (index & 0xFF);
            }
            //计算长度域
            subResHead[3] = (byte) (data.length - loc);

            //从头数据的第5位开始填入
            System.arraycopy(data, loc, subResHead, 4, subResHead.length - 5);
            //计算bcc
            byte bcc = BccUtil.getBcc(subResHead, subResHead.length - 1);
            subResHead[subResHead.length - 1] = bcc;

            addToList(subResHead, res);
        }
        return res;
    }

    //按MAX_SUB_PACKET_LEN拆分后放入list
    private void addToList(byte[] subResHead, List<byte[]> res) {
        // Example with MAX_SUB_PACKET_LEN 20: a 100-byte frame gives four chunks in the loop and a
        // fifth 20-byte piece after it, and a 15-byte frame gives one chunk. The tail piece is
        // never empty because every frame has at least five bytes.
        int loc = 0;
        while (subResHead.length - loc > MAX_SUB_PACKET_LEN) {
            byte[] tmp = new byte[MAX_SUB_PACKET_LEN];
            System.arraycopy(subResHead, loc, tmp, 0, MAX_SUB_PACKET_LEN);
            res.add(tmp);
            loc += MAX_SUB_PACKET_LEN;
        }

        //最后一部分还是放进去
        byte[] tmp = new byte[subResHead.length - loc];
        System.arraycopy(subResHead, loc, tmp, 0, tmp.length);
        res.add(tmp);
    }
}
