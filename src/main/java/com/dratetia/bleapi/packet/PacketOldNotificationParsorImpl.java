/*
 * Receives frames in the layout made by PacketOldNotificationCreatorImpl, rebuilds multi-frame
 * messages and answers the sender over connHelper with frames from creator. recv routes each frame
 * that passes the BCC check to control handling, firstPacket or nonFirstPacket. firstPacket
 * allocates packets and sets curCount. nonFirstPacket fills slots, finds gaps through curIndex and
 * lostIndex, and calls merge, which joins and clears the slots. Each first frame starts a Timer
 * task that reports a timeout to sendCallback after t2Time milliseconds, unless a completed,
 * single-frame or rejected message cancels it first.
 */
package com.dratetia.bleapi.packet;

import android.util.Log;

import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.ErrorCodeConstant;
import com.dratetia.bleapi.utils.BLEConnHelper;
import com.dratetia.bleapi.utils.BccUtil;
import com.dratetia.bleapi.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class PacketOldNotificationParsorImpl implements IPacketParsor{
    private byte[][] packets = null;
    private INotifycationCallback notifycationCallback;
    private int maxPacketSize = 15;
    private int curCount = 0;
    private int curIndex = 0;
    private int lostIndex = -1;

    private BLEConnHelper connHelper;
    private PacketOldNotificationCreatorImpl creator;
    private BleSendCallback sendCallback;

    private Timer timer = new Timer();
    private TimerTask T2 = null;
    private static final int t2Time = 500;  //接收总超时时间
    /**
     * Every frame whose number is a multiple of this triggers a frameF1(0) reply.
     */
    private static final int T3 = 10;

    public PacketOldNotificationParsorImpl(int maxPacketSize, INotifycationCallback notifycationCallback, BLEConnHelper connHelper, PacketOldNotificationCreatorImpl creator, BleSendCallback sendCallback) {
        this.notifycationCallback = notifycationCallback;
        this.maxPacketSize = maxPacketSize;
        this.connHelper = connHelper;
        this.creator = creator;
        this.sendCallback = sendCallback;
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
        else if (isCtrlPkt(data)) {
            if (data.length < 6) {
                Log.i("parse", "收到未能处理的消息:" + Utils.bytesToHexString(data));
                return;
            }
            byte[] tmp = new byte[3];
            // Bytes 3 to 5 are passed on, and the length check above guarantees they exist. In the
            // frameF2 layout these are the marker and the two-byte frame number.
            System.arraycopy(data, 3, tmp, 0, 3);
            if(notifycationCallback != null)
                notifycationCallback.ctrlRecv(tmp);
        }
        else if (isFirstPkt(data)) {       //如果是首帧
            // The timeout restarts on every first frame. A rejected or single-frame message
            // cancels it again straight away.
            setOrResetT2();
            firstPacket(data);
        } else {
            nonFirstPacket(data);
        }
    }

    /**
     * 首帧处理
     * @param data
     */
    private void firstPacket(byte[] data) {
        int count = getCount(data);
        // A multi-frame start needs a full first frame, because maxPacketSize bytes are copied
        // from offset 3. Count 0, as slipt produces for empty input, is rejected.
        if (count < 1 || (count > 1 && data.length < maxPacketSize + 4)) {
            closeT2();
            Log.i("parse", "收到未能处理的消息:" + Utils.bytesToHexString(data));
            return;
        }
        curCount = count;
        curIndex = 1;
        if (count == 1) {
            closeT2();
            int len = data.length - 4;
            byte[] res = new byte[len];
            System.arraycopy(data, 3, res, 0, len);
            // For a single-frame message, everything between the 3-byte header and the BCC byte is
            // delivered at once and no slots are kept.
            notifycationCallback.dataRecv(res);
        } else {
            // Starting a new message discards any partial one still held in packets.
            packets = new byte[count][];
            byte[] tmp = new byte[maxPacketSize];
            System.arraycopy(data, 3, tmp, 0, maxPacketSize);
            packets[0] = tmp;
        }
    }

    /**
     * 非首帧处理
     * @param data
     */
    private void nonFirstPacket(byte[] data) {
        int index = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        // The frame that was asked for again has arrived. It is acknowledged with frameF1 and then
        // stored like any other frame.
        if(index == lostIndex){//补发的数据包
            lostIndex = -1;
            connHelper.sendWidthNoResponse(creator.frameF1(index), sendCallback);
        }else if(curIndex + 1 < index) {    //发生丢包
            Log.i("parsor", "curIndex:" + curIndex + ", index:" + index);
            lostIndex = curIndex + 1;
            connHelper.sendWidthNoResponse(creator.frameF2(curIndex + 1), sendCallback);
            return;
        }
        // curIndex advances by one for each frame that gets past the gap check, whatever number
        // that frame carries.
        curIndex++;

        // The completion reply is sent as soon as the last frame number arrives, before the checks
        // below, so it goes out even if that frame is then rejected.
        if(curCount == index)
            connHelper.sendWidthNoResponse(creator.frameF3(), sendCallback);

        if(index % T3 == 0)
            connHelper.sendWidthNoResponse(creator.frameF1(0), sendCallback);

        if (packets != null) {
            // Rejects numbers outside 1..count and payloads longer than a full frame, since merge
            // relies on every slot fitting that layout.
            if (index < 1 || index > packets.length || data.length - 4 > maxPacketSize) {
                Log.i("parse", "收到未能处理的消息:" + Utils.bytesToHexString(data));
                return;
            }
            byte[] tmp = new byte[data.length - 4];
            System.arraycopy(data, 3, tmp, 0, tmp.length);
            packets[index - 1] = tmp;

            //合并信息帧
            if (index == curCount) {
                closeT2();
                merge();
            }
        } else {
            closeT2();
            Log.i("parse", "收到未能处理的消息:" + Utils.bytesToHexString(data));
        }
    }

    /**
     * 合并所有信息帧
     */
    private void merge() {
        if (packets[packets.length - 1] != null) {
            // Every slot except the last is taken as full: 3 slots with a 10-byte last slot and
            // maxPacketSize 15 give 2*15+10 = 40 bytes.
            int len = (packets.length - 1) * maxPacketSize + packets[packets.length - 1].length;
            byte[] data = new byte[len];
            for (int i = 0; i < packets.length; i++) {
                byte[] packet = packets[i];
                // A missing middle frame discards the whole message without calling
                // notifycationCallback.
                if (packet == null) {
                    packets = null;
                    Log.i("merge", "收到信息不全，无法重组信息帧");
                    return;
                }
                System.arraycopy(packet, 0, data, i * maxPacketSize, packet.length);
            }
            notifycationCallback.dataRecv(data);
            packets = null;
        } else {
            packets = null;
            Log.i("merge", "没有收到最后一帧数据，无法重组信息帧");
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
            // The BCC is computed over every byte except the last and compared with the last byte.
            // Frames under 4 bytes cannot hold a header and BCC, so they fail.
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
        if (packet != null && packet.length != 0 && (packet[1] & 0x80) != 0x00 )
            return true;
        else
            return false;
    }

    /**
     * 是否控制帧
     * @param packet
     * @return
     */
    private boolean isCtrlPkt(byte[] packet) {
        return packet != null && (packet[0] == (byte)0xA3 || packet[0] == (byte)0xA2);
    }

    /**
     * 从首帧获取packet个数
     * @param packet
     * @return
     */
    private int getCount(byte[] packet) {
        // The 0x7F mask strips the first-frame flag, so bytes 0x80 0x03 give 3.
        return ((packet[1] & 0x7F) << 8) | (packet[2] & 0xFF);
    }

    private void closeT2() {
        if(T2 != null) {
            T2.cancel();
            T2 = null;
        }
    }

    private void setOrResetT2() {
        if(T2 != null)
            T2.cancel();
        T2 = new T2TimeTask();
        timer.schedule(T2, t2Time);
    }

    private class T2TimeTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer thread, not on the thread that calls recv. It only reports
            // the timeout and clears T2, leaving packets and curIndex as they were.
            if(sendCallback != null)
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "接收数据超时");

            if(T2 != null) {
                T2.cancel();
                T2 = null;
            }
        }
    }

    public interface INotifycationCallback {
        public void dataRecv(byte[] data);
        public void ctrlRecv(byte[] data);
    }
}
