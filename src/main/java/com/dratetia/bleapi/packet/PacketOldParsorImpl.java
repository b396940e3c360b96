/*
 * Rebuilds messages from the same frame layout as the notification parser, but with a fixed
 * 15-byte payload and no replies, timeout or gap tracking. recv checks the BCC, then either starts
 * a message from a first frame or stores a later frame into packets by its number. When the
 * highest-numbered frame arrives, merge joins the slots and reports through parsorCallback,
 * passing null if any slot is missing.
 */
package com.dratetia.bleapi.packet;

import android.util.Log;

import com.dratetia.bleapi.utils.BccUtil;

public class PacketOldParsorImpl implements IPacketParsor{

    private static final int MAX_PACKET_SIZE = 15;

    private byte[][] packets = null;
    private IPacketParsor.IOnParsorCallback parsorCallback;

    public PacketOldParsorImpl(IOnParsorCallback onParsorCallback) {
        parsorCallback = onParsorCallback;
    }

    /**
     * 解析后台发来的数据包
     * @param data
     *
     */
    @Override
    public void recv(byte[] data) {
        if (!checkBcc(data))
            Log.i("merge", "BCC校验出错");
        else if (isFirstPkt(data)) {       //如果是首帧
            int count = getCount(data);
            // Count 0 is rejected, and a multi-frame start must carry a full 15 payload bytes,
            // because that many are copied from offset 3.
            if (count < 1 || (count > 1 && data.length < MAX_PACKET_SIZE + 4)) {
                Log.i("merge", "收到未能处理的信息帧");
                return;
            }
            if (count == 1) {
                int len = data.length - 4;
                byte[] res = new byte[len];
                System.arraycopy(data, 3, res, 0, len);
                parsorCallback.onParsor(res);
            } else {
                // A new first frame replaces any partial message and drops its frames.
                packets = new byte[count][];
                byte[] tmp = new byte[MAX_PACKET_SIZE];
                System.arraycopy(data, 3, tmp, 0, MAX_PACKET_SIZE);
                packets[0] = tmp;
            }
        } else {
            // Non-first frames are ignored without a log entry when no message is in progress.
            if (packets != null) {
                int index = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                if (index < 1 || index > packets.length || data.length - 4 > MAX_PACKET_SIZE) {
                    Log.i("merge", "收到未能处理的信息帧");
                    return;
                }
                byte[] tmp = new byte[data.length - 4];
                System.arraycopy(data, 3, tmp, 0, data.length - 4);
                packets[index - 1] = tmp;

                //合并信息帧
                if (index == packets.length) {
                    merge();
                }

            }
        }
    }

    /**
     * 合并多帧
     */
    private void merge() {
        if (packets[packets.length - 1] != null) {
            // Every slot before the last is taken to hold exactly 15 bytes: 2 slots with a 4-byte
            // last slot give 19.
            int len = (packets.length - 1) * MAX_PACKET_SIZE + packets[packets.length - 1].length;
            byte[] data = new byte[len];
            for (int i = 0; i < packets.length; i++) {
                byte[] packet = packets[i];
                if (packet == null) {
                    packets = null;
                    Log.i("merge", "收到信息不全，无法重组信息帧");
                    // Failure is reported to the callback as null, so a callback must handle a
                    // null result.
                    parsorCallback.onParsor(null);
                    return;
                }
                System.arraycopy(packet, 0, data, i * MAX_PACKET_SIZE, packet.length);
            }
            parsorCallback.onParsor(data);
            packets = null;
        } else {
            packets = null;
            Log.i("merge", "没有收到最后一帧数据，无法重组信息帧");
            parsorCallback.onParsor(null);
        }
    }

    /**
     * 检测数据包BCC码
     * @param data
     * @return
     */
    private boolean checkBcc(byte[] data) {
        boolean result = false;
        if (data != null && data.length >= 4) {
            byte b = data[data.length - 1];
            if (b == BccUtil.getBcc(data, data.length - 1))
                result =  true;
        }
        return result;
    }

    /**
     * 是否是首帧
     * @param packet
     * @return
     */
    private boolean isFirstPkt(byte[] packet) {
        if (packet != null && packet.length != 0 && (packet[1] & 0x80) != 0x00)
            return true;
        else
            return false;
    }

    /**
     * 从首帧获取packet个数
     * @param packet
     * @return
     */
    private int getCount(byte[] packet) {
        return ((packet[1] & 0x7F) << 8) | (packet[2] & 0xFF);
    }
}
