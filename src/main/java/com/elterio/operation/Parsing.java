/*
 * Decodes hex-string frames from the device, drives the command flow through
 * MainConnect.BleCmdFlow and leaves extracted data in the static OBUManager.RecData. receive reads
 * the second byte as a status. On 00 it checks the trailing CRC8 of 0A and 1A frames and the third
 * byte against OBUManager.rsctl. It then picks RecData according to the first byte, several types
 * going through readPayload. getInstance hands out one shared instance, and clear empties its
 * parsed-value fields.
 */
package com.elterio.operation;

import android.util.Log;

import com.elterio.connect.MainConnect;
import com.elterio.util.EncodingUtil;
import com.elterio.util.Lg;
import com.util.HexUtil;

import etc.obu.data.CardInformation;
import etc.obu.service.OBUManager;

public class Parsing {

    private static Parsing me;
    private static final String TAG = Parsing.class.getSimpleName();

    private boolean isSuccess = false;
    private String re = "";
    public String systemInfo = "";
    public String obu_active_state = "";
    public int dis_counts = -1;
    public String obuNum = "";
    public String obuRandom = "";
    public static String strDataLast = "";
    public final String terminal_num = "010203040506";
    public String load_money = "00000001";
    public String old_money = "00000001";
    public String online_trade_num = "0000";
    public String pay_random = "00000000";
    public String mac_1 = "00000000";

    public CardInformation cardInfo = null;

    public String cardNum = "";
    public String cardBaLance = "";

    /**
     * 解析设备返回的数据
     *
     * @param order 十六进制数据帧
     * @throws Exception
     */
    public void receive(String order) throws Exception {
        Log.e(TAG, "实际数据---> " + order);
        isSuccess = false;

        // order needs at least four characters or substring throws; characters 2–4 hold the status
        // byte.
        if (order.substring(2, 4).equals("00")) // 状态值为00
        {
            // Set before any check, so the connection is marked usable even when the CRC8 or
            // sequence check below fails.
            MainConnect.getInstance().canUse = true;

            // The last byte is a CRC8 over everything before it. A mismatch ends the command with
            // flow 8.
            if ("0A".equals(order.substring(0, 2)) || "1A".equals(order.substring(0, 2))) {
                // CRC8校验
                String orderShuju = order.substring(0, order.length() - 2);
                // The CRC covers every byte but the last. It is turned into hex and padded to two
                // characters to compare with the final byte, so "5" becomes "05".
                int crc8 = HexUtil.CalCrc8(OBUManager.poly, orderShuju);
                String CRC8 = addzero(EncodingUtil.desToHex(crc8), 1);

                if (CRC8.equals(order.substring(order.length() - 2))) {
                    Lg.e("test", "CRC8校验后数据正确");
                } else {
                    Lg.e("test", "CRC8校验后数据不正确");
                    MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_ERROR);
                    return;
                }
            }

            // The third byte (characters 4–6) must exist and equal OBUManager.rsctl.
            if (order.length() >= 6) {
                if (OBUManager.rsctl.equals(order.substring(4, 6))) {
                    Lg.e("test", "业务帧序号正确");
                } else                //业务帧序号不同
                {
                    MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_ERROR);
                    return;
                }
            } else                    //接收数据长度不符
            {
                MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_ERROR);
                return;
            }

            // The first byte picks the slice kept in RecData. 0A, 6A and BA take a length-prefixed
            // payload, 1A just the status, 5A everything from character 10, 7A everything after
            // the first byte, and 8A and 9A the fourth byte.
            if ("0A".equals(order.substring(0, 2))) {
                readPayload(order);
            } else if ("1A".equals(order.substring(0, 2))) {
                OBUManager.RecData = order.substring(2, 4);
            } else if ("5A".equals(order.substring(0, 2))) {
                OBUManager.RecData = order.substring(10);
            } else if ("6A".equals(order.substring(0, 2))) {
                readPayload(order);
            } else if ("7A".equals(order.substring(0, 2))) {
                OBUManager.RecData = order.substring(2);
            } else if ("8A".equals(order.substring(0, 2))) {
                OBUManager.RecData = order.substring(6, 8);
            } else if ("9A".equals(order.substring(0, 2))) {
                OBUManager.RecData = order.substring(6, 8);
            } else if ("BA".equals(order.substring(0, 2))) {
                readPayload(order);
            } else {
                MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_ERROR);
            }

            Log.e(TAG, "OBUManager.RecData" + OBUManager.RecData);
            // This runs for status 00 once the CRC8 check, where there is one, and the sequence check have passed.
            MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_4);
        } else if ("FFFFFFFFFFFF".equalsIgnoreCase(order))    //收到后关闭连接
        {
            // Its status characters are "FF", so the 00 branch above never takes this frame.
            MainConnect.getInstance().close();
        } else if (order.substring(2, 4).equals("02"))
        {
            // Status 02 keeps the whole frame and signals STEP_CMD2_ERROR instead of the generic
            // error.
            OBUManager.RecData = order;
            MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD2_ERROR);
            MainConnect.getInstance().canUse = true;
        } else {
            Log.i("test", "非" + order.substring(0, 2) + "00  操作失败");
            // Any other status also keeps the whole frame for the caller.
            OBUManager.RecData = order;
            MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_ERROR);
            MainConnect.getInstance().canUse = true;
            isSuccess = false;
        }
    }

    /**
     * 按长度字节取出数据域，长度与帧不符时按接收错误处理
     *
     * @param order 十六进制数据帧
     * @throws Exception
     */
    private void readPayload(String order) throws Exception {
        // Layout read here: type, status, sequence and length bytes, then len data bytes. For
        // "0A000103AABBCC" plus a CRC byte, len is 3 and end is (4 + 3) * 2 = 14. RecData becomes
        // "AABBCC", and the CRC past end is dropped.
        if (order.length() >= 8) {
            int len = EncodingUtil.hexStringToInt(order.substring(6, 8));
            int end = (4 + len) * 2;
            // A frame too short for its length byte or its declared data signals STEP_CMD_ERROR
            // and leaves RecData unchanged.
            if (len >= 0 && end <= order.length()) {
                OBUManager.RecData = order.substring(8, end);
                return;
            }
        }
        MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_ERROR);
    }

    /**
     * Money and counter fields become empty strings, not their initial "00000001"-style values;
     * terminal_num, strDataLast and isSuccess are left as they are.
     */
    public void clear() {
        re = "";
        systemInfo = "";
        obuNum = "";
        obuRandom = "";
        obu_active_state = "";
        dis_counts = -1;
        load_money = "";
        old_money = "";
        online_trade_num = "";
        pay_random = "";
        mac_1 = "";
        cardInfo = null;
        cardNum = "";
        cardBaLance = "";
    }

    /**
     * Creates the instance on first call and returns that same one afterwards.
     */
    public static Parsing getInstance() {
        if (me == null) {
            me = new Parsing();
        }
        return me;
    }

    /**
     * 左侧补零至 num*2 位
     *
     * @param src
     * @param num
     * @return
     */
    private static String addzero(String src, int num) {
        // Prepends zeros until the string reaches num * 2 characters; longer strings pass
        // unchanged, and null comes back as null.
        if (src != null) {
            for (int i = 0; i < num * 2; i++) {
                if (src.length() < (num * 2)) {
                    src = "0" + src;
                } else {
                    break;
                }
            }
        }
        return src;
    }
}
