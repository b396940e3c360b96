/*
 * Rebuilds payloads from notification frames, one whole frame per call, and runs the flow control
 * with the sender. recv checks each frame's BCC and passes 0xA0-led control frames to ctrlRecv.
 * Other frames have their payloads stored in packets by index, then joined in merge and reported
 * through dataRecv. During a transfer it replies through BLEConnHelper with frames from
 * PacketNotificationCreatorImpl: F2 to request a gap, F1 when the gap is filled or at every tenth
 * index, and F3 on completion. A T2 task, restarted on each first frame and each in-range later
 * frame, reports a timeout to BleSendCallback after 500 ms without one.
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

public class PacketNotificationParsorImpl implements IPacketParsor {
    private byte[][] packets = null;
    /**
     * Payload bytes in a full frame; merge places slot i at offset i * maxPacketSize.
     */
    private int maxPacketSize = 15;
    private int curCount = 0;
    /**
     * curIndex goes up by one for each stored frame. lostIndex holds the first missing index after
     * a gap, or -1 when none is pending.
     */
    private int curIndex = 0;
    private int lostIndex = -1;
    /**
     * t2Time is the delay in milliseconds passed to Timer.schedule. T3 is the index interval at
     * which F1(0) is sent.
     */
    private final static int t2Time = 500;
    private final static int T3 = 10;
    /**
     * One Timer thread runs every T2 task for this parser, and T2 is the pending task, or null
     * when none is armed.
     */
    private Timer timer = new Timer();
    private TimerTask T2 = null;
    private INotifycationCallback notifycationCallback;
    private BLEConnHelper connHelper;
    private PacketNotificationCreatorImpl creator;
    private BleSendCallback sendCallback;
    public PacketNotificationParsorImpl(int maxPacketSize, INotifycationCallback notifycationCallback, BLEConnHelper connHelper, PacketNotificationCreatorImpl creator, BleSendCallback sendCallback) {
        this.notifycationCallback = notifycationCallback;
        this.maxPacketSize = maxPacketSize;
        this.connHelper = connHelper;
        this.creator = creator;
        this.sendCallback = sendCallback;
    }

    /**
     * Order matters: control frames also have 0x80 in byte 1, so testing isCtrlPkt before
     * isFirstPkt keeps them from being taken as a first frame. Frames shorter than four bytes or
     * with a wrong BCC are only logged.
     */
    @Override
    public void recv(byte[] data) {
        if (!checkBcc(data)) {//校验BCC

            Log.i("recv", "BCC校验出错");
        } else if (isCtrlPkt(data)) {
            //会话包的解析
            byte[] tmp = new byte[3];
            // Bytes 4 to 6 of a control frame are copied: the opcode and two argument bytes for F1
            // and F2 shapes.
            System.arraycopy(data, 4, tmp, 0, 3);
            if (notifycationCallback != null) {
                notifycationCallback.ctrlRecv(tmp);
            }
        } else if (isFirstPkt(data)) {//是第一包
            setOrResetT2();//一旦train开始，不管如何T2都会启动
            firstPacket(data);
        } else {//不是第一包
            nonFirstPacket(data);
        }
    }


    private void firstPacket(byte[] data) {
        int count = getCount(data);//获取包头总包数
        if (count < 1) {
            closeT2();
            Log.i("parse", "包总数错误:" + Utils.bytesToHexString(data));
            return;
        }
        curCount = count;//第一包包含总包信息
        curIndex = 1;
        // A single-frame transfer ends at once: T2 is stopped, F3 is sent when a connection helper
        // exists, and the payload minus four header bytes and the BCC is delivered.
        if (count == 1) {//如果只有一个包就直接回调不用存在缓冲区内
            closeT2();
            if (connHelper != null) {//有可能连接中断
                connHelper.sendWidthNoResponse(creator.frameF3(), sendCallback);
            }
            byte[] res = new byte[data.length - 5];
            System.arraycopy(data, 4, res, 0, res.length);
            notifycationCallback.dataRecv(res);

        } else {//有多个包得进缓存区内等待
            // curIndex starts at 1 because the first frame fills slot 0, so the next expected
            // index is 2.
            packets = new byte[count][];
            byte[] tmp = new byte[maxPacketSize];
            System.arraycopy(data, 4, tmp, 0, maxPacketSize);//去掉包头
            packets[0] = tmp;
        }
    }

    private void nonFirstPacket(byte[] data) {
        // Without a pending first frame, a later frame has no slot to go into and is only logged.
        if (packets == null) {
            Log.i("parse", "第一帧为空:" + Utils.bytesToHexString(data));
        } else {
            int index = (data[1] & 0xFF) << 8 | (data[2] & 0xFF);//求data中的Index
            if (index < 1 || index > packets.length) {
                Log.i("parse", "包序号超出范围:" + Utils.bytesToHexString(data));
                return;
            }
            setOrResetT2();//每收到一包，T2重新计时
            // Example: with curIndex 3, frame 6 arrives, so lostIndex becomes 4, F2(4) is sent and
            // frame 6 is not stored. When frame 4 arrives later it clears lostIndex, F1(4) is
            // sent, curIndex becomes 4 and the frame is stored as usual.
            if (index == lostIndex) {//之前丢失的包已补发到达
                lostIndex = -1;
                connHelper.sendWidthNoResponse(creator.frameF1(index), sendCallback);//告诉发送端从哪个index开始补发

            } else if (curIndex + 1 < index) {//如果当前包的index不等于前包加一 ，说明中间有漏掉的包
                Log.i("parsor", "curIndex:" + curIndex + ", index:" + index);
                lostIndex = curIndex + 1;//记录丢包的起点
                connHelper.sendWidthNoResponse(creator.frameF2(curIndex + 1), sendCallback);//请求补发丢失的包
                return;//丢包就不管了
            }
            // curIndex moves by one for each frame that gets here, whatever its index, so it
            // matches the index only while frames arrive in order.
            curIndex++;//包正常，包的序号自增1
            if (curCount == index) {//当包的总数等于包的序号,这个包就找到了，回复这个包传输好了
                if (connHelper != null) {//有可能连接中断
                    connHelper.sendWidthNoResponse(creator.frameF3(), sendCallback);
                }
            }
            // At indexes 10, 20, 30 and so on, F1 is sent with index 0.
            if ((index % T3) == 0) {
                if (connHelper != null) {//有可能连接中断
                    connHelper.sendWidthNoResponse(creator.frameF1(0), sendCallback);
                }
            }
            if (packets != null) {
                byte[] tmp = new byte[data.length - 5];
                System.arraycopy(data, 4, tmp, 0, tmp.length);//拷贝非第一包到tmp中
                packets[index - 1] = tmp;//同步到packets中

                if (index == curCount) {//当包的序号等于包的总数，说明最后一个包到达，可以拼接了
                    closeT2();
                    merge();
                }
            } else {
                closeT2();//数据不存在packets中就应该结束掉T2
                Log.i("parse", "收到未能处理的消息:" + Utils.bytesToHexString(data));
            }

        }
    }

    /**
     * Every slot but the last is taken to be maxPacketSize long; for example, maxPacketSize 15 and
     * payloads of 15, 15 and 10 give len 40. Only packets is cleared here, and curCount and
     * curIndex are set again by the next first frame.
     */
    private void merge() {
        //完整数据包的最后一帧不为空则可以拼接packets
        if (packets[packets.length - 1] == null) {
            packets = null;
            Log.i("merge", "没有收到最后一帧数据，无法重组信息帧");
            return;
        }

        //计算完整包的长度
        int len = (packets.length - 1) * maxPacketSize + packets[packets.length - 1].length;
        byte[] data = new byte[len];

        //合并所有包数据
        for (int i = 0; i < packets.length; i++) {
            byte[] packet = packets[i];//取第i个数据
            if (packet == null) {//当数据包丢失，直接释放所有的包的缓存空间
                packets = null;
                Log.i("merge","收到信息不全，无法重组信息帧");
                return;
            }
            System.arraycopy(packet, 0, data, maxPacketSize * i, packet.length);
        }
        //向上层汇报，已经重组合法数据包
        notifycationCallback.dataRecv(data);
        packets = null;
    }

    /**
     * The last byte must equal BccUtil.getBcc over the bytes before it. Null input or fewer than
     * four bytes fails.
     */
    private boolean checkBcc(byte[] data) {
        if (data != null && data.length >= 4) {
            byte old_bcc = data[data.length - 1];
            byte new_bcc = BccUtil.getBcc(data, data.length - 1);
            if (old_bcc == new_bcc) {
                return true;
            }
        }
        return false;
    }

    private boolean isFirstPkt(byte[] packet) {
        if (packet == null || packet.length == 0) return false;
        //第二字节第八位 = 1说明是第一包
        return (packet[1] & 0x80) != 0;
    }

    private boolean isCtrlPkt(byte[] packet) {
        return packet != null && packet[0] == (byte) 0xA0;
    }

    /**
     * 第二字节 & 0111 1111 可以得出无符号字节长度，数量最大32767
     */
    private int getCount(byte[] packet) {
        // Example: bytes 0x80 0x03 give count 3, and 0x81 0x02 give 258.
        return ((packet[1] & 0x7F) << 8) | (packet[2] & 0xFF);
    }

    /**
     * Runs on the Timer thread once t2Time passes without a reset. It reports
     * BLEAPI_ERROR_CODE_TIMEOUT through sendCallback and clears T2, leaving packets as they are.
     */
    private class T2TimeTask extends TimerTask {

        @Override
        public void run() {
            if (sendCallback != null) {
                sendCallback.onFailed(ErrorCodeConstant.BLEAPI_ERROR_CODE_TIMEOUT, "接收数据超时");
            }
            if (T2 != null) {
                T2.cancel();
                T2 = null;
            }
        }

    }

    /**
     * 关闭定时器
     */
    private void closeT2() {
        if (T2 != null) {
            T2.cancel();
            T2 = null;
        }
    }

    /**
     * 开启T2时钟
     */
    private void setOrResetT2() {
        // A cancelled TimerTask cannot be scheduled again, so each reset cancels the old task and
        // schedules a fresh T2TimeTask on the same timer.
        if (T2 != null) {
            T2.cancel();
        }
        T2 = new T2TimeTask();
        timer.schedule(T2, t2Time);
    }

    /**
     * ctrlRecv gets the three bytes after a control frame's header, and dataRecv gets a whole
     * rebuilt payload.
     */
    public interface INotifycationCallback {
        void ctrlRecv(byte[] ctrlData);

        void dataRecv(byte[] data);
    }
}
