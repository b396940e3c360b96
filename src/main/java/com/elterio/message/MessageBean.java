/*
 * Models one frame of a hex-string protocol and splits an outgoing command into frames. create_24
 * builds a data area from a title with a business sequence nibble inserted, an optional length
 * byte, the content, and for A0 or A1 titles a CRC8 computed with OBUManager.poly. It then cuts
 * that data into frames of at most MAX_PACK_LEN bytes, each with an index, a total, a length and
 * an XOR checksum. Received frames are filled through setters that uppercase their values and are
 * checked with isRightBCC. The static sequence counter is shared by all callers.
 */
package com.elterio.message;

import android.text.TextUtils;
import android.util.Log;

import com.elterio.ex.ComException;
import com.elterio.util.EncodingUtil;
import com.util.HexUtil;

import etc.obu.service.OBUManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessageBean {
	private static int rsctl = 0;
	/**
	 * Cycles through 0 to 7 and becomes the nibble after "F" in the sequence byte.
	 */
	private static int businessRsctl = 0;
	private String ST = "24";
	private String CTL = "";

	private int ctl_7 = 0;

	/**
	 * Retry counter, raised by addCount and compared with MAX_TIMES by isMAX.
	 */
	private int currentTimes = 0;
	private int MAX_TIMES = 3;

	private String STX = "";
	private String RSCTL = "";
	private String type = "";
	private String FRAME_COUNT = "";
	private String FRAME_TOTAL = "";
	private String LEN = "";
	private String DATA = "";
	private String BCC = "";

	public static final String TYPE_MOBILE = "type_mobile";
	public static final String TYPE_OBU = "type_obu";

	// 命令包长度
	public static int MAX_PACK_LEN = 200;

	/**
	 * Wraps back after 7, so the next value after 7 is 0.
	 */
	public static void addBusinessRsctl() {
		businessRsctl++;
		if (businessRsctl > 7) {
			businessRsctl = 0;
		}
	}

	public static List<MessageBean> create_24(String title, String content)
			throws Exception {
		// Both arguments are hex strings, so each must have an even number of characters.
		if (title == null || content == null) {
			throw new ComException("title or content can't be null.");
		}
		if (title.length() % 2 != 0 || content.length() % 2 != 0) {
			throw new ComException("Invalid length of title or content.");
		}
		List<MessageBean> msgs = new ArrayList<>();

		StringBuilder sb = new StringBuilder();

		// A title of "0000" goes in unchanged. Any other title gets "F" plus the counter after its
		// first byte: title "A512" with counter 3 becomes "A5F312".
		if (title.equals("0000")) {
			sb.append(title);
		} else {
			sb.append(title.substring(0, 2));
			sb.append("F" + businessRsctl);
			if (title.length() > 2) {
				sb.append(title.substring(2));
			}
		}
		// A5 and A0 titles with content get one byte giving the content's length in bytes; content
		// "0102" adds "02".
		if (("A5".equals(title.substring(0, 2)) || "A0".equals(title
				.substring(0, 2))) && !TextUtils.isEmpty(content)) {
			sb.append(EncodingUtil.addzero(
					Integer.toHexString(content.length() / 2), 1));
		}
		sb.append(content);

		// The CRC8 covers everything built so far and uses OBUManager.poly, which must be set
		// before this call.
		if ("A0".equals(title.substring(0, 2))
				|| "A1".equals(title.substring(0, 2))) {
			String commad = String.valueOf(sb);
			Log.e("poly", "poly=  " + OBUManager.poly + "commad =" + commad);
			int crc8 = HexUtil.CalCrc8(OBUManager.poly, commad);
			Log.e("MessageBuilder", "  crc8 " + crc8 + "  CRC816="
					+ EncodingUtil.desToHex(crc8));
			String CRC8 = EncodingUtil.addzero(
					EncodingUtil.desToHex(crc8), 1);
			Log.e("poly", " send CRC8 " + CRC8);
			sb.append(CRC8);
			Log.e("MessageBuilder", "  sb " + sb);
			
		}

		// Length in bytes, since each byte takes two hex characters.
		int len = sb.length() / 2; // 数据区总长度

		// Example: len 450 gives 450/200 = 2 plus one for the remainder of 50, so 3 frames holding
		// bytes 0–199, 200–399 and 400–449. A len of exactly 200 still takes the single-frame
		// path.
		if (len > MAX_PACK_LEN) {
			// 分包数
			int paks = (len / MAX_PACK_LEN) + ((len % MAX_PACK_LEN) > 0 ? 1 : 0);
			Log.e("weixinsetCmd", "paks = " + paks);
			
			// Frame i starts at character i*2*MAX_PACK_LEN, which is i*400 with the default size.
			for (int i = 0; i < paks; i++) {
				MessageBean msgBean = new MessageBean();
				msgBean.ST = "24";
				msgBean.FRAME_COUNT = EncodingUtil.addzero(
						Integer.toHexString(i), 1);
				msgBean.FRAME_TOTAL = EncodingUtil.addzero(
						Integer.toHexString(paks), 1);
				// The last frame takes whatever remains.
				if ((i + 1) == paks) {
					// 最后一包
					msgBean.DATA = sb.substring(i * 2 * MAX_PACK_LEN);
				} else {
					msgBean.setDATA(sb.substring(i * 2 * MAX_PACK_LEN,
							i * 2 * MAX_PACK_LEN + MAX_PACK_LEN * 2));
				}
				msgBean.setLEN(EncodingUtil.addzero(
						Integer.toHexString(msgBean.getDATA().length() / 2), 1));
				// The checksum covers the index, total, length and data, but not ST.
				msgBean.setBCC(EncodingUtil.addzero(
						EncodingUtil.yihuo1(msgBean.getBccContent()), 1));
				msgs.add(msgBean);
			}
		} else {
			// A single frame is always index 00 of total 01.
			MessageBean msgBean = new MessageBean();
			msgBean.ST = "24";
			msgBean.setFRAME_COUNT("00");
			msgBean.setFRAME_TOTAL("01");
			msgBean.LEN = EncodingUtil.addzero(Integer.toHexString(len), 1);
			msgBean.DATA = sb.toString();
			msgBean.BCC = EncodingUtil.addzero(
					EncodingUtil.yihuo1(msgBean.getBccContent()), 1);

			msgs.add(msgBean);

			// Stores the second data byte into OBUManager.rsctl; for titles other than "0000" this
			// is the F-plus-counter byte. The multi-frame path does not set it.
			if (msgBean.getDATA().length() >= 4) { 
				
				OBUManager.rsctl = msgBean.getDATA().substring(2, 4);
			}

		}

		return msgs;
	}

	/**
	 * Setting bit 7 adds 128: serial 5 with bit7 = 1 gives 133, which is "85".
	 */
	public static String calCTL(int bit7, int serial) {
		String bind = "";

		if (bit7 == 0) {
			bind = EncodingUtil.addzero(Integer.toHexString(serial), 1);
		} else {
			serial += 128;
			bind = EncodingUtil.addzero(Integer.toHexString(serial), 1);
		}
		return bind;
	}

	/**
	 * Order on the wire: ST, index, total, length, data, BCC.
	 */
	public String getFrameData() {
		return getST() + getFRAME_COUNT() + getFRAME_TOTAL() + getLEN()
				+ getDATA() + getBCC();
	}

	/**
	 * Uses CTL, which create_24 never sets, so it stays empty unless setCTL was called.
	 */
	public String getBccData() {
		return getCTL() + getLEN() + getDATA();
	}

	public String getST() {
		return ST;
	}

	public void setST(String sT) {
		ST = sT;
	}

	public String getCTL() {
		return CTL;
	}

	public void setCTL(String cTL) {
		CTL = cTL;
	}

	/**
	 * Swaps the two characters of RSCTL: "AB" becomes "BA". RSCTL needs at least two characters.
	 */
	public String getRSCTLBak() {
		char[] chars = RSCTL.toCharArray();
		char[] swapped = { chars[1], chars[0] };
		return new String(swapped);
	}

	public void addCount() {
		currentTimes += 1;
	}

	/**
	 * Becomes true once addCount has been called MAX_TIMES times (3).
	 */
	public boolean isMAX() {
		boolean result = false;

		if (currentTimes >= MAX_TIMES) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public int getTimes() {
		return currentTimes;
	}

	public String getSTX() {
		return STX;
	}

	public void setSTX(String stx) {
		this.STX = stx.toUpperCase(Locale.ENGLISH);
	}

	public String getRSCTL() {
		return RSCTL;
	}

	/**
	 * A first character of A marks the frame mobile and a second character of B marks it OBU; B
	 * wins if both are present. Needs at least two characters.
	 */
	public void setRSCTL(String rsctl) {
		this.RSCTL = rsctl.toUpperCase(Locale.ENGLISH);
		char[] chars = RSCTL.toCharArray();
		if ('A' == chars[0] || 'a' == chars[0]) {
			this.type = this.TYPE_MOBILE;
		}

		if ('B' == chars[1] || 'b' == chars[1]) {
			this.type = this.TYPE_OBU;
		}
	}

	public String getFRAME_COUNT() {
		return FRAME_COUNT;
	}

	/**
	 * Parses as hex, so "0A" gives 10.
	 */
	public int getFRAME_COUNT_INT() {
		return Integer.parseInt(FRAME_COUNT, 16);
	}

	public void setFRAME_COUNT(String frame_count) {
		this.FRAME_COUNT = frame_count.toUpperCase(Locale.ENGLISH);
	}

	public String getFRAME_TOTAL() {
		return FRAME_TOTAL;
	}

	public int getFRAME_TOTAL_INT() {
		return Integer.parseInt(FRAME_TOTAL, 16);
	}

	public void setFRAME_TOTAL(String frame_total) {
		this.FRAME_TOTAL = frame_total.toUpperCase(Locale.ENGLISH);
	}

	public String getLEN() {
		return LEN;
	}

	public int getLEN_INT() {
		return Integer.parseInt(LEN, 16);
	}

	public void setLEN(String len) {
		this.LEN = len.toUpperCase(Locale.ENGLISH);
	}

	public String getDATA() {
		return DATA;
	}

	public void setDATA(String data) {
		this.DATA = data.toUpperCase(Locale.ENGLISH);
	}

	public String getBCC() {
		return BCC;
	}

	private int getBCC_INT() {
		return Integer.parseInt(BCC, 16);
	}

	public void setBCC(String bcc) {
		this.BCC = bcc.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * XORs the content bytes and compares the result with BCC read as hex; BCC must hold valid
	 * hex.
	 */
	public boolean isRightBCC() {
		return yihuo(getBccContent()) == getBCC_INT();
	}

	/**
	 * Leaves out ST and BCC, matching what create_24 checksums.
	 */
	public String getBccContent() {
		return this.getFRAME_COUNT() + this.getFRAME_TOTAL() + this.getLEN()
				+ this.getDATA();
	}

	public String getType() {
		return type;
	}

	/**
	 * Built from STX and RSCTL rather than ST, so it differs from getFrameData.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(STX);
		sb.append(RSCTL);
		sb.append(FRAME_COUNT);
		sb.append(FRAME_TOTAL);
		sb.append(LEN);
		sb.append(DATA);
		sb.append(BCC);

		return sb.toString();
	}

	/**
	 * XOR of all bytes: "0102" gives 1 ^ 2 = 3.
	 */
	private static int yihuo(String content) {
		int value = 0;
		String[] pairs = hexStr2(content);

		for (int i = 0; i < pairs.length; i++) {
			value = value ^ Integer.parseInt(pairs[i], 16);
		}
		return value;

	}

	/**
	 * Same XOR as yihuo, but returns hex without padding, so 3 becomes "3".
	 */
	private static String yihuo2(String content) {
		int value = 0;
		String[] pairs = hexStr2(content);

		for (int i = 0; i < pairs.length; i++) {
			value = value ^ Integer.parseInt(pairs[i], 16);
		}
		return Integer.toHexString(value);
	}

	/**
	 * Integer division drops an odd last character: "0A1" gives ["0A"].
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
