/*
 * Keeps scanned Bluetooth devices, one entry per address, and filters them by device-name prefix.
 * addDevice records a device or refreshes its RSSI as scan results arrive. isJYJLDevice tests one
 * device against the filter. getJYJLDeviceList copies the matching entries into a caller's list,
 * strongest signal first. The prefix table and bitmask set in the constructor, or narrowed by
 * setScanDevice, are shared by every filtering call.
 */
package com.lannovio.bluetooth.manage;

import android.bluetooth.BluetoothDevice;

import etc.obu.data.Device;

import java.util.ArrayList;
import java.util.List;

//蓝牙扫描结果管理类
public class BleScanResult {
	String[] scanDeviceName = null;			//扫描过滤设备名
	/**
	 * Bit i enables the prefix in scanDeviceName[i]; a value of 0 accepts any non-null name.
	 */
	int scanDeviceFlag=0;					//扫描过滤标志
	List<Device> deviceList = new ArrayList<Device>();
	public BleScanResult() {
		scanDeviceName = new String[11];
		scanDeviceName[0]="LANNOVIO";
		scanDeviceName[1]="JY";
		scanDeviceName[2]="GV";
		scanDeviceName[3]="GV_Q1";
		scanDeviceName[4]="GANX-100/01";
		scanDeviceName[5]="GV__BT_WX";
		scanDeviceName[6]="SD_BT_WX";
		scanDeviceName[7]="GV_BT_BOX";
		scanDeviceName[8]="GV_BT_WX";
		scanDeviceName[9]="JY000001";
		scanDeviceName[10]="GV_HCB_Q1";
		// 0xff sets bits 0 to 7, so only the first eight prefixes are checked; entries 8 to 10
		// have no bit set.
		scanDeviceFlag = 0xff;
	}
	public void setScanDevice(String sDeviceName){
		// Overwrites the first prefix and enables only bit 0, so afterwards only names starting
		// with sDeviceName match.
		scanDeviceName[0] = sDeviceName;
		scanDeviceFlag = 0x01;
	}
	// 判断是否是正确的蓝牙设备名（过滤标志为0时不过滤）
	private boolean findScanDevice(String sDeviceName) {
		boolean tmpResult = false;
		if((sDeviceName==null)||(sDeviceName=="")){
			tmpResult=false;
		}else if(scanDeviceFlag==0){
			tmpResult = true;
		}else{
			for(int i=0;i<scanDeviceName.length;i++){
				int tmpFlag = 1<<i;
				if((scanDeviceFlag&tmpFlag)==tmpFlag){
					// A name shorter than a prefix skips it; otherwise the head is compared, e.g.
					// "GV_Q1_ABC" fails "LANNOVIO" and "JY" and matches at i=2 on "GV".
					if(sDeviceName.length()<scanDeviceName[i].length()){
						continue;
					}else{
						String head = sDeviceName.substring(0,scanDeviceName[i].length());
						if(scanDeviceName[i].equals(head)){
							tmpResult=true;
							break;
						}
					}
				}
			}
		}
		return tmpResult;
	}

	public void clear(){
    	deviceList.clear();
    }
	private int getCount(){
		return deviceList.size();
	}
	private Device getItem(int i){
        return i>=deviceList.size() ? null : deviceList.get(i);
    }
	//获取所有设备
	public List<Device> getAllDeviceList(){
		return deviceList;
	}
	//判别是否是交易记录器设备
	public boolean isJYJLDevice(BluetoothDevice device){
		if(device!=null){
			String sDeviceName = device.getName();
			return findScanDevice(sDeviceName);
		}else{
			return false;
		}
	}
	
	//获取交易记录器设备列表，按信号强度从强到弱排列
	public boolean getJYJLDeviceList(List<Device> resultList){
		boolean tmpResult = false;
		if(resultList==null){
			tmpResult = false;
		}else{
			int num = getCount();
			if(num==0){
				tmpResult = false;
			}else if(num==1){
				// A single entry skips the sort and is copied only if its name matches.
				Device device = getItem(0);
				if(findScanDevice(device.getDeviceName())){
					Device copy = new Device();
					copy.setDeviceName(device.getDeviceName());
					copy.setAddress(device.getAddress());
					copy.setRssi(device.getRssi());
					resultList.add(copy);
					MyUtil.writeLog("getJYJLDeviceList0: num = "+resultList.size());
					tmpResult = true;
				}else{
					tmpResult = false;
				}
			}else{
				// Unnamed or non-matching entries get -128, the same value used to mark entries
				// already picked.
				int i=0,matchCount=0;
				byte rssi[] = new byte[num];
				for(Device device:deviceList){
					if(device.getDeviceName()==null){
						rssi[i]=-128;
					}else if(findScanDevice(device.getDeviceName())){
						rssi[i]=(byte)device.getRssi();
						matchCount++;
					}else{
						rssi[i]=-128;
					}
					i++;
				}
				if(matchCount!=0){
					// Selection by repeated maximum: for RSSIs {-60, -128, -40} it copies index 2,
					// then index 0, then finds only -128 and stops.
					for(int m=0;m<num;m++){
						byte max = rssi[m];
						int maxIndex=m;
						for(int n=0;n<num;n++){
							if(rssi[n]>max){
								max = rssi[n];
								maxIndex = n;
							}
						}
						rssi[maxIndex]=-128;
						if(max==-128){
							break;
						}
						Device device = getItem(maxIndex);
						Device copy = new Device();
						copy.setDeviceName(device.getDeviceName());
						copy.setAddress(device.getAddress());
						copy.setRssi(device.getRssi());
						// Copies are appended; resultList is not cleared first.
						resultList.add(copy);
					}
					MyUtil.writeLog("getJYJLDeviceList1: num = "+resultList.size());
					tmpResult = true;
				}
			}
		}
		return tmpResult;
	}

	public void addDevice(BluetoothDevice device, int rssi){
    	boolean deviceFound = false;
        for(Device btDevice:deviceList){
            // A known address only has its RSSI refreshed, so each address appears once.
            if (btDevice.getAddress().equals(device.getAddress())){
            	btDevice.setRssi(rssi);
                deviceFound = true;
                break;
            }
        }
        if(!deviceFound){
        	Device btDevice = new Device();
        	// Devices without a name are not stored.
        	if(device.getName()!=null){
        		btDevice.setDeviceName(device.getName());
        		btDevice.setAddress(device.getAddress());
        		btDevice.setRssi(rssi);
            	deviceList.add(btDevice);
        	}
        }
    }
}
