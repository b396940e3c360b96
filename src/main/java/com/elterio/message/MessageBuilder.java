/*
 * Parses received hex packets by the command field in characters 8 to 12. A "2711" reply saves its
 * sequence and tail into OBUManager.RecData and moves the connection flow to step 8. A "2713"
 * check packet saves the whole packet, moves to step 9 and marks MainConnect usable. Any other
 * packet is treated as business data: it is unwrapped into a MessageBean, and its XOR checksum is
 * checked. unpack returns 1 for a check packet, 0 for a bad checksum, the MessageBean for business
 * data, or a plain Object for a 2711 reply.
 */
package com.elterio.message;

import com.elterio.connect.MainConnect;
import com.elterio.util.Lg;

import etc.obu.service.OBUManager;

public class MessageBuilder {
	private static String STX = "24";
	public static String RSCTL = "";
	private static int rsctl = 0;
	private static int businessRsctl = 0;
	public static String sCurPack = "00";  //当前蓝牙命令包序列
	public static String FRAME_COUNT = "";
	public static String FRAME_TOTAL = "";
	public static String LEN = "";
	
	private static int MAX_LEN = 13;  //最大长度
	
	public static String DATA = "";
	public static String BCC = "";
	public static int poly; // 多项式
	private static PackageBean pakBean = new PackageBean();
	public static String lastRsctl = "";
	private static String strDataLast = "";


	public static void addBusinessRsctl() {
		 // Advances only while MainConnect.newProtocol is set, wrapping from 7 back to 0.
		 if (MainConnect.newProtocol ) {  //如果是新协议才进行累加
		businessRsctl++;
		if (businessRsctl > 7) {
			businessRsctl = 0;
		}
		 }
	}

	/**
	 * Offsets are hex characters: 4–8 length, 8–12 command, 12–16 sequence, so hex needs at least
	 * 12 characters.
	 */
	public static Object unpack(String hex) throws Exception {
		Object object = new Object();

		MessageBean messageBean = new MessageBean();
		PackageBean packageBean = new PackageBean();
		
		String command = hex.substring(8, 12);
		
		if ("2711".equals(command))  //第一包 应答包
		{
			
			packageBean.setWxLen(hex.substring(0+4, 4+4));  //长度
			packageBean.setWxCMD(hex.substring(0+8 , 8+4));  //命令
			packageBean.setWxSeq(hex.substring(0+12, 12+4));  //序列号
			packageBean.setWxData(hex.substring(0+16 , hex.length()) );//数据内容
		    // The 4-character sequence followed by the last 12 characters (6 bytes) of the packet.
		    strDataLast = hex.substring(12, 16) + hex.substring(hex.length() - 12, hex.length());
		    OBUManager.RecData = strDataLast;
		    
		    MainConnect.getInstance().BleConnectFlow(1,8);
		}
		else
		if ("2713".equals(command))  //检查包
		{
			OBUManager.RecData = hex;
		    MainConnect.getInstance().BleConnectFlow(1,9);
			 MainConnect.getInstance().canUse = true;   //第一包检查包 说明初始化 可以使用啦
			object = 1;
		}
		else   //业务数据在此
		{
			Lg.e("rev ", "rev data" + hex);

				packageBean.setWxLen(hex.substring(0+4, 4+4));  //长度
				packageBean.setWxCMD(hex.substring(0+8, 8+4));  //命令
				packageBean.setWxSeq(hex.substring(0+12, 12+4));  //序列号
				// Business layout: characters 16–24 are extra, the data runs from 24 to six
				// characters before the end, and the last 6 characters are the tail.
				packageBean.setWxExtra(hex.substring(0+16 , 16+8));  //附加
				packageBean.setWxData(hex.substring(0+24 , hex.length()-6) );//数据内容
				packageBean.setWxTail(hex.substring(hex.length()-6 , hex.length() ));  //结尾
				

				
				// Example: wxData "24000102AABB12" gives index 00, total 01, length 02, data AABB
				// and BCC 12. The checksum passes because 00^01^02^AA^BB is 0x12.
				messageBean.setFRAME_COUNT(packageBean.getWxData().substring(0+2, 2+2));  //当前包序
				messageBean.setFRAME_TOTAL(packageBean.getWxData().substring(0+4,4+2));  //总包数
				messageBean.setLEN(packageBean.getWxData().substring(0+6,6+2));  //数据长度
				messageBean.setDATA(packageBean.getWxData().substring(0+8 , packageBean.getWxData().length() - 2));  //数据
				messageBean.setBCC(packageBean.getWxData().substring(packageBean.getWxData().length() - 2 , packageBean.getWxData().length() ));  //bcc校验值
				
				// A checksum mismatch returns 0, boxed as an Integer, instead of the bean.
				if (!messageBean.getBCC().isEmpty() ) {
					if (!messageBean.isRightBCC()) {
						Lg.e("wxBCC", "校验不正确:" + messageBean.getBccData());
						object = 0;
					} else {
						object = messageBean;
					}
				} else {
					object = messageBean;
				}
		}
			
		return object;
	}

	/**
	 * Clears the shared static pakBean.
	 */
	public static void resetPakBean() {
		pakBean.clear();

	}

	/**
	 * 补齐两位，两位不足补0
	 * */
	private static String addzero(String str, int num) {
		// Left-pads with zeros to num*2 characters: ("5", 1) gives "05". Longer strings come back
		// unchanged, and null comes back as null.
		if (str != null) 
		{
		for (int i = 0; i < (num * 2); i++) 
		{
			if (str.length() < (num * 2)) 
			{
				str = "0" + str;
			} else {
				break;
			}
		}
		}
		return str;
	}
	
	/**
	 * 异或运算
	 * 
	 * @param content
	 *            要做异或运算的字符串
	 * */
	private static String yihuo(String content) {
		// XOR of every byte, returned as hex without padding.
		int value = 0;
		String[] pairs = hexStr2(content);

		for (int i = 0; i < pairs.length; i++) {
			value = value ^ Integer.parseInt(pairs[i], 16);
		}
		return Integer.toHexString(value);
	}

	/**
	 * Parses each pair of characters and casts it to a byte, so "FF" becomes -1. An odd last
	 * character is ignored, and non-hex text throws NumberFormatException.
	 */
	private static byte[] hex2byte2(String value) throws NumberFormatException {
		byte[] b = new byte[value.length() / 2];

		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2),
					16);

		}
		return b;
	}

	/**
	 * Splits the string into 2-character pieces; an odd last character is dropped.
	 */
	private static String[] hexStr2(String hexstr) {
		int len = hexstr.length() / 2;
		String[] strs = new String[len];

		for (int i = 0; i < len; i++) {
			try {
				strs[i] = hexstr.substring(i * 2, i * 2 + 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strs;
	}
}
