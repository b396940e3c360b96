/*
 * Gives callers one shared entry point to an on-board unit reached over Bluetooth LE, forwarding
 * each request either to BleApi's static calls or to a ServiceControl that initialize creates and
 * that must exist before connecting, sending APDUs, flashing lights or querying action state. Most
 * methods report through BleApi.gRetStatus, a shared static status object, and return its status
 * code: 0 on success, 0x00010004 for bad arguments, 0x00010000 when no service exists or a lower
 * layer failed without setting its own code. Lookup and info methods instead return 0 or -1 and
 * fill a caller's map.
 */
package com.android.recharge.sd;

import android.content.Context;

import com.android.recharge.ServiceControl;
import com.lannovio.bluetooth.manage.BleApi;
import com.lannovio.bluetooth.manage.ConfigFile;
import com.lannovio.bluetooth.manage.MyUtil;
import com.lannovio.bluetooth.manage.OnObuActionListener;
import com.lannovio.bluetooth.manage.OnObuFlashLedListener;
import com.lannovio.bluetooth.manage.ProtoBufProtocol;

import etc.obu.data.FunctionStatus;
import etc.obu.data.ReturnStatus;
import etc.obu.data.ServiceStatus;

import java.util.Map;

public class SDObuInterface {
	/**
	 * Created at class load and never reset, so every caller shares this instance and its
	 * mServiceControl.
	 */
	private static SDObuInterface mSdObuInterface = new SDObuInterface();
	private ServiceControl mServiceControl;

	public static SDObuInterface getInstance() {
		if (mSdObuInterface == null)
			mSdObuInterface = new SDObuInterface();
		return mSdObuInterface;
	}
	
	public void openLog(boolean isOpen){
		if(isOpen){
			BleApi.openLog((byte) 0x01);
		}else{
			BleApi.openLog((byte) 0x00);
		}
	}
	
	public String readVerId(){
		return BleApi.readVerId();
	}
	
	public String readVersion(){
		return BleApi.readVersion();
	}
	
	/**
	 * Each call replaces mServiceControl with a new ServiceControl and keeps it even when
	 * openService fails; that result is only logged, not returned.
	 */
	public void initialize(Context context){
		try {
			mServiceControl = new ServiceControl();
			boolean bRet = mServiceControl.openService(context);
			if (bRet) {
				MyUtil.writeLog("打开服务成功");
			} else {
				MyUtil.writeLog("打开服务失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public ReturnStatus getErrCode() {
		return BleApi.gRetStatus;
	}

	/**
	 * Connects through the map-based ServiceControl call and turns the outcome into a plain code:
	 * 0 success, -3 device not found, -4 BLE invalid, -1 anything else or no service. The error
	 * text is stored, but only the code is returned.
	 */
	public int FindBle(Map<String,Object> bleinfo) {
		ServiceStatus serviceStatus = new ServiceStatus();
		FunctionStatus functionStatus = FunctionStatus.FAIL;
		try {
			if (mServiceControl != null) {
				functionStatus = mServiceControl.connectDeviceWithMap(bleinfo);
				if (functionStatus == FunctionStatus.SUCCESS)
					serviceStatus.setServiceCode(0);
				else if (functionStatus == FunctionStatus.NO_FIND_DEVICE)
					serviceStatus.setServiceCode(-3);
				else if (functionStatus == FunctionStatus.BLE_INVALID)
					serviceStatus.setServiceCode(-4);
				else
					serviceStatus.setServiceCode(-1);
				serviceStatus.setServiceInfo(BleApi.gRetStatus.getErrString());
			} else {
				serviceStatus.setServiceCode(-1);
				serviceStatus.setServiceInfo("连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serviceStatus.getServiceCode();
	}

	/**
	 * Bad arguments set 0x00010004 and return before the map is touched. If connectDeviceSD does
	 * not succeed, gRetStatus keeps whatever the lower layer set, so the return value reflects
	 * that.
	 */
	public int ContBle(String bleName,Map<String,Object> map) {
		FunctionStatus functionStatus = FunctionStatus.FAIL;
		try {
			if (bleName == null || bleName.isEmpty() || map == null) {
				BleApi.gRetStatus.setStatus(0x00010004, 0);
				return BleApi.gRetStatus.getStatus();
			}
			if (mServiceControl != null) {
				functionStatus = mServiceControl.connectDeviceSD(bleName,map);
				if (functionStatus == FunctionStatus.SUCCESS) {
					BleApi.gRetStatus.setStatus(0, 0);
				} 
			} else {
				BleApi.gRetStatus.setStatus(0x00010000, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on every path except the early return, so bleid is null after each call, success
		// or not.
		map.put("bleid", null);
		return BleApi.gRetStatus.getStatus();
	}

	public String getBleId()
	{
		return BleApi.readObuId();
	}

	/**
	 * Steps run in order and stop at the first failure with -1, leaving any entries already put in
	 * the map.
	 */
	public int ContDev(Map<String, Object> map) {
		MyUtil.writeLog("connect obu");
		// For area flags 2 and 4, the ProtoBuf channel must be ready to send before anything else
		// is tried.
		if (BleApi.mAreaFlag == 2 || BleApi.mAreaFlag == 4)
		{
			if (ProtoBufProtocol.canSendData() == false) {
				return -1;
			}
			
		}
		
		// 设置通信参数
		int[] value = new int[2];
		value[0] = 2000;
		value[1] = 30;
		BleApi.setParameter(value);
		
		String sVersion = BleApi.ObuConnect(); // 连接obu，查询obu版本
		if (sVersion == null) // 版本信息有误
			return -1;
		byte iBatLev = BleApi.getElectricity(); // 查询obu电量
		if (iBatLev <= 0) // 电量信息有误
			return -1;

		// A level of 16 or more counts as normal and 1 to 15 as low; 0 or below has already
		// returned -1.
		if (iBatLev > 15) // 根据电量，赋值obu状态信息，15为obu低电量状态值
			map.put("batlev", "电量正常");
		else
			map.put("batlev", "低电");

		// 获取obu ID
		String sId = BleApi.readObuId();
		if (sId == null) {
			return -1;
		}
		map.put("obuid", sId);
		// ver ends up as "<version> obuid:<id>", e.g. "V1 obuid:0102".
		sVersion += " obuid:" + sId; // 合并ID与obu版本信息

		map.put("ver", sVersion); // 添加obu版本信息
		
		// 获取obu SN
		String sObuSn = BleApi.readSn();
		if (sObuSn == null) {
			return -1;
		}
		map.put("obusn", sObuSn);

		return 0;
	}

	/**
	 * Always returns 0; the bonded device is cleared only after a disconnect through an existing
	 * ServiceControl, and exceptions are only printed.
	 */
	public int CloseDev() {
		try {
			if (mServiceControl != null) {
				mServiceControl.disconnectDevice();
				ConfigFile.setBondDevice("","");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Unlike ContDev, it does not stop at a failed read: each bad value sets status to -1, but
	 * later reads and map puts still run, so the map can hold null entries.
	 */
	public int GetObuInfo(Map<String, Object> obuinfo) {
		int status = 0;

		try {
			if (mServiceControl == null && obuinfo == null) {
				status = -1;
			} else {
				//获取obu版本信息
				String sVersion = readVersion();
				if (sVersion == null)
					status = -1;
				
				//获取obu的电量信息
				byte iBatLev = BleApi.getElectricity();
				if (iBatLev <= 0) // 电量信息有误
					status = -1;
				if (iBatLev > 15) // 根据电量，赋值obu状态信息，15为obu低电量状态值
					obuinfo.put("batlev", "电量正常");
				else
					obuinfo.put("batlev", "低电");
				
				// 获取obu ID
				String sId = BleApi.readObuId();
				if (sId == null) {
					status = -1;
				}
				obuinfo.put("obuid", sId);
				sVersion += " obuid:" + sId;
				
				obuinfo.put("ver", sVersion);
				
				// 获取obu SN
				String sObuSn = BleApi.readSn();
				if (sObuSn == null) {
					status = -1;
				}
				obuinfo.put("obusn", sObuSn);

				// 获取是否处于动作态
                int nActState = BleApi.getNewActState();
				// Only 0 and 1 are accepted action states; the raw value is stored either way.
				if(nActState != 0 && nActState != 1)
				{
					status = -1;
				}
				obuinfo.put("newActState", nActState);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public int IntAuthObu(String random,int randomLen,String mac){
		return BleApi.intAuthDev(randomLen, random, mac);
		
	}

	/**
	 * sdMask must be 0 to 2 and all arguments non-null, else 0x00010004; results come back through
	 * recApdu[0] and sw[0].
	 */
	public int SendApdu(int sdMask,String sdApdu,String[] recApdu,String[] sw) { 
		try {
			if (sdApdu == null || sdMask < 0 || sdMask > 2 || recApdu == null
					|| sw == null) {
				BleApi.gRetStatus.setStatus(0x00010004, 0);
				return BleApi.gRetStatus.getStatus();				
			}
			
			if (mServiceControl != null) {
				// 类型1按类型2发送
				if (sdMask == 1)
					sdMask = 2;
				String strRet = mServiceControl.cosCommand((byte)sdMask, sdApdu);
				if (strRet != null) {
					BleApi.gRetStatus.setStatus(0, 0);
					// The last four characters are the status word and the rest is data:
					// "6F109000" gives recApdu "6F10" and sw "9000", while exactly "9000" gives
					// empty data.
					recApdu[0] = strRet.length() > 4 ? strRet.substring(0, strRet.length() - 4) : "";
					sw[0] = strRet.substring(strRet.length() - 4, strRet.length());					
				} else if(BleApi.gRetStatus.getStatus() == 0){
                    BleApi.gRetStatus.setStatus(0x00010000, 0);
				    sw[0] = "";
                }
			} else {
                BleApi.gRetStatus.setStatus(0x00010000, 0);
				sw[0] = "";
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
		return BleApi.gRetStatus.getStatus();
	}
		
	/**
	 * A times value outside 1..100 becomes 10 and a flag other than 0 or 1 becomes 0 before
	 * flashLight is called, e.g. (5, 0) is sent as flag 0, times 10. A false result leaves
	 * gRetStatus unchanged.
	 */
	public int LightAct(int flag,int times) {
		try {
			if (mServiceControl != null) {
				if (times <= 0 || times > 100) {
					times = 10;
				}
				if (flag < 0 || flag > 1) { 
					flag = 0;
				}
				boolean bRet = mServiceControl.flashLight((byte) flag, (byte) times, 1000);
				if (bRet)
                    BleApi.gRetStatus.setStatus(0, 0);
			} else
                BleApi.gRetStatus.setStatus(0x00010000, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BleApi.gRetStatus.getStatus();
	}

	public boolean iccReset()
	{
		return BleApi.IccReset();
	}
		
	/**
	 * Non-negative results map to code 0 and negative ones are passed through as the code; the
	 * error text always comes from gRetStatus.
	 */
	public ServiceStatus transCommand(boolean isDnld,  byte fileType, byte[] input, int length, byte[] retDatas) {
		ServiceStatus serviceStatus = new ServiceStatus();
		int ret;
		
		try {
			ret = mServiceControl.transCommand(isDnld, fileType, input, length, retDatas);
			if (ret >= 0) {
				serviceStatus.setServiceCode(0);
			}
			else {
				serviceStatus.setServiceCode(ret);
			}
			serviceStatus.setServiceInfo(BleApi.gRetStatus.getErrString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serviceStatus;
	}

	public int extAuthDev(String ddd,int dddLen,String dddRes, int res) {
		return BleApi.extAuthDev(ddd, dddLen, dddRes,res);
	}

	public int writeKey(String serial,int sdMask) {
		return BleApi.writeKey(serial, sdMask);
	}
	
	/**
	 * A non-negative state from QryObuState is returned as is; otherwise the gRetStatus code is
	 * returned, set to 0x00010000 if still zero.
	 */
	public int GetActState() {
		int status=0;
		try {
			if (mServiceControl != null) {
				status = mServiceControl.QryObuState();
				if (status >= 0)
					return status;
				else if (BleApi.gRetStatus.getStatus() == 0)
                    BleApi.gRetStatus.setStatus(0x00010000, 0);
			} else
                BleApi.gRetStatus.setStatus(0x00010000, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BleApi.gRetStatus.getStatus();
	}

	/**
	 * Success sets status 0; a false result keeps any lower-layer status or falls back to
	 * 0x00010000, as does a missing service.
	 */
	public int startObuActionListener(boolean on, OnObuActionListener listener) {
		try {
			if (mServiceControl != null) {
				boolean bRet = mServiceControl.checkTamper(on, listener);
                if (bRet) {
                    BleApi.gRetStatus.setStatus(0, 0);
                } else if (BleApi.gRetStatus.getStatus() == 0)
                    BleApi.gRetStatus.setStatus(0x00010000, 0);
			} else
                BleApi.gRetStatus.setStatus(0x00010000, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BleApi.gRetStatus.getStatus();
	}

	/**
	 * Follows the same status rules as startObuActionListener, passing listener and type to
	 * checkFlash.
	 */
	public int startObuFlashLedListener(OnObuFlashLedListener listener, int type) {
		try {
			if (mServiceControl != null) {
				boolean bRet = mServiceControl.checkFlash(listener, type);
                if (bRet) {
                    BleApi.gRetStatus.setStatus(0, 0);
                } else if (BleApi.gRetStatus.getStatus() == 0)
                    BleApi.gRetStatus.setStatus(0x00010000, 0);
			} else
                BleApi.gRetStatus.setStatus(0x00010000, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BleApi.gRetStatus.getStatus();
	}
	
	/**
	 * Same return rule as GetActState, using updateNewActState.
	 */
	public int updateActState() {
		int status = 0;
		try {
			if (mServiceControl != null) {
				status = mServiceControl.updateNewActState();
				if (status >= 0)
					return status;
				else if (BleApi.gRetStatus.getStatus() == 0)
                    BleApi.gRetStatus.setStatus(0x00010000, 0);
			} else
                BleApi.gRetStatus.setStatus(0x00010000, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BleApi.gRetStatus.getStatus();
	}
	
	/**
	 * Same return rule as GetActState, using ServiceControl.getNewActState rather than the BleApi
	 * call that GetObuInfo uses.
	 */
	public int getNewActState(){
		int status=0;
		try {
			if (mServiceControl != null) {
				status = mServiceControl.getNewActState();
				if (status >= 0)
					return status;
				else if (BleApi.gRetStatus.getStatus() == 0)
                    BleApi.gRetStatus.setStatus(0x00010000, 0);
			} else
                BleApi.gRetStatus.setStatus(0x00010000, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BleApi.gRetStatus.getStatus();
	}
}
