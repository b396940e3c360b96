/*
 * Drives an on-board unit over Bluetooth LE through a single shared instance, with all link state
 * kept in static fields of WJVariables and bleCommonVariable. One of the two ContDev methods must
 * run first: it scans, waits for a scan result, and connects. After that, each command method
 * passes getcheck, builds a request in a 256-byte buffer and sends it through Ble_Tx_Data.
 * Ble_Tx_Data splits the request into checksummed frames. Each command method then polls
 * WJVariables.gBleRecFlag until a reply arrives or 20 s pass, and decodes the reply with
 * Ble_Service_Rx_resData. A separate listener thread waits on a semaphore for a plunger event, and
 * CloseDev ends the link.
 */
package aldaria.etc.obu.service;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class wjOBU {
	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance is the only
	 * way to reach the object.
	 */
	private static wjOBU instance = new wjOBU();// 内部只初始化一遍
	/**
	 * Set just before a scan is started and cleared wherever the scan is stopped, so a connect
	 * attempt does not start a second scan or stop one twice.
	 */
	private boolean mScanning = false;
	/**
	 * Reply timeout in milliseconds used by every command wait loop and by CloseDev's wait for the
	 * disconnected state: 20 * 1000 = 20000.
	 */
	private static long mTimeOut = 20 * 1000; // 20s
	/**
	 * Longest wait in ContDev for the scan to signal WJVariables.semWait before the attempt is
	 * abandoned with -2.
	 */
	private static long mBleTimeOut = 20 * 1000; // 20s
	/**
	 * Static copy of the adapter; getcheck requires it to be non-null, and a failed connect or
	 * CloseDev resets it to null.
	 */
	private static BluetoothAdapter mBluetoothAdapter = null;

	private wjOBU() {
		Log.i("wjjar.log", "sdk version 2017/03/06-01");
	}
	
	private OnObuActionListener obuActionListener;
	
	/**
	 * Returns the same object on every call, so all callers share the scan flag and connection
	 * fields.
	 */
	public static wjOBU getInstance() {
		return instance;
	}
	
	/**
	 * The callback is stored before the thread starts, so ObuInnerLogic sees it when the wait
	 * ends; a second call replaces the stored callback and starts another waiting thread.
	 */
	public void startObuActionListener(OnObuActionListener callback) {
		this.obuActionListener = callback;
		new Thread(new ObuInnerLogic()).start();
	}
	
	/**
	 * Clearing the flag before releasing the semaphore makes the woken thread skip onPlungerUp, so
	 * stopping never looks like a plunger event.
	 */
	public void stopObuActionListener() {
		WJVariables.listenerflag = false;
		WJVariables.PlungerSem.release();
	}
	
	public interface OnObuActionListener {
		void onPlungerUp();
	}
	
	
	/**
	 * Runs once per startObuActionListener call: it blocks in RecvReaderpop and calls the listener
	 * at most once before the thread ends.
	 */
	private class ObuInnerLogic implements Runnable {
		public void run() {
			Log.i("wjjar.log", "ObuInnerLogic running...");
			Log.v("wjjar.log", "registerObuActionListener callback");
			// A 0 result only means a permit arrived before the timeout; the flag check separates
			// a real event from a release made by stopObuActionListener.
			if(RecvReaderpop() == 0) {
				if(WJVariables.listenerflag)
					obuActionListener.onPlungerUp();
			}
		}
	}
	
	/**
	 * Returns 0 when a permit is taken within the timeout, or -1 on timeout or interrupt.
	 */
	private int RecvReaderpop() {
		int res = -1;
		boolean bret = false;
		// A new zero-permit semaphore is created on each call, so only a release made after this
		// point can wake the waiting thread.
		WJVariables.PlungerSem = new Semaphore(0);
		WJVariables.listenerflag = true;
		try {
			// 6000 * 100000 = 600,000,000 ms, about 6.9 days, so in practice the thread waits
			// until it gets a release.
			bret = WJVariables.PlungerSem.tryAcquire(6000 * 100000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (bret) {
			res = 0;
		}
		return res;
	}
	/******************************** Plunger Interface end ****************************************/

	/**
	 * @param devid
	 *            设备ID
	 * @return <br />
	 *         0 success <br />
	 *         -1 failed <br />
	 *         -2 timeout(20s) <br />
	 */
	public int ContDev(String devid, Map<String, String> bleinfo) {
		// Returns -1 without scanning if a device is already set, so CloseDev must clear the
		// previous link before a new connect; connectType 1 and the given devid are stored where
		// the scan side can read them.
		int res = -1;
		// 蓝牙连接初始化变量
		WJVariables.BleListDevice = new ArrayList<>();
		WJVariables.BleListDevice.clear();
		WJVariables.connectType = 1;
		bleService l_service = new bleService();
		WJVariables.devid = devid;
		boolean bret = true;
		BluetoothAdapter l_bluetoothAdapter = null;

		// 连接
		Log.v("wjjar.log", "connectDevice begin");

		if (bleCommonVariable.mDevice != null) {
			res = -1;
		} else {
			l_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// The adapter is switched on when it is off, and the 2 s sleep gives it time to come
			// up before the scan starts.
			if (!l_bluetoothAdapter.isEnabled()) {
				Log.v("wjjar.log", "connectDevice Enable mBluetoothAdapter");
				l_bluetoothAdapter.enable();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mBluetoothAdapter = l_bluetoothAdapter;
			bleCommonVariable.mBluetoothAdapter = l_bluetoothAdapter;
			WJVariables.mService = l_service;

			// The scan starts only if none is flagged as running, which keeps two scans from
			// overlapping.
			if (!mScanning) {
				mScanning = true;
				Log.v("wjjar.log", "connectDevice begin scanDevice");
				WJVariables.mService.scanLeDevice(true);
			}

			/*********** 根据扫描回调结果判断是否超时 START ***********************/
			try {
				// semWait is replaced by a fresh zero-permit semaphore, so the wait below returns
				// true only after a new release within mBleTimeOut.
				WJVariables.semWait = null;
				WJVariables.semWait = new Semaphore(0);
				bret = WJVariables.semWait.tryAcquire(mBleTimeOut, TimeUnit.MILLISECONDS);
				// On a timeout the scan is stopped and the shared service and device are cleared,
				// so getcheck fails until the next successful connect, and -2 is returned at once.
				if (!bret) {
					if (mScanning) {
						mScanning = false;
						Log.v("wjjar.log", "connectDevice stop scanDevice at tryAcquire timeout");
						WJVariables.mService.scanLeDevice(false);
						WJVariables.mService = null;
						bleCommonVariable.mDevice = null;
						res = -2;
						return res;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			/*********** 根据扫描回调结果判断是否超时  END ***********************/

			WJVariables.scanstate = 0;

			try {
				// Waits one more second after the scan signal before it connects.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// ---------------- connect --------------------------------------
			if ((WJVariables.mService != null) && (bleCommonVariable.mDevice != null)) {
				// A non-zero connect result clears the service, adapter and device, so every later
				// command fails getcheck and returns -1.
				if ((WJVariables.mService.connect() != 0)) {
					Log.v("wjjar.log", "connectDevice stop scanDevice at can not connect");
					WJVariables.mService = null;
					mBluetoothAdapter = null;
					bleCommonVariable.mDevice = null;
				}

				if (mScanning) {
					mScanning = false;
					Log.v("wjjar.log", "connectDevice stop scanDevice after connect");
					// the shared service reference may already be cleared after a failed connect
					l_service.scanLeDevice(false);
				}
			} else {
				WJVariables.mService = null;
				bleCommonVariable.mDevice = null;
			}
			// ---------------- connect end ----------------------------------
			Log.v("mac", WJVariables.mac);
			Log.v("blename", WJVariables.blename);
			Log.v("bleid", WJVariables.bleid);
			Log.v("wjjar.log", "connectDevice end");
			// Past the scan wait, 0 is returned only while mService is still set; a device not
			// found or a failed connect returns -1.
			if (WJVariables.mService != null) {
				res = 0;
			}

			// bleinfo is filled on every path past the scan wait, including a failed connect, so a
			// caller must check the return value before it trusts these entries.
			bleinfo.put("mac", WJVariables.mac);
			bleinfo.put("blename", WJVariables.blename);
			bleinfo.put("bleid", WJVariables.bleid);
		}

		return res;
	}

	/**
	 * 连接OBU
	 * 
	 * @param obuinfo
	 *            获取的设备信息
	 * @return <br />
	 *         0 success <br />
	 *         -1 failed <br />
	 *         -2 timeout(20s)
	 * 
	 */
	public int ContDev(Map<String, String> obuinfo) {
		// Works the same way as the devid overload, except that it stores connectType 0 and the
		// placeholder devid, skips the 2 s sleep after enabling the adapter, and reads the unit's
		// information after connecting.
		int res = -1;
		// 蓝牙连接初始化变量
		WJVariables.BleListDevice = new ArrayList<>();
		WJVariables.BleListDevice.clear();
		WJVariables.connectType = 0;
		bleService l_service = new bleService();
		WJVariables.devid = "NO INPUT";
		boolean bret = true;
		BluetoothAdapter l_bluetoothAdapter = null;

		// 连接
		Log.v("wjjar.log", "connectDevice begin");

		if (bleCommonVariable.mDevice != null) {
			res = -1;
		} else {
			l_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Unlike the other overload, this one does not wait after enabling the adapter and
			// starts the scan right away.
			if (!l_bluetoothAdapter.isEnabled()) {
				Log.v("wjjar.log", "connectDevice Enable mBluetoothAdapter");
				l_bluetoothAdapter.enable();
			}

			mBluetoothAdapter = l_bluetoothAdapter;
			bleCommonVariable.mBluetoothAdapter = l_bluetoothAdapter;
			WJVariables.mService = l_service;

			if (!mScanning) {
				mScanning = true;
				Log.v("wjjar.log", "connectDevice begin scanDevice");
				WJVariables.mService.scanLeDevice(true);
			}

			/*********** 根据扫描回调结果判断是否超时 START ***********************/
			try {
				WJVariables.semWait = null;
				WJVariables.semWait = new Semaphore(0);
				bret = WJVariables.semWait.tryAcquire(mBleTimeOut, TimeUnit.MILLISECONDS);
				if (!bret) {
					if (mScanning) {
						mScanning = false;
						Log.v("wjjar.log", "connectDevice stop scanDevice at tryAcquire timeout");
						WJVariables.mService.scanLeDevice(false);
						WJVariables.mService = null;
						bleCommonVariable.mDevice = null;
						res = -2;
						return res;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			/*********** 根据扫描回调结果判断是否超时  END ***********************/

			WJVariables.scanstate = 0;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// ---------------- connect --------------------------------------
			if ((WJVariables.mService != null) && (bleCommonVariable.mDevice != null)) {
				if ((WJVariables.mService.connect() != 0)) {
					Log.v("wjjar.log", "connectDevice stop scanDevice at can not connect");
					WJVariables.mService = null;
					mBluetoothAdapter = null;
					bleCommonVariable.mDevice = null;
				}

				if (mScanning) {
					mScanning = false;
					Log.v("wjjar.log", "connectDevice stop scanDevice after connect");
					// the shared service reference may already be cleared after a failed connect
					l_service.scanLeDevice(false);
				}
			} else {
				WJVariables.mService = null;
				bleCommonVariable.mDevice = null;
			}
			// ---------------- connect end ----------------------------------
			Log.v("wjjar.log", "connectDevice end");
			// res reflects only the connection: the GetObuInfo result below is not checked, so 0
			// can come back while obuinfo is still empty.
			if (WJVariables.mService != null) {
				res = 0;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// If the connect failed, GetObuInfo returns -1 through getcheck and leaves obuinfo
			// untouched, so the log line below prints null.
			GetObuInfo(obuinfo);
			Log.v("wjjar.log", "状态：" + obuinfo.get("newactstate"));
		}

		return res;
	}

	/**
	 * 关闭OBU
	 * 
	 * @return <br />
	 *         0 success <br />
	 *         -1 failed <br />
	 * 
	 */
	public int CloseDev() {
		// Returns -1 without doing anything when no service is set.
		int ret = -1;
		Log.v("wjjar.log", "disconnectDevice begin");
		if (WJVariables.mService != null) {
			WJVariables.mService.disconnect();

			long StartTime = System.currentTimeMillis();

			// Busy-polls the shared state with no sleep until it reads disconnected or mTimeOut
			// passes; on a timeout the link fields are kept and -1 is returned.
			while (true) {
				long EndTime = System.currentTimeMillis();

				if ((EndTime - StartTime) >= mTimeOut) {
					ret = -1;
					break;
				}

				// 21: disconnected
				if (WJVariables.mState == WJVariables.UART_PROFILE_DISCONNECTED) {
					// Clearing all four fields makes getcheck fail, and it lets ContDev start a
					// new connection, since ContDev refuses while mDevice is set.
					WJVariables.mService = null;
					mBluetoothAdapter = null;
					bleCommonVariable.mDevice = null;
					bleCommonVariable.mBluetoothAdapter = null;
					ret = 0;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * 获取OBU基本信息
	 * 
	 * @param obuinfo
	 *            获取的设备信息
	 * @return <br />
	 *         0 success <br />
	 *         -1 failed <br />
	 *         -2 timeout(20s) <br />
	 *         -3 rx data failed <br />
	 *         -4 received failed frame <br />
	 *         -5 received data is not expected <br />
	 * 
	 */
	public int GetObuInfo(Map<String, String> obuinfo) {

		// Returns -1 when getcheck fails or sending fails, since in both cases ret is never
		// changed.
		int ret = -1;
		int offset;
		int i;
		int tempLen;
		byte[] b_ver = new byte[2];
		byte[] b_batlev = new byte[1];
		byte[] b_obuid = new byte[8];
		byte[] b_sn = new byte[4];
		byte[] b_newactstate = new byte[1];

		if (!getcheck()) {
			return ret;
		} else {

			byte[] tempData = new byte[256];

			tempLen = 0;

			// Request layout: type byte 0x81, a two-byte little-endian content length (here 1),
			// then the content byte 0xcc.
			tempData[tempLen] = (byte) 0x81;
			tempLen++;

			tempData[tempLen] = (byte) 0x01;
			tempLen++;

			tempData[tempLen] = (byte) 0x00;
			tempLen++;

			tempData[tempLen] = (byte) 0xcc;
			tempLen++;

			long StartTime;
			long EndTime;

			// The 20 s limit is measured from before the send, so time spent sending the frames
			// counts toward it.
			StartTime = System.currentTimeMillis();

			if (Ble_Tx_Data(tempData, tempLen) == 0) {
				while (true) {
					EndTime = System.currentTimeMillis();

					if ((EndTime - StartTime) >= mTimeOut) {
						ret = -2;
						break;
					}

					// The flag is cleared before parsing, so a reply is consumed once. The first
					// reply received ends the loop whatever its contents are.
					if (WJVariables.gBleRecFlag) {
						WJVariables.gBleRecFlag = false;
						if (Ble_Service_Rx_resData() == 0) {
							if ((WJVariables.gble_rec_valid_data.FrameType == (byte) 0x91)
									&& (WJVariables.gble_rec_valid_data.ErrorCode == 0)) {
								// The reply holds 0xcc followed by 2 version bytes, 1 battery
								// byte, 8 id bytes and 4 serial bytes, which is 16 bytes, plus an
								// optional state byte that makes 17.
								if (((WJVariables.gble_rec_valid_data.Length == 17)
										|| (WJVariables.gble_rec_valid_data.Length == 16))
										&& (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xcc)) {
									offset = 1;
									for (i = 0; i < 2; i++) { // 版本号
										b_ver[i] = WJVariables.gble_rec_valid_data.Content[(offset + i)];
									}
									offset += 2;

									for (i = 0; i < 1; i++) { // 电量
										b_batlev[i] = WJVariables.gble_rec_valid_data.Content[(offset + i)];
									}
									offset += 1;

									for (i = 0; i < 8; i++) { // OBUID
										b_obuid[i] = WJVariables.gble_rec_valid_data.Content[(offset + i)];
									}
									offset += 8;

									for (i = 0; i < 4; i++) { // 序列号（产品编号）
										b_sn[i] = WJVariables.gble_rec_valid_data.Content[(offset + i)];
									}
									offset += 4;

									if (WJVariables.gble_rec_valid_data.Length == 17) { // 通行状态
										for (i = 0; i < 1; i++) {
											b_newactstate[i] = WJVariables.gble_rec_valid_data.Content[(offset + i)];
										}
										offset += 1;
									}

									// The version is built from nibbles: bytes 0x01 and 0x23 give
									// the string V1.2.3.
									obuinfo.put("ver", (new StringBuilder("V"))
											.append((b_ver[0] & 0x0f))
											.append(".")
											.append((b_ver[1] >> 4))
											.append(".")
											.append((b_ver[1] & 0x0f))
											.toString());
									// Any battery byte other than 0 is reported as the normal
									// level.
									obuinfo.put("batlev", b_batlev[0] == 0 ? "电量低" : "电量正常");
									obuinfo.put("obuid", MyParse.Frame2String(b_obuid));
									obuinfo.put("obusn", MyParse.Frame2String(b_sn));
									if (WJVariables.gble_rec_valid_data.Length == 17) {
										obuinfo.put("newactstate", new StringBuilder().append(b_newactstate[0])
												.toString());
									} else {
										// A 16-byte reply has no state byte, so newactstate is
										// stored as an empty string and is never left out of the
										// map.
										obuinfo.put("newactstate", "");
									}
									ret = 0;
								} else {
									ret = -5;
								}
							} else {
								ret = -4;
							}
						} else {
							ret = -3;
						}
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 认证OBU
	 * 
	 * @param src
	 *            认证数据(需认证OBU使用的数据)
	 * @param len
	 *            认证数据有效长度
	 * @param mac
	 *            认证码(与认证系统连线上传数据，返回的最终认证结果)
	 * @return <br />
	 *         0 success <br />
	 *         -1 failed <br />
	 *         -2 timeout(20s) <br />
	 *         -3 rx data failed <br />
	 *         -4 received failed frame <br />
	 *         -5 received data is not expected <br />
	 * 
	 */
	public int IntAuthObu(String src, int len, String mac) {
		int ret = -1;
		int tempLen;
		int i;
		int len_temp;
		byte[] b_src;
		byte[] b_mac;

		// len counts two per byte, so a len of 16 means 8 data bytes and gives len_temp = 2 + 8 +
		// 4 = 14. That covers the 0xc5 byte, the count byte, the data and the 4 code bytes.
		len_temp = 2 + len / 2 + 4;
		// Both strings are parsed before the connection check, so the parse runs even when the
		// method then returns -1.
		b_src = MyParse.Parse(src);
		b_mac = MyParse.Parse(mac);

		if (!getcheck()) {
			return ret;
		} else {
			// The parsed src must have exactly len/2 bytes; any other length returns -1 before
			// anything is sent.
			if (b_src.length != (len / 2)) {
				return ret;
			}

			byte[] tempData = new byte[256];

			tempLen = 0;

			tempData[tempLen] = (byte) 0x84;
			tempLen++;

			// The content length is written low byte first, then the high byte; a len_temp of 14
			// becomes 0x0e, 0x00.
			tempData[tempLen] = (byte) (len_temp & 0xffff);
			tempLen++;

			tempData[tempLen] = (byte) ((len_temp & 0xffff) >> 8);
			tempLen++;

			tempData[tempLen] = (byte) 0xc5;
			tempLen++;

			// The inner count covers the data plus the 4 code bytes; 8 data bytes give 12.
			tempData[tempLen] = (byte) ((len / 2) + 4);
			tempLen++;

			for (i = 0; i < len / 2; i++) {
				tempData[tempLen + i] = b_src[i];
			}
			tempLen += len / 2;

			// Only the first four parsed bytes of mac are sent, so mac must parse to at least four
			// bytes.
			for (i = 0; i < 4; i++) {
				tempData[tempLen + i] = b_mac[i];
			}
			tempLen += 4;

			long StartTime;
			long EndTime;

			StartTime = System.currentTimeMillis();

			if (Ble_Tx_Data(tempData, tempLen) == 0) {
				while (true) {
					EndTime = System.currentTimeMillis();

					if ((EndTime - StartTime) >= mTimeOut) {
						ret = -2;
						break;
					}

					if (WJVariables.gBleRecFlag) {
						WJVariables.gBleRecFlag = false;
						if (Ble_Service_Rx_resData() == 0) {
							if ((WJVariables.gble_rec_valid_data.FrameType == (byte) 0x94)
									&& (WJVariables.gble_rec_valid_data.ErrorCode == 0)) {
								// Success needs a 0x94 frame with error code 0 whose content
								// starts with 0xc5.
								if (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xc5) {
									ret = 0;
								} else {
									ret = -5;
								}
							} else {
								ret = -4;
							}
						} else {
							ret = -3;
						}
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 发送指令给OBU
	 * 
	 * @param type
	 *            指令类型(0:透传; 1:读取电量标签ID)
	 * @param sdapdu
	 *            待发送指令的字符串
	 * @param receive
	 *            获取返回的结果
	 * @return <br />
	 *         0 success <br />
	 *         -1 failed <br />
	 *         -2 timeout(20s) <br />
	 *         -3 rx data failed <br />
	 *         -4 received failed frame <br />
	 *         -5 received invalid data <br />
	 *         -6 received data is not expected <br />
	 * 
	 */
	public int SendApdu(int type, String sdapdu, Map<String, String> receive) {

		int ret = -1;
		int tempLen;
		int rvapdu_len;
		int i;
		byte[] b_sdapdu;
		byte[] b_rvapdu;
		byte[] b_sw;
		String rvapdu;
		String sw;

		b_sdapdu = MyParse.Parse(sdapdu);

		if (!getcheck()) {
			return ret;
		} else {

			byte[] tempData = new byte[256];

			tempLen = 0;

			tempData[tempLen] = (byte) 0x82;
			tempLen++;

			// The type byte selects the pass-through sub-command, 0x10 for type 0 and 0x20 for
			// type 1; any other type returns -1 before sending.
			if (type == 0) {
				tempData[tempLen] = (byte) 0x10;
			} else if (type == 1) {
				tempData[tempLen] = (byte) 0x20;
			} else {
				return -1;
			}
			tempLen++;
			// The command length is written low byte first; a 300-byte command gives 0x2c, 0x01.
			tempData[tempLen] = (byte) ((b_sdapdu.length) & 0xff);
			tempLen++;
			tempData[tempLen] = (byte) ((b_sdapdu.length / 256) & 0xff);
			tempLen++;

			for (i = 0; i < b_sdapdu.length; i++) { // 透传指令
				tempData[tempLen + i] = b_sdapdu[i];
			}
			tempLen += b_sdapdu.length;

			long StartTime;
			long EndTime;

			StartTime = System.currentTimeMillis();

			if (Ble_Tx_Data(tempData, tempLen) == 0) {
				while (true) {
					EndTime = System.currentTimeMillis();

					if ((EndTime - StartTime) >= mTimeOut) {
						ret = -2;
						break;
					}

					if (WJVariables.gBleRecFlag) {
						WJVariables.gBleRecFlag = false;
						if (Ble_Service_Rx_resData() == 0) {
							if ((WJVariables.gble_rec_valid_data.FrameType == (byte) 0x92)) {
								if (WJVariables.gble_rec_valid_data.ErrorCode == 0) {
									if ((WJVariables.gble_rec_valid_data.DataType == ((byte) 0x10))
											|| (WJVariables.gble_rec_valid_data.DataType == ((byte) 0x20))) {
										// Content[1] is the length of the response together with
										// its two status bytes, which is why a value below 2 is
										// rejected. The value plus the two leading bytes must also
										// fit within the reported content length.
										rvapdu_len = (WJVariables.gble_rec_valid_data.Content[1]) & 0xff;
										if ((rvapdu_len < 2)
												|| ((rvapdu_len + 2) > WJVariables.gble_rec_valid_data.Length)) {
											ret = -6;
											break;
										}
										// For example, Content[1] = 6 gives 4 response bytes taken
										// from Content[2..5] and the status bytes from
										// Content[6..7].
										b_rvapdu = new byte[rvapdu_len - 2];
										b_sw = new byte[2];

										for (i = 0; i < (rvapdu_len - 2); i++) { // Response APDU
											b_rvapdu[i] = WJVariables.gble_rec_valid_data.Content[i + 2];
										}

										for (i = 0; i < 2; i++) { // SW
											b_sw[i] = WJVariables.gble_rec_valid_data.Content[rvapdu_len + 2 - 2 + i];
										}

										rvapdu = MyParse.Frame2String(b_rvapdu);

										sw = MyParse.Frame2String(b_sw);

										receive.put("rvapdu", rvapdu);
										receive.put("sw", sw);
										ret = 0;
									} else {
										ret = -6;
									}
								} else {

									// When the reply carries an error code, the two status bytes
									// are read from Content[1..2], and the response is stored as
									// an empty string with -5. The caller still gets sw to
									// inspect.
									b_sw = new byte[2];

									for (i = 0; i < 2; i++) { // SW
										b_sw[i] = WJVariables.gble_rec_valid_data.Content[1 + i];
									}

									sw = MyParse.Frame2String(b_sw);

									rvapdu = "";
									receive.put("rvapdu", rvapdu);
									receive.put("sw", sw);
									ret = -5;
								}
							} else {
								ret = -4;
							}
						} else {
							ret = -3;
						}
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 获取通行状态
	 * 
	 * @return -1 failed <br />
	 *         -2 timeout(20s) <br />
	 *         -3 rx data failed <br />
	 *         -4 received failed frame <br />
	 *         -5 received data is not expected <br />
	 *         >= 0 通行状态（0:通行; 1:不通行）
	 * 
	 */
	public int GetActState() {
		int ret = -1;
		int tempLen;

		if (!getcheck()) {
			return ret;
		} else {

			byte[] tempData = new byte[256];

			tempLen = 0;

			// Uses the same 0x81 request as GetObuInfo, but with content byte 0xc6.
			tempData[tempLen] = (byte) 0x81;
			tempLen++;

			tempData[tempLen] = (byte) 0x01;
			tempLen++;

			tempData[tempLen] = (byte) 0x00;
			tempLen++;

			tempData[tempLen] = (byte) 0xc6;
			tempLen++;

			long StartTime;
			long EndTime;

			StartTime = System.currentTimeMillis();

			if (Ble_Tx_Data(tempData, tempLen) == 0) {
				while (true) {
					EndTime = System.currentTimeMillis();

					if ((EndTime - StartTime) >= mTimeOut) {
						ret = -2;
						break;
					}

					if (WJVariables.gBleRecFlag) {
						WJVariables.gBleRecFlag = false;
						if (Ble_Service_Rx_resData() == 0) {
							if ((WJVariables.gble_rec_valid_data.FrameType == (byte) 0x91)
									&& (WJVariables.gble_rec_valid_data.ErrorCode == 0)) {
								// Only a state of 0 or 1 is passed back as the return value; any
								// other byte returns -5, so a negative result always means an
								// error.
								if ((WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xc6)
										&& ((WJVariables.gble_rec_valid_data.Content[1] == 0) || (WJVariables.gble_rec_valid_data.Content[1] == 1))) {
									ret = (WJVariables.gble_rec_valid_data.Content[1]) & 0xff;
								} else {
									ret = -5;
								}
							} else {
								ret = -4;
							}
						} else {
							ret = -3;
						}
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 灯光控制
	 * 
	 * @param I_type
	 *            灯类型(0: 指示灯; 1:通行灯)
	 * @param I_lightnum
	 *            灯数谋(0:常亮; 1:常灭; 其他:闪烁次数)
	 * @return <br />
	 *         0 success <br />
	 *         -1 failed <br />
	 *         -2 timeout(20s) <br />
	 *         -3 rx data failed <br />
	 *         -4 received failed frame <br />
	 *         -5 received data is not expected <br />
	 * 
	 */
	public int LightAct(int I_type, int I_lightnum) {
		int ret = -1;
		int tempLen;

		if (!getcheck()) {
			return ret;
		} else if ((I_type != 0 && I_type != 1) || I_lightnum < 0) {
			return ret;
		} else {

			byte[] tempData = new byte[256];

			tempLen = 0;

			tempData[tempLen] = (byte) 0x87;
			tempLen++;

			tempData[tempLen] = (byte) 0x02;
			tempLen++;

			tempData[tempLen] = (byte) 0x00;
			tempLen++;

			// The type picks the content byte, 0xc1 for type 0 and 0xc2 for type 1.
			tempData[tempLen] = (byte) (0xc1 + I_type);
			tempLen++;

			// Only the low byte of the count is sent, so 256 goes out as 0.
			tempData[tempLen] = (byte) (I_lightnum);
			tempLen++;

			long StartTime;
			long EndTime;

			StartTime = System.currentTimeMillis();

			if (Ble_Tx_Data(tempData, tempLen) == 0) {
				while (true) {
					EndTime = System.currentTimeMillis();

					if ((EndTime - StartTime) >= mTimeOut) {
						ret = -2;
						break;
					}

					if (WJVariables.gBleRecFlag) {
						WJVariables.gBleRecFlag = false;
						if (Ble_Service_Rx_resData() == 0) {
							if ((WJVariables.gble_rec_valid_data.FrameType == (byte) 0x97)
									&& (WJVariables.gble_rec_valid_data.ErrorCode == 0)) {
								// The reply's content byte may be either light code; it is not
								// compared with the one that was sent.
								if ((WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xc1)
										|| (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xc2)) {
									ret = 0;
								} else {
									ret = -5;
								}
							} else {
								ret = -4;
							}
						} else {
							ret = -3;
						}
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 通知管道放行
	 * 
	 * @param I_state
	 *            0x01:维持当前状态; 0x02:放行; 0x03:拦截
	 * @return <br />
	 *         0 success <br />
	 *         -1 failed <br />
	 *         -2 timeout(20s) <br />
	 *         -3 rx data failed <br />
	 *         -4 received failed frame <br />
	 *         -5 received data is not expected <br />
	 * 
	 */
	public int UpNewPipe(int I_state) {
		int ret = -1;
		int tempLen;

		if (!getcheck()) {
			return ret;
		} else {

			byte[] tempData = new byte[256];

			tempLen = 0;

			tempData[tempLen] = (byte) 0x81;
			tempLen++;

			tempData[tempLen] = (byte) 0x02;
			tempLen++;

			tempData[tempLen] = (byte) 0;
			tempLen++;

			tempData[tempLen] = (byte) 0xc7;
			tempLen++;

			// I_state is not range-checked, and only its low byte is sent.
			tempData[tempLen] = (byte) I_state;
			tempLen++;

			long StartTime;
			long EndTime;

			StartTime = System.currentTimeMillis();

			if (Ble_Tx_Data(tempData, tempLen) == 0) {
				while (true) {
					EndTime = System.currentTimeMillis();

					if ((EndTime - StartTime) >= mTimeOut) {
						ret = -2;
						break;
					}

					if (WJVariables.gBleRecFlag) {
						WJVariables.gBleRecFlag = false;
						if (Ble_Service_Rx_resData() == 0) {
							if ((WJVariables.gble_rec_valid_data.FrameType == (byte) 0x91)
									&& (WJVariables.gble_rec_valid_data.ErrorCode == 0)) {
								// Success needs a 0x91 frame with error code 0 whose content
								// starts with 0xc7.
								if (WJVariables.gble_rec_valid_data.Content[0] == (byte) 0xc7) {
									ret = 0;
								} else {
									ret = -5;
								}
							} else {
								ret = -4;
							}
						} else {
							ret = -3;
						}
						break;
					}
				}
			}
		}
		return ret;
	}

	/*
	 * 蓝牙发送接口
	 */
	private static int Ble_Service_Tx_reqData(byte[] reqData, int reqLen) {
		int ret = 0;

		// The frame is copied into a buffer of exactly reqLen bytes, so the write gets only that
		// frame and not the rest of the 256-byte work buffer.
		byte[] TxBuff = new byte[reqLen];

		if (!getcheck()) {
			ret = -1;
		} else {
			
			System.arraycopy(reqData, 0, TxBuff, 0, reqLen);
				// The write's return value is passed back unchanged; Ble_Tx_Data treats anything
				// other than 0 as failure.
				ret = WJVariables.mService.writeRXCharacteristic(TxBuff);
		}

		return ret;
	}

	/*
	 * 蓝牙接收接口
	 */
	private int Ble_Service_Rx_resData() {
		int ret;
		int len;

		ret = 0;

		// Reads the single reply held in the shared RxBuffer. RxLen is reduced by each part as it
		// is read, and any short or unknown frame gives -1.
		if (WJVariables.RxLen < 1) {
			ret = -1;
		} else {
			WJVariables.gble_rec_valid_data.FrameType = WJVariables.RxBuffer[0];
			WJVariables.RxLen -= 1;

			// There are two header layouts. Most types have an error byte and then a two-byte
			// length, and their content starts at offset 4. Types 0x92 and 0x95 add a data-type
			// byte before the length, and their content starts at offset 5.
			switch (WJVariables.gble_rec_valid_data.FrameType) {
			case (byte) 0x90:
			case (byte) 0x91:
			case (byte) 0x93:
			case (byte) 0x94:
			case (byte) 0x97:
			case (byte) 0x9F:
				if (WJVariables.RxLen < 3) {
					ret = -1;
					break;
				}
				WJVariables.gble_rec_valid_data.ErrorCode = WJVariables.RxBuffer[1];
				// The length is little-endian: bytes 0x11, 0x00 at offsets 2 and 3 give 17.
				len = (WJVariables.RxBuffer[3] & 0xff) << 8;
				len += WJVariables.RxBuffer[2] & 0xff;
				WJVariables.gble_rec_valid_data.Length = len;
				WJVariables.RxLen -= 3;
				// The declared length must fit both in the bytes still left in the buffer and in
				// the content array; if not, the frame is rejected before the copy.
				if ((WJVariables.RxLen < len) || (len > WJVariables.gble_rec_valid_data.Content.length)) {
					ret = -1;
					break;
				}

				System.arraycopy(WJVariables.RxBuffer, 4, WJVariables.gble_rec_valid_data.Content, 0, len);
				WJVariables.RxLen -= len;
				break;
			case (byte) 0x92:
			case (byte) 0x95:
				if (WJVariables.RxLen < 4) {
					ret = -1;
					break;
				}
				WJVariables.gble_rec_valid_data.ErrorCode = WJVariables.RxBuffer[1];
				WJVariables.gble_rec_valid_data.DataType = WJVariables.RxBuffer[2];
				len = (WJVariables.RxBuffer[4] & 0xff) << 8;
				len += WJVariables.RxBuffer[3] & 0xff;
				WJVariables.gble_rec_valid_data.Length = len;
				WJVariables.RxLen -= 4;
				if ((WJVariables.RxLen < len) || (len > WJVariables.gble_rec_valid_data.Content.length)) {
					ret = -1;
					break;
				}

				System.arraycopy(WJVariables.RxBuffer, 5, WJVariables.gble_rec_valid_data.Content, 0, len);
				WJVariables.RxLen -= len;
				break;
			default:
				ret = -1;
				break;
			}
		}

		return ret;
	}

	/*
	 * 蓝牙封装接口
	 */
	public int Ble_Tx_Data(byte[] tempData, int tempLen) {
		int cmdNum, reqLen;
		int CurtoSend = 0, nlen;
		int CurNum;
		byte[] reqData = new byte[256];
		byte BCC;
		int i;
		int ret = 0;

		CurNum = 1;
		// The frame count is rounded up: a payload one byte longer than BleDataLen gives cmdNum 2,
		// and the second frame carries that one byte.
		cmdNum = tempLen / WJVariables.BleDataLen;
		if ((tempLen % WJVariables.BleDataLen) != 0) {
			cmdNum += 1;
		}

		while (CurNum <= cmdNum) {
			BCC = 0;
			reqLen = 0;

			reqData[reqLen] = (byte) 0x50;
			reqLen++;

			// The first frame sets the top bit of its second byte and carries the total frame
			// count. Each later frame carries its own number, counting from 1, in the same two
			// bytes.
			if (CurtoSend == 0) {
				reqData[reqLen] = (byte) (128 + (cmdNum >> 8));
				reqLen++;
				reqData[reqLen] = (byte) (cmdNum & 0xff);
				reqLen++;
			} else {
				reqData[reqLen] = (byte) (CurNum >> 8);
				reqLen++;
				reqData[reqLen] = (byte) (CurNum & 0xff);
				reqLen++;
			}

			if ((CurtoSend + WJVariables.BleDataLen) > tempLen) {
				nlen = tempLen - CurtoSend;
			} else {
				nlen = WJVariables.BleDataLen;
			}

			// Each frame is laid out as 0x50, two sequence bytes, the payload length, the payload
			// itself, and a checksum.
			reqData[reqLen] = (byte) nlen;
			reqLen++;

			System.arraycopy(tempData, CurtoSend, reqData, reqLen, nlen);
			reqLen += nlen;
			CurtoSend = CurtoSend + nlen;

			// The checksum is the XOR of every byte before it in the frame, header included.
			for (i = 0; i < reqLen; i++) {
				BCC ^= reqData[i];
			}

			reqData[reqLen] = BCC;
			reqLen++;

			// A 50 ms pause comes before every frame, including the first one.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ret = Ble_Service_Tx_reqData(reqData, reqLen);

			// The first failed write stops the loop and returns -1, and the remaining frames are
			// not sent.
			if (ret != 0) {
				ret = -1;
				break;
			} else {
				CurNum += 1;
			}

			// The loop ends as soon as all bytes have been sent, so a tempLen of 0 sends a single
			// frame with an empty payload.
			if ((tempLen - CurtoSend) <= 0) {
				break;
			}
		}

		return ret;
	}

	/*
	 * 蓝牙状态判断
	 */
	public static boolean getcheck() {

		// 21: disconnected
		if (WJVariables.mState == WJVariables.UART_PROFILE_DISCONNECTED) {
			// Every command checks this first. It requires a state other than disconnected, a
			// service, both adapter fields and a device, and if any is missing the command returns
			// -1 without sending.
			return false;
		}

		if (WJVariables.mService == null) {
			return false;
		}

		if (mBluetoothAdapter == null) {
			return false;
		}

		if (bleCommonVariable.mDevice == null) {
			return false;
		}

		if (bleCommonVariable.mBluetoothAdapter == null) {
			return false;
		}
		return true;
	}

}
