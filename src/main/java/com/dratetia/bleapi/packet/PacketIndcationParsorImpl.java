/*
 * Rebuilds payloads from frames that arrive in fixed-size chunks, which is how
 * PacketIndicationCreatorImpl cuts them. recv collects chunks in tmpBuf until one frame is
 * complete, checks the trailing BCC on the final-chunk path, and passes the frame to parse. parse
 * sends the first frame, whose header carries the total count, to firstPacket and every other
 * frame to nonFirstPacket. nonFirstPacket files payloads into packets by index, and merge joins
 * them once the last index arrives and reports the result through the callback. All counters are
 * instance state kept across calls, so chunks must be fed one stream at a time and in order.
 */
package com.dratetia.bleapi.packet;

import android.util.Log;

import com.dratetia.bleapi.utils.BccUtil;
import com.dratetia.bleapi.utils.Utils;

public class PacketIndcationParsorImpl implements IPacketParsor {

    private IPacketParsor.IOnParsorCallback parsorCallback;

    /**
     * maxSubPacketLen is the size of one received chunk and maxPacketLen is the payload size of a
     * full frame. A full frame therefore takes maxPacketLen + 5 bytes: four header bytes, the
     * payload and one BCC byte.
     */
    private int maxSubPacketLen;
    private int maxPacketLen;
    /**
     * tmpBuf holds the bytes of the frame being assembled. subIndex is where the next chunk is
     * written and advances by whole chunk slots, while curLen counts the bytes actually received.
     */
    private byte[] tmpBuf;
    private int subIndex;
    private int curLen;

    /**
     * packets has one slot per frame index and holds that frame's payload without header or BCC.
     * curCount is the total taken from the first frame, and subLen is the length byte read from
     * the first chunk.
     */
    private byte[][] packets = null;
    private int curCount = 0;
    private int subLen = 0;

    public PacketIndcationParsorImpl(int maxPacketLen,
                                     int maxSubPacketLen,
                                     IPacketParsor.IOnParsorCallback parsorCallback) {
        this.maxPacketLen = maxPacketLen;
        this.maxSubPacketLen = maxSubPacketLen;
        this.tmpBuf = new byte[maxPacketLen + 5];
        this.subIndex = 0;
        this.curLen = 0;
        this.parsorCallback = parsorCallback;
    }

    private void showParseData() {
        System.out.printf("subIndex:%d, curLen:%d, curCount:%d, subLen:%d\n",
                subIndex, curLen, curCount, subLen);
    }

    /**
     * Example with maxPacketLen 95 and maxSubPacketLen 20: a full 100-byte frame arrives as five
     * 20-byte chunks. After the fifth, subIndex reaches 100, which is not below 100, so the else
     * branch checks and parses it. A 35-byte frame with a 30-byte payload arrives as 20 then 15
     * bytes, and the short second chunk also takes the else branch.
     */
    @Override
    public void recv(byte[] data) {
        //将新收到的数据存储到缓存中
        System.arraycopy(data, 0, tmpBuf, subIndex, data.length);
        subIndex += maxSubPacketLen;
        curLen += data.length;

        showParseData();

        // Stays in the collecting branch while the buffer has room and the chunk is full-size; a
        // shorter chunk marks the end of the frame.
        if (subIndex < maxPacketLen + 5 && data.length >= maxSubPacketLen) {

            if(subLen == curLen - 5){   //当接受的长度 == 数据部分 + 5
                parse(tmpBuf, curLen);
                subIndex = 0;
                curLen = 0;
            }

            else if (subIndex == maxSubPacketLen) { //第一次接受数据
                // Byte 3 of the first chunk is the frame's length byte, the payload size. If
                // payload plus five equals one chunk, the frame is already whole.
                subLen = data[3];   //获取长度域的长度
                if (subLen == maxSubPacketLen - 5) { //假如第一次接受的数据足够发一包
                    parse(tmpBuf, curLen);
                    subIndex = 0;
                    curLen = 0;
                }
            }
        } else {    //处理存储到缓存的数据
            // The last received byte is the BCC, compared with BccUtil.getBcc over the bytes
            // before it. On a mismatch the frame is dropped, but the counters are still reset
            // below.
            byte old_bcc = tmpBuf[curLen - 1];
            byte new_bcc = BccUtil.getBcc(tmpBuf, curLen - 1);
            if (old_bcc != new_bcc) {
                System.out.println("解析失败：BCC校验错误");
            } else {
                parse(tmpBuf, curLen);
            }
            //数组重置
            subIndex = 0;
            curLen = 0;
            subLen = 0;
            tmpBuf = new byte[maxPacketLen + 5];
        }

    }


    /**
     * len is the frame length held in tmpBuf, which can be shorter than the array itself. The
     * first-frame flag in header byte 1 decides the route.
     */
    private void parse(byte[] data, int len) {

        if (isFirstPkt(data)) {//第一组数据
            firstPacket(data, len);
        } else {//非第一组数据
            nonFirstPacket(data, len);
        }
    }


    private void firstPacket(byte[] data, int len) {
        int count = getCount(data);//解析总包数
        if (count < 1) {
            System.out.println("解析失败：包总数错误");
            return;
        }
        curCount = count;//第一个包，包含总包数信息

        if (count == 1) { //当只有一个包的时候，不需要拼接packets直接回调
            // A single frame carries the whole payload: skipping the four header bytes and the
            // trailing BCC leaves len - 5 bytes.
            byte[] res = new byte[len - 5];
            System.arraycopy(data, 4, res, 0, len - 5);//去掉头和BCC
            parsorCallback.onParsor(res);

            //回调完毕，数组重置
            subLen = 0;
            subIndex = 0;
            curCount = 0;
            curLen = 0;
        } else {//当有多个包的时候拼接data
            packets = new byte[count][];
            // The first frame of a multi-frame message is always full, so exactly maxPacketLen
            // payload bytes go into slot 0.
            byte[] tmp = new byte[maxPacketLen];
            System.arraycopy(data, 4, tmp, 0, maxPacketLen);//数据不包括头信息
            packets[0] = tmp;
        }
    }

    private void nonFirstPacket(byte[] data, int len) {
        // Later frames carry their 1-based index in bytes 1 and 2 with the top flag bit clear.
        // Index n is stored in slot n - 1.
        int index = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);//求data中的Index
        if (packets != null) {
            if (index < 1 || index > packets.length) {
                Log.i("parse", "包序号超出范围:" + Utils.bytesToHexString(data));
                return;
            }
            byte[] tmp = new byte[len - 5];
            System.arraycopy(data, 4, tmp, 0, tmp.length);//拷贝非第一包到tmp中
            packets[index - 1] = tmp;//同步到packets中
            if (index == curCount) {//当包的序号等于包的总数，说明最后一个包到达，可以拼接了
                merge();
            }
        } else {
            Log.i("parse", "收到未能处理的消息:" + Utils.bytesToHexString(data));
        }
    }

    /**
     * Every slot but the last is taken to be exactly maxPacketLen long, so slot i lands at offset
     * i * maxPacketLen. Example: 200 bytes with maxPacketLen 95 give payloads of 95, 95 and 10, so
     * len = 2 * 95 + 10 = 200. One missing slot discards the whole message.
     */
    private void merge() {
        //完整数据包的最后一帧不为空则可以拼接packets
        if (packets[packets.length - 1] == null) {
            packets = null;
            System.out.println("没有收到最后一帧数据，无法重组信息帧");
            return;
        }

        //计算完整包的长度
        int len = (packets.length - 1) * maxPacketLen + packets[packets.length - 1].length;
        byte[] data = new byte[len];

        //合并所有包数据
        for (int i = 0; i < packets.length; i++) {
            byte[] packet = packets[i];//取第i个数据
            if (packet == null) {//当数据包丢失，直接释放所有的包的缓存空间
                packets = null;
                System.out.println("收到信息不全，无法重组信息帧");
                return;
            }
            System.arraycopy(packet, 0, data, maxPacketLen * i, packet.length);
        }
        //向上层汇报，已经重组合法数据包
        parsorCallback.onParsor(data);


        //回归初始条件
        packets = null;
        subLen = 0;
        subIndex = 0;
        curCount = 0;
        curLen = 0;

    }

    /**
     * 判断这个包是不是第一包(头包含了包总数量)
     */

    private boolean isFirstPkt(byte[] packet) {
        if (packet == null || packet.length == 0) return false;
        return (packet[1] & 0x80) != 0;
    }

    /**
     * 第二字节 & 0111 1111 可以得出无符号字节长度，数量最大32767
     */
    private int getCount(byte[] packet) {
        // Example: bytes 0x81 0x02 give (0x01 << 8) | 0x02 = 258, and 0x80 0x03 give 3.
        return ((packet[1] & 0x7F) << 8) | (packet[2] & 0xFF);
    }
}
