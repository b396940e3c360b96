/*
 * Holds one Bluetooth packet as hex-string fields that getWXPackageData joins in a fixed order,
 * and builds lists of such packets with create_wxdata. For cmdId 20001 or 20003 the content
 * becomes one packet directly. Other commands are first cut into frames by MessageBean.create_24,
 * and each frame is wrapped in its own packet with a marker field and a tail. A second part keeps
 * MessageBean frames in messages, with a cursor (currentPak), a per-frame retry count and a
 * whole-operation count. Callers advance these with next, addCount and countOpera and test them
 * with isMAX, isOperationMax and isFinish.
 */
package com.elterio.message;

import com.elterio.util.EncodingUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageBean {

	/**
	 * Static, so one counter is shared by every instance; create_wxdata raises it once per packet
	 * built on the 20001/20003 path.
	 */
	private static int nSeq = 0; 	// 包序号计数
		
	private ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
	
	// 分帧帧列表
	private ArrayList<String> framList = new ArrayList<String>();	
	// 蓝牙包列表
	private List<PackageBean> packList = new ArrayList<PackageBean>();
	
	private int currentPack = 0;
	
	private int currentFram = 0;

	/**
	 * True while currentPack is below packList's size, and callers step it with addPackCount, so
	 * with three packets it is true for 0, 1 and 2.
	 */
	public boolean hasPackNext(){
		return currentPack<getPackCounts();
	}
	
	/**
	 * Same pattern over framList, stepped by addFramCount.
	 */
	public boolean hasFeamNext(){
		return currentFram<getFramCounts();
	}
	
	public void addPackCount(){
		currentPack++;
	}
	
	public void addFramCount(){
		currentFram++;
	}
	
	public int getPackCounts(){
		return packList.size();
	}
	
	public int getFramCounts(){
		return framList.size();
	}

	/**
	 * Returns a new list and never null, and the list is empty when create_24 yields null or no
	 * messages. content is hex, two characters per byte; on the 20001/20003 path, content shorter
	 * than four characters makes substring throw.
	 */
	public static List<PackageBean> create_wxdata(int cmdId, String type,
			String content) throws Exception{
		// 创建数组，装帧结构
		List<PackageBean> packs = new ArrayList<PackageBean>();
		// 根据 cmdId 来分包  
		if (cmdId == 20001 || cmdId == 20003) {
			// content 前4位为序号，其余直接赋值给 wxData
				String tempContent = content.substring(4, content.length());
				PackageBean packBean = new PackageBean();
				packBean.setWxMagicNumber("FE");
				packBean.setWxVer("01");
				// Payload bytes plus 8: content "0001AABBCC" leaves payload "AABBCC", so len is 3
				// + 8 = 11, which Integer.toHexString writes as lowercase "b" before padding.
				int len = tempContent.length()/2 + 8;
				packBean.setWxLen(EncodingUtil.addzero(Integer.toHexString(len), 2));
				packBean.setWxCMD(EncodingUtil.addzero(Integer.toHexString(cmdId), 2));
				packBean.setWxSeq(content.substring(0,4));
				packBean.setWxData(tempContent);
				packs.add(packBean);
				nSeq++;
		}else{
			List<MessageBean> msgs = MessageBean.create_24(type,content);
			// 开始分包组装
			if (msgs != null && msgs.size() > 0) {
				for (int i = 0; i < msgs.size(); i++) {
					MessageBean msgBean = msgs.get(i);
					PackageBean packBean = new PackageBean();
					packBean.setWxMagicNumber("FE");
					packBean.setWxVer("01");
					// 计算包长：数据字节数 + 包头及标记字段长度 + wxTail 长度
					int len = msgBean.getFrameData().length()/2 + 12 + 2;
					// For 20 hex characters of frame data, len is 10 + 12 + 2 = 24, written as hex
					// "18".
					packBean.setWxLen(EncodingUtil.addzero(Integer.toHexString(len), 2));
					packBean.setWxCMD(EncodingUtil.addzero(Integer.toHexString(cmdId), 2));
					// Every packet on this path gets sequence "0000", since content carries no
					// sequence prefix here.
					packBean.setWxSeq("0000");
					// The marker ends with the frame's byte count in hex, so 10 bytes give "a"
					// before addzero pads it with width 1.
					packBean.setWxExtra("0A0012" + EncodingUtil.addzero(
							Integer.toHexString(msgBean.getFrameData().length()/2), 1));
					packBean.setWxData(msgBean.getFrameData());
					packBean.setWxTail("1800");
					packs.add(packBean);
				}
			}
		}
		return packs;
	}
	
		
	/**
	 * @return the currentPack
	 */
	public int getCurrentPack() {
		return currentPack;
	}



	/**
	 * @param currentPack the currentPack to set
	 */
	public void setCurrentPack(int currentPack) {
		this.currentPack = currentPack;
	}



	/**
	 * @return the currentFram
	 */
	public int getCurrentFram() {
		return currentFram;
	}



	/**
	 * @param currentFram the currentFram to set
	 */
	public void setCurrentFram(int currentFram) {
		this.currentFram = currentFram;
	}



	/**
	 * @return the framList
	 */
	public ArrayList<String> getFramList() {
		return framList;
	}



	/**
	 * @param framList the framList to set
	 */
	public void setFramList(ArrayList<String> framList) {
		this.framList = framList;
	}



	/**
	 * @return the packList
	 */
	public List<PackageBean> getPackList() {
		return packList;
	}



	/**
	 * @param packList the packList to set
	 */
	public void setPackList(List<PackageBean> packList) {
		this.packList = packList;
	}
	
	
	// 蓝牙包数据内容
	
	// 包头PackageHeader
	
	// 1字节的数据 
	
	private String wxMagicNumber = "FE";
		
	// 一字节表示协议版本号
	private String wxVer = "01";	
	
	// 2字节表示整个蓝牙包结构的字节数
	private String wxLen = "";
	
	// 2字节表示命令号
	private String wxCMD = "";
	
	// 命令号，初始值为0
	private int nCmdId = 0;
	
	/**
	 * Concatenates in wire order: magic, version, length, command, sequence, extra, data, tail.
	 * Unset fields stay empty strings, so on the 20001/20003 path extra and tail add nothing.
	 */
	public String getWXPackageData(){
		return (getWxMagicNumber() + getWxVer() + getWxLen() +
				getWxCMD() + getWxSeq() + getWxExtra() +
				getWxData() + getWxTail());
	}
		
	/**
	 * @return the wxMagicNumber
	 */
	public String getWxMagicNumber() {
		return wxMagicNumber;
	}



	/**
	 * @param magicNumber the wxMagicNumber to set
	 */
	public void setWxMagicNumber(String magicNumber) {
		this.wxMagicNumber = magicNumber;
	}



	/**
	 * @return the wxVer
	 */
	public String getWxVer() {
		return wxVer;
	}



	/**
	 * @param wxVer the wxVer to set
	 */
	public void setWxVer(String wxVer) {
		this.wxVer = wxVer;
	}



	/**
	 * @return the wxLen
	 */
	public String getWxLen() {
		return wxLen;
	}



	/**
	 * @param wxLen the wxLen to set
	 */
	public void setWxLen(String wxLen) {
		this.wxLen = wxLen;
	}



	/**
	 * @return the wxCMD
	 */
	public String getWxCMD() {
		return wxCMD;
	}



	/**
	 * @param wxCMD the wxCMD to set
	 */
	public void setWxCMD(String wxCMD) {
		this.wxCMD = wxCMD;
	}



	/**
	 * @return the wxSeq
	 */
	public String getWxSeq() {
		return wxSeq;
	}



	/**
	 * @param wxSeq the wxSeq to set
	 */
	public void setWxSeq(String wxSeq) {
		this.wxSeq = wxSeq;
	}



	/**
	 * @return the wxExtra
	 */
	public String getWxExtra() {
		return wxExtra;
	}



	/**
	 * @param wxExtra the wxExtra to set
	 */
	public void setWxExtra(String wxExtra) {
		this.wxExtra = wxExtra;
	}



	/**
	 * @return the wxData
	 */
	public String getWxData() {
		return wxData;
	}



	/**
	 * @param wxData the wxData to set
	 */
	public void setWxData(String wxData) {
		this.wxData = wxData;
	}



	/**
	 * @return the wxTail
	 */
	public String getWxTail() {
		return wxTail;
	}



	/**
	 * @param wxTail the wxTail to set
	 */
	public void setWxTail(String wxTail) {
		this.wxTail = wxTail;
	}

	// 2字节表示数据包序列号
	private String wxSeq = "";
	
	// 标记字段
	private String wxExtra = "";
	
	// 载荷数据
	private String wxData = "";
	
	// 数据体校验
	private String wxTail = "";
		
	
	
	
	// ======================================================  //
	/**
	 * 操作次数
	 */
	private int operation_times = 0;
	
	/**
	 * 当前发送第几条指令
	 */
	private int currentPak = 0;
	
	/**
	 * 当前发送次数
	 */
	private int currentTimes = 0;
	
	/**
	 * 分包最大发送重试次数
	 */
	private int MAX_TIMES = 3;
	
	/**
	 * 整包数据操作重试次数
	 */
	private int MAX_OPERATION_TIMES = 3;
	
	/**
	 * 下一条指令
	 * @return
	 */
	public boolean next(){
		// Moves to the next frame and restarts its retry count. With 3 messages, the call that
		// moves the cursor to 3 returns false.
		currentPak ++;
		currentTimes = 0;
		return currentPak < getCounts();
	}
	
	public void addCount(){
		currentTimes ++;
	}
	
	public void countOpera(){
		operation_times ++;
	}
	
	public int getTimes(){
		return currentTimes;
	}
	
	/**
	 * True once addCount has run MAX_TIMES (3) times since the last next, reset, clear or isFinish
	 * rewind.
	 */
	public boolean isMAX(){
		return currentTimes >= MAX_TIMES;
	}
	
	public boolean isOperationMax(){
		return operation_times >= MAX_OPERATION_TIMES;
	}
	
	/**
	 * Does not move the cursor: true while a frame exists after the current one, so with 3
	 * messages it holds for cursor 0 and 1.
	 */
	public boolean hasNext(){
		return currentPak < getCounts()-1;
	}
	
	/**
	 * Returns true only when the cursor equals the count, and rewinds the cursor and retry count
	 * as a side effect; with no messages and cursor 0 it returns true.
	 */
	public boolean isFinish(){
		if(currentPak == getCounts()){
			currentPak = 0;
			currentTimes = 0;
			return true;
		}
		return false;
	}
	
	
	// ======================================================  //
	public int getCounts(){
		return messages.size();
	}
	
	public boolean isMultiple(){
		if(this.hasFeatrue())
			return getCounts()>1;
		
		return false;
	}
	
	public boolean hasFeatrue(){
		return getCounts() > 0;
	}
	
	
	/**
	 * Stored frames must form an unbroken run: adjacent frames share the same total and have
	 * counts rising by exactly 1. For example, counts 0,1,2 pass and 0,2 fail. A lone frame passes
	 * only with count 0, and an empty list fails.
	 */
	public boolean isContinue(){
		if(this.hasFeatrue()){
			if(isMultiple()){
				for(int i = 0; i < getCounts()-1; i++){
					if(messages.get(i).getFRAME_TOTAL_INT()!=messages.get(i+1).getFRAME_TOTAL_INT()
							|| messages.get(i).getFRAME_COUNT_INT()+1!=messages.get(i+1).getFRAME_COUNT_INT())
						return false;
				}
				return true;
			}
			else{
				return messages.get(0).getFRAME_COUNT_INT() == 0; 
			}
		}
		return false;
	}
	
	/**
	 * Joins each frame's DATA in stored order; an empty list gives "".
	 */
	public String getReal(){
		String real = "";
		for(int i = 0; i < getCounts(); i++){
			real += messages.get(i).getDATA();
		}
		return real;
	}
	
	public int getFrame_total_INT(){
		// Parses the first frame's total as hex; an empty list makes get throw
		// IndexOutOfBoundsException, as in the last-frame getters below.
		return Integer.parseInt(messages.get(0).getFRAME_TOTAL(), 16);
	}
	
	public int getLastFrame_count_INT(){
		return Integer.parseInt(messages.get(getCounts()-1).getFRAME_COUNT(), 16);
	}
	
	public String getLastRsctl(){
		return messages.get(getCounts()-1).getRSCTL();
	}

	/**
	 * Unlike reset, also empties messages; neither touches operation_times.
	 */
	public void clear(){
		currentPak = 0;
		currentTimes = 0;
		messages.clear();
	}
	
	public void reset(){
		currentPak = 0;
		currentTimes = 0;
	}


	public boolean isRevDone(){
		// hasFeatrue guards the two getters against an empty list. Reception is done when the last
		// count is one below the total: total "03" and last count "02" give 3 - 1 == 2.
		return hasFeatrue() && getFrame_total_INT()-1 == getLastFrame_count_INT();
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(MessageBean item : messages){
			sb.append("["+item+"] "); 
		}
		
		return sb.toString();
	}
	
	public void add(MessageBean msg){
		messages.add(msg);
	}
	
	public String getMessage(int position){
		return messages.get(position).toString();
	}
	
	public MessageBean getItem(int position){
		return messages.get(position);
	}
	
	public int getCurrentPak() {
		return currentPak;
	}
}
