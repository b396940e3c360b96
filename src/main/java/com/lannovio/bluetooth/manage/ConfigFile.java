/*
 * Persists the bonded Bluetooth device's name, MAC address, bond flag and area code in a small
 * text file, and checks and advances 16-digit device serial numbers. The settings live in static
 * fields shared by all callers. getBondDevice refills them, and BleApi.mAreaFlag, by parsing
 * bracketed values with getConfig. Both setBondDevice overloads rewrite the whole file from them.
 * The public getters reload the file on every call, while both findBondDevice methods compare
 * against whatever was last loaded or set.
 */
package com.lannovio.bluetooth.manage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

//配置文件管理类
public class ConfigFile {
	public ConfigFile(){
	}
	//判断设备GV编号是否有效
	public static boolean judgeDeviceSn(String devSn){
		boolean bRet=false;
		System.out.println("judgeDeviceSn");
		// Valid means exactly 16 decimal digits whose last six, read as a number, are non-zero;
		// e.g. "4402154110000001" gives 1.
		if(devSn.length()==16){
			char ch;
			System.out.println("judgeDeviceSn");
			for(int i=0;i<16;i++){
				ch = devSn.charAt(i);
				if((ch<'0')||(ch>'9')){
					System.out.println("judgeDeviceSn: ch = "+ch);
					return bRet;
				}
			}
			String sIndex = devSn.substring(10);
			int num = Integer.valueOf(sIndex);
			System.out.println("judgeDeviceSn: num = "+num);
			if(num!=0){
				bRet = true;
			}
		}
		return bRet;
	}

	//得到下一个设备GV编号
	public static String getDeviceSn(String oldSn){
		String newSn = null;
		if(oldSn.length()==16){
			char ch;
			for(int i=0;i<16;i++){
				ch = oldSn.charAt(i);
				if((ch<'0')||(ch>'9')){
					return newSn;
				}
			}
			// Returns null unless all 16 characters are digits.
			String sIndex = oldSn.substring(10);
			System.out.println("OldSn = "+oldSn);
			int num = Integer.valueOf(sIndex);
			// The last six digits are incremented and enough leading characters are kept to stay
			// 16 long: "4402154110000001" gives num 2, sIndex "2", and the first 15 characters
			// plus "2".
			num++;
			sIndex = String.valueOf(num);
			num = 16-sIndex.length();
			newSn = oldSn.substring(0,num) + sIndex;
			System.out.println("newSn = "+newSn);
		}
		return newSn;
	}
	private static String configFile="/mnt/sdcard/btcfg.txt";

	private static String deviceName="GV__BT_WX";
	private static String address="84:DD:20:EB:B3:CF";
	private static boolean bBonded = false;
	
	private static String deviceSn="4402154110000001";

	//获取蓝牙模块配网MAC地址
	public static byte[] getMacAddr(){
		System.out.println("getMacAddr0 = "+address);
		// Drops the colons from the 17-character aa:bb:cc:dd:ee:ff form, leaving 12 hex digits for
		// MyUtil.hexToBin.
		String mAddress = address.substring(0, 2)+address.substring(3, 5)+address.substring(6, 8)
				+address.substring(9,11)+address.substring(12,14)+address.substring(15);
		System.out.println("getMacAddr1 = "+mAddress);
		return MyUtil.hexToBin(mAddress);
	}

	/**
	 * 将字符串写入到文本文件中
	 */
	public static void  writeFile(String filePath,String strContent){
		FileOutputStream f = null;
		try {
			// Replaces any existing content; I/O errors are only printed.
			f= new FileOutputStream(filePath);
			byte[] bytes = strContent.getBytes();
			f.write(bytes);
			f.flush();
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static byte[] readBinFile(String path){
		byte[] buffer=null ;
		File file = new File(path);
		if( !file.exists()) {
			return null;
		}
		try {
			FileInputStream fin = new FileInputStream(path);
			try {
				// Sizes the buffer from available() and reads it in one call.
				int length=fin.available();
				buffer = new byte[length];
				fin.read(buffer);
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	/**
	* 读取文本文件中的内容，文件不存在或打不开时返回null
	*/
	public static String readFile(String path){
		byte[] buffer=null ;
		File file = new File(path);
		if( !file.exists()) {
			return null;
		}
		try {
			FileInputStream fin = new FileInputStream(path);
			try {
				int length=fin.available();
				buffer = new byte[length];
				fin.read(buffer);
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// The bytes are decoded as UTF-8.
		return EncodingUtils.getString(buffer, "UTF-8");
	}

	//得到字符串中下一个[]内的数据，posBuf[0]为起始位置并更新为下一次的起始位置
	private static String getConfig(String str,int[] posBuf){
		String tmpStr=null;
		int pos=0;
		int len=str.length()-posBuf[0];
		boolean bActiveFlag=false;
		int i=posBuf[0];
		if(len>0){
			char[] strBuf = new char[len];
			System.out.println("str:"+str);
			// '[' starts or restarts capture and ']' ends the scan; e.g. from 0 in
			// "Device:[GV]..." it returns "GV" and sets posBuf[0] to 11, just past ']'.
			while(i<str.length()){
				char ch = str.charAt(i);
				if(ch=='['){
					bActiveFlag=true;
					pos=0;
				}else if(ch==']'){
					break;
				}
				if((bActiveFlag==true)&&(ch!='[')){
					strBuf[pos]=ch; 
					pos++;
				}
				i++;
			}
			// Empty brackets or no '[' leave pos at 0, so null is returned and posBuf is left
			// unchanged.
			if(pos>0){
				posBuf[0]=i+1;
				tmpStr = new String(strBuf,0,pos);
			}
		}
		return tmpStr;
	}
	//获取蓝牙设备配网状态
	private static void getBondDevice(){
		int[] posBuf = new int[1];
		String tmpStr = readFile(configFile);
		if(tmpStr==null){
			// With no file yet, the defaults are written, which also sets the static fields.
			setBondDevice("LANNOVIO","84:DD:20:EB:B3:CF",false,0);
		}else{
			posBuf[0]=0;
			// Reset so that any field missing from the file leaves the bond flag false and the
			// area 0.
			bBonded=false;
			BleApi.mAreaFlag = 0;
			// Fields are read in the order setBondDevice writes them: name, MAC, bond flag, area.
			// Parsing stops at the first absent one and keeps the earlier values.
			String config=getConfig(tmpStr,posBuf);
			if(config!=null){
				deviceName=config;
				config=getConfig(tmpStr,posBuf);
				if(config!=null){
					address=config;
					config=getConfig(tmpStr,posBuf);
					if(config!=null){
						if(config.equals("Y")){
							bBonded=true;
						}
						config=getConfig(tmpStr,posBuf);
						if(config!=null){
							if(config.equals("通用")){
								BleApi.mAreaFlag = 0;
							}else if(config.equals("贵州")){
								BleApi.mAreaFlag = 1;
							}else if(config.equals("广东")){
								BleApi.mAreaFlag = 2;
							}else if(config.equals("江西")){
								BleApi.mAreaFlag = 4;
							}else{
								// Any other label, including the one written for codes other than
								// 0, 1, 2 or 4, reads back as 3.
								BleApi.mAreaFlag = 3;
							}
						}
					}
				}
			}
		}
	}
	//设置蓝牙设备配网状态
	public static void setBondDevice(String deviceName0,String address0,boolean bBonded0,int mAreaFlag0){
		if(deviceName0!=null){
			// Updates the statics first, then rewrites all four fields in the layout getBondDevice
			// reads back.
			deviceName=deviceName0;
			address=address0;
			bBonded=bBonded0;
			BleApi.mAreaFlag = (byte)mAreaFlag0;
			
			StringBuffer readSB = new StringBuffer();
			readSB.append("Device:["+deviceName0+"]\r\n");
			readSB.append("MAC:["+address0+"]\r\n");
			if(bBonded0){
				readSB.append("BOND:[Y]\r\n");
			}else{
				readSB.append("BOND:[N]\r\n");
			}
			if(mAreaFlag0==0){
				readSB.append("Area:[通用]\r\n");
			}else if(mAreaFlag0==1){
				readSB.append("Area:[贵州]\r\n");
			}else if(mAreaFlag0==2){
				readSB.append("Area:[广东]\r\n");
			}else if(mAreaFlag0==4){
				readSB.append("Area:[江西]\r\n");
			}else{
				readSB.append("Area:[测试]\r\n");
			}
			ConfigFile.writeFile(configFile, readSB.toString());
		}
	}
	//设置蓝牙设备配网状态
	public static void setBondDevice(String deviceName0,String address0){
		if((deviceName0!=null)&&(address0!=null)){
			deviceName=deviceName0;
			address=address0;
			
			StringBuffer readSB = new StringBuffer();
			readSB.append("Device:["+deviceName0+"]\r\n");
			readSB.append("MAC:["+address0+"]\r\n");
			// Keeps the current bond flag and area, changing only the name and MAC.
			if(bBonded==true){
				readSB.append("BOND:[Y]\r\n");
			}else{
				readSB.append("BOND:[N]\r\n");
			}
			if(BleApi.mAreaFlag==0){
				readSB.append("Area:[通用]\r\n");
			}else if(BleApi.mAreaFlag==1){
				readSB.append("Area:[贵州]\r\n");
			}else if(BleApi.mAreaFlag==2){
				readSB.append("Area:[广东]\r\n");
			}else if(BleApi.mAreaFlag==4){
				readSB.append("Area:[江西]\r\n");
			}else{
				readSB.append("Area:[测试]\r\n");
			}
			ConfigFile.writeFile(configFile, readSB.toString());
		}
	}
	//对比蓝牙设配网信息是否一致
	public static boolean findBondDevice(String deviceName,String address2){
		// When unbonded, a case-insensitive name match is enough; when bonded, the MAC must match
		// too.
		if((bBonded==false)&&(ConfigFile.deviceName.equalsIgnoreCase(deviceName))){
			return true;
		}else if((bBonded==true)&&(ConfigFile.deviceName.equalsIgnoreCase(deviceName))&&(ConfigFile.address.equalsIgnoreCase(address2))){
			return true;
		}else{
			return false;
		}
	}
	
	public static void setBondDeviceArea(int areaFlag){
		// Reloads first so that the rewrite keeps the stored name, MAC and bond flag.
		getBondDevice();
		BleApi.mAreaFlag = (byte)areaFlag;
		setBondDevice(deviceName, address, bBonded,areaFlag);
	}
	public static boolean getBondDeviceInfo(String[] nameInfo){
		getBondDevice();
		// nameInfo needs at least two slots.
		nameInfo[0] = deviceName;
		nameInfo[1] = address;
		return bBonded;
	}
	public static int getBondDeviceArea(){
		getBondDevice();
		return BleApi.mAreaFlag;
	}
	//设备的MAC与配网保存的MAC是否一致，在设备未配网时使用
	public static boolean findBondDevice(String address2){
		// Compares with the address last loaded or set, without re-reading the file.
		if(address.equalsIgnoreCase(address2)){
			return true;
		}else{
			return false;
		}
	}
}
