/*
 * Drives a Bluetooth LE OBU device through the IShanDong calls. It scans for a device by its
 * advertised name, opens it through a VirtualReader and handshakes, then sends hex-coded commands
 * and APDUs over the reader's BLE, SE and PICC channels. The expected order is ContBle or FindBle
 * to find a device, ContDev to open it, then the info, auth, APDU and light calls, and CloseDev
 * last. Fields carry state between calls: the found device, the power and flashing flags, and
 * which secure channel is selected. Reader push events update those flags and are passed on to the
 * registered power and light listeners.
 */
package com.alvebex.bdqf.etc.obulib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class ShanDongImpl implements IShanDong, VirtualReader.IEventListener {

	/**
	 * Returned to callers under the "aar" key of FindBle's info map.
	 */
	private static final String AAR_VERSION_STR = "V1.0.2.0";	
	private static final String TAG = ShanDongImpl.class.getSimpleName();

	/**
	 * Milliseconds FindBle waits on mLock for the scan callback to report a matching device.
	 */
	public static final int DEFAULT_TIMEOUT_VALUE = 5000;	
	/**
	 * getErrorMessage sends codes below VirtualReader.READER_MAX_ERROR to the reader and resolves
	 * the rest with the switch over these constants.
	 */
	public static final int ERR_OK =					0;
	public static final int ERR_BLE_NO_SUPPORT = 		129;
	public static final int ERR_NOT_QIANFANG = 			130;
	public static final int ERR_NO_BLE_DEVICE = 		131;
	public static final int ERR_PARAM = 				132;
	public static final int ERR_AUTH_MAC =				133;
	public static final int ERR_ESAM_CHANNEL =			134;
	
	/**
	 * Serve as the SendApdu type argument and as the value cached in mSEChannelType, so a switch
	 * command is sent only when the selected channel changes.
	 */
	public static final int SE_CHANNEL_TYPE_SE =		0;
	public static final int SE_CHANNEL_TYPE_ESAM =		1;
	/**
	 * Same as the two-argument constructor with verbose logging off.
	 */
	public ShanDongImpl(Context context) {
		this(context, false);
	}
	
	public ShanDongImpl(Context context, boolean verbose) {

		// Turns on the debug logging guarded by VDBG in this class; the same flag is passed to the
		// reader.
		VDBG = verbose;
		
		mReader = new VirtualReader(context, verbose);
		// Registers this object so the reader's push events arrive in onPushEvent.
		mReader.setOnEventListener(this);
		
		final BluetoothManager bleManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// If there is no Bluetooth service, mAdapter stays null and FindBle returns
		// ERR_BLE_NO_SUPPORT.
		if (bleManager != null) {
			mAdapter = bleManager.getAdapter();
		}
	}

	public void setOnLightListener(OnLightListener listener) {
		mLightListener = listener;
	}

	public void setOnPowerListener(OnPowerListener listener) {
		mPowerListener = listener;
	}	
	
	@Override
	public int FindBle(Map info) {
		
		int retval = ERR_OK;
		BluetoothLeScanner scanner = null;
		ScanCallback scanCallback = null;
		
		do {

			if (mAdapter == null) {
				retval = ERR_BLE_NO_SUPPORT;
				break;
			}
			
			// mBleName is set only by ContBle, so calling FindBle before a valid ContBle returns
			// ERR_NO_BLE_DEVICE.
			if (mBleName == null ||mBleName.isEmpty()) {
				retval = ERR_NO_BLE_DEVICE;
				break;
			}

			// The cached device is reused only when ContBle set a filter and the cached address
			// ends with it. With no filter, every call scans again.
			if (mDevice == null || mMacFilter.isEmpty() || ! mDevice.getAddress().endsWith(mMacFilter)) {
				
				if (VDBG) {
					Log.d(TAG, "开始扫描设备...");
				}
				
				// Cleared before scanning so a null after the wait means the timeout ran out with
				// no match.
				mDevice = null;

				// API 22 and below use the adapter's LeScanCallback. API 23 and up use
				// BluetoothLeScanner, whose results are forwarded to the same mLeCallback, so name
				// and MAC matching happen in one place.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (VDBG) {
						Log.d(TAG, "使用旧式的扫描方法!");
					}
					mAdapter.startLeScan(mLeCallback);

				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

					if (VDBG) {
						Log.d(TAG, "使用新式的扫描方法!");
					}
					
					scanner = mAdapter.getBluetoothLeScanner();
					// no LE scanner while Bluetooth is off
					if (scanner == null) {
						retval = ERR_BLE_NO_SUPPORT;
						break;
					}

					scanCallback = new ScanCallback() {

						@Override
						public void onScanResult(int callbackType, ScanResult result) {

							// Only ALL_MATCHES results are forwarded; any other callback type is
							// only logged.
							if (callbackType != ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
								Log.e(TAG, "LE Scan has already started");
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									final ScanRecord scanRecord = result.getScanRecord();
									if (scanRecord != null) {
										mLeCallback.onLeScan(result.getDevice(), result.getRssi(), scanRecord.getBytes());
									}
								}
							}
						}
					};

					final ScanSettings settings = new ScanSettings.Builder().setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
					
					final List<ScanFilter> filters = new ArrayList<ScanFilter>();

	                // The scanner filters by exact advertised name, and mLeCallback checks the
	                // name again ignoring case and applies the MAC suffix.
	                ScanFilter filter = new ScanFilter.Builder().setDeviceName(mBleName).build();
	                
					filters.add(filter);

					scanner.startScan(filters, settings, scanCallback);
				}

				// wait until the scan callback reports a matching device or the timeout elapses
				synchronized (mLock) {
					try {
						// Woken early by mLeCallback's notify on a match; otherwise it returns
						// after DEFAULT_TIMEOUT_VALUE ms. An interrupt is ignored, and the mDevice
						// check below decides the result.
						mLock.wait(DEFAULT_TIMEOUT_VALUE);
					} catch (InterruptedException ignore) {
					}
				}

				// Both scan kinds are stopped on every path after the wait, whether or not a
				// device was found.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
					mAdapter.stopLeScan(mLeCallback);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					scanner.stopScan(scanCallback);
				}
				
				if (mDevice == null) {
					retval = VirtualReader.ERROR_TIMEOUT;
					break;
				}
			} else {
				if (VDBG) {
					Log.d(TAG, "使用缓存设备...");
				}
			}

			info.put("mac", mDevice.getAddress());
			info.put("blename", mDevice.getName());
			// The id is "qf" plus the last five address characters with colons removed. For
			// example, an address ending in "AB:12" gives "qfAB12". Addresses of five characters
			// or fewer are used unchanged.
			String devid = mDevice.getAddress();
			if (devid.length() > 5) {
				devid = devid.substring(devid.length() - 5, devid.length());
				devid = "qf" + devid.replace(":", "");
			}
			info.put("bleid", devid);
			info.put("devid", devid);
            info.put("aar", ShanDongImpl.AAR_VERSION_STR);

		} while (false);
        
		return retval;
	}
	
	@Override
	public int ContBle(String bleid, Map info) {
		// From a bleid like "qfAB12", characters 2 to 5 become the MAC suffix filter "ab:12", and
		// the whole id uppercased becomes the scan name "QFAB12".
		if (bleid != null && ! bleid.isEmpty() && bleid.length() >= 6) {
			mMacFilter = bleid.substring(2, 6).toLowerCase();
			mMacFilter = mMacFilter.substring(0, 2) + ":" + mMacFilter.substring(2, 4);
			mBleName = bleid.toUpperCase();
		} else {
			// A bleid shorter than six characters clears the filter but leaves mBleName as it was,
			// so FindBle scans by the previous name.
			mMacFilter = "";
		}
		final int retval = FindBle(info);
		// The filter lasts for this one search only, so later FindBle calls rescan instead of
		// reusing the cache.
		mMacFilter = "";
		return retval;
	}

	@Override
	public int ContDev(Map obu_info) {

		int retval = ERR_OK;

		do {

			if (mDevice == null) {
				retval = ERR_NO_BLE_DEVICE;
				break;
			}

			retval = mReader.openObu(mDevice);
			if (retval != ERR_OK) {
				break;
			}
			// A newly opened OBU is assumed to be on the SE channel, which keeps the cached
			// channel state in step with the device.
			mSEChannelType = SE_CHANNEL_TYPE_SE;

			OBUFrame.ResponseObuFrame response = new OBUFrame.ResponseObuFrame();
			
			retval = mReader.handshake(response);
			if (retval != ERR_OK) {
				// The link is closed if the handshake fails, so a failed ContDev leaves no open
				// OBU and mPowerOn stays false.
				mReader.closeObu();
				break;
			}
			
			mPowerOn = true;
			mFlashing = false;
			
			// ContDev's result is the result of this info read, so an info failure is reported
			// even though the OBU stays open.
			retval = GetObuInfo(obu_info);
			
		} while (false);

		return retval;
	}

	@Override
	public int CloseDev() {
		// Does nothing when no device is open, and returns ERR_OK either way.
		if (mDevice != null && mReader.isObuOpen()) {
			mPowerOn = false;
			mFlashing = false;
			mReader.closeObu();
		}
		return ERR_OK;
	}

	@Override
	public int GetObuInfo(Map obu_info) {

		int retval = ERR_OK;

		do {

			if (mDevice == null) {
				retval = ERR_NO_BLE_DEVICE;
				break;
			}
			
			if (! mPowerOn) {
				retval = VirtualReader.ERROR_DEVICE_CLOSED;
				break;
			}
			
			OBUFrame.ResponseObuFrame response = new OBUFrame.ResponseObuFrame();

			retval = mReader.BLEChannel("C1", response);
			
			if (retval != ERR_OK) {
				break;
			}
			
			// Skips byte 0 of each BLE response, as the reads below also do.
			obu_info.put("ver", HexConvert.bytes2Hex(response.mData, 1, response.mData.length - 1));

			retval = mReader.BLEChannel("C2", response);
			
			if (retval != ERR_OK) {
				break;
			}
			
			obu_info.put("batlev", String.valueOf(response.mData[1]));
			
			retval = mReader.BLEChannel("C0", response);
			
			if (retval != ERR_OK) {
				break;
			}

			final String mac = HexConvert.bytes2Hex(response.mData);
			// A provisional serial from the last 8 hex digits (4 bytes) of the C0 reply. A
			// successful system-info read below overwrites it.
			obu_info.put("obusn", mac.substring(mac.length() - 8, mac.length()));
			
			// System info is read on the ESAM channel, so the OBU is switched there first if it is
			// not already.
			if (mSEChannelType != SE_CHANNEL_TYPE_ESAM) {
				retval = mReader.BLEChannel("C501", response);
				if (retval != ERR_OK) {
					break;
				}
				mSEChannelType = SE_CHANNEL_TYPE_ESAM;
			}

			final TLV tlv = new TLV();			
			// Two APDUs are sent in one TLV. The second reply child holds the system info, which
			// is why exactly two children are required.
			tlv.appendChildHex("00 a4 00 00 02 3F 00", false, false);
			tlv.appendChildHex("00 B0 81 00 29 ", false, false);

			retval = mReader.SEChannel((byte) 0, tlv.toBytes(), response);
			
			if (retval != ERR_OK) {
				break;
			}
			
			if (tlv.parse(response.mData, 2) && tlv.getChildCount() == 2) {

				final byte[] systeminfo = tlv.getChild(1).getContent();

				if (VDBG) {
					Log.d(TAG, "systemInfo" + HexConvert.bytes2Hex(systeminfo));
				}

				obu_info.put("obuid", HexConvert.bytes2Hex(systeminfo, 5 * 2, 4 * 2));
				obu_info.put("obunumb", HexConvert.bytes2Hex(systeminfo, 5 * 2, 4 * 2));
				obu_info.put("obusn", HexConvert.bytes2Hex(systeminfo, 5 * 2, 4 * 2));

				retval = mReader.BLEChannel("CB", response);
				if (retval != ERR_OK) {
					break;
				}
				// One byte from the CB reply, after the leading byte, is reported as the
				// activation state.
				obu_info.put("obuactstate", HexConvert.bytes2Hex(response.mData, 1, 1));

			} else {
				retval = ERR_ESAM_CHANNEL;
				break;
			}
		} while (false);

		return retval;
	}

	@Override
	public int IntAuthObu(String initdata, int obuidLen, String mac) {

		int retval = ERR_OK;

		do {
			if (! mReader.isObuOpen()) {
				retval = ERR_NO_BLE_DEVICE;
				break;
			}
			
			if (! mPowerOn) {
				retval = VirtualReader.ERROR_DEVICE_CLOSED;
				break;
			}

			// The spaces and tabs are removed before the length check, so obuidLen counts hex
			// characters without whitespace.
			initdata = initdata.replace(" ", "").replace("\t", "");
			if (initdata == null || initdata.isEmpty() || mac == null || mac.isEmpty() || initdata.length() < obuidLen) {
				retval = ERR_PARAM;
				break;
			}

			// Sixteen '0' hex characters (8 zero bytes) are put before the first obuidLen
			// characters of the input.
			initdata = "0000000000000000" + initdata.substring(0, obuidLen);
			
			OBUFrame.ResponseObuFrame response = new OBUFrame.ResponseObuFrame();

			// Internal authentication runs on the SE channel, so C500 is sent only when the cached
			// state says ESAM is selected.
			if (mSEChannelType != SE_CHANNEL_TYPE_SE) {
				retval = mReader.BLEChannel("C500", response);
				if (retval != ERR_OK) {
					break;
				}
				mSEChannelType = SE_CHANNEL_TYPE_SE;
			}

			// A one-byte hex length in bytes. For example, 16 zeros plus obuidLen 16 gives 32 hex
			// characters, which is 16 bytes, or "10". Only the low 8 bits are kept.
			final String tlvLength = HexConvert.byte2Hex((byte)((initdata.length() / 2) & 0x00FF));
			final TLV tlv = new TLV();
			
			tlv.appendChildHex(tlvLength + initdata + mac, false, false);
			
			retval = mReader.SEChannel((byte) 0, tlv.toBytes(), response);
			
			if (retval != ERR_OK) {
				break;
			}
			
			if (tlv.parse(response.mData, 2) && tlv.getChildCount() >= 1) {
				final TLV apdu = tlv.getChild(0);
				// A parsed reply whose first child is not OK, and a reply that cannot be parsed,
				// both give ERR_AUTH_MAC.
				if (! apdu.isOK()) {
					retval = ERR_AUTH_MAC;
				}
			} else {
				retval = ERR_AUTH_MAC;
			}

		} while (false);

		return retval;
	}

	@Override
	public int SendApdu(int type, String senddata, StringBuilder returndata, StringBuilder swdata) {
		int retval = ERR_OK;
		
		do {
			if (! mReader.isObuOpen()) {
				retval = ERR_NO_BLE_DEVICE;
				break;
			}
			
			if (! mPowerOn) {
				retval = VirtualReader.ERROR_DEVICE_CLOSED;
				break;
			}
			
			if (senddata == null || senddata.isEmpty()) {
				retval = ERR_PARAM;
				break;
			}
			
			if (returndata == null) {
				returndata = new StringBuilder();
			}

			if (swdata == null) {
				swdata = new StringBuilder();
			}

			// Any earlier content is cleared so the builders hold only this command's reply.
			if (returndata.length() > 0) {
				returndata.delete(0, returndata.length());
			}

			if (swdata.length() > 0) {
				swdata.delete(0, swdata.length());
			}
			
			final TLV tlv = new TLV();
			final OBUFrame.ResponseObuFrame response = new OBUFrame.ResponseObuFrame();
			
			tlv.reset();
			tlv.appendChildHex(senddata, false, false);
			
			if (SE_CHANNEL_TYPE_ESAM == type) {

				if (mSEChannelType != SE_CHANNEL_TYPE_ESAM) {
					retval = mReader.BLEChannel("C501", response);
					if (retval != ERR_OK) {
						break;
					}
					mSEChannelType = SE_CHANNEL_TYPE_ESAM;
				}
				
				retval = mReader.SEChannel((byte) 0, tlv.toBytes(), response);

				if (retval != ERR_OK) {
					break;
				}

				if (tlv.parse(response.mData, 2) && tlv.getChildCount() >= 1) {
					final byte[] result = tlv.getChild(0).getContent();
					// The last two bytes of the first reply child are the status word. Any bytes
					// before them are the response data.
					swdata.append(HexConvert.bytes2Hex(result, result.length - 2, 2));
					if (result.length > 2) {
						returndata.append(HexConvert.bytes2Hex(result, 0, result.length - 2));
					}
				} else {
					retval = VirtualReader.ERROR_UNKNOWN;
				}

			} else if (SE_CHANNEL_TYPE_SE == type) {
				// The SE type goes through the PICC channel without switching channels, and
				// mSEChannelType is left as it is.
				retval = mReader.PICCChannel((byte) 0, tlv.toBytes(), response);
				
				if (retval != ERR_OK) {
					break;
				}

				if (tlv.parse(response.mData, 2) && tlv.getChildCount() >= 1) {
					final byte[] result = tlv.getChild(0).getContent();
					swdata.append(HexConvert.bytes2Hex(result, result.length - 2, 2));
					if (result.length > 2) {
						returndata.append(HexConvert.bytes2Hex(result, 0, result.length - 2));
					}
				} else {
					retval = VirtualReader.ERROR_UNKNOWN;
				}

			} else {
				retval = ERR_PARAM;
				break;
			}

		} while (false);

		return retval;
	}

	@Override
	public int LightAct(int operation, int lightOnCount) {

		int retval = ERR_OK;

		do {
			
			if (! mReader.isObuOpen()) {
				retval = ERR_NO_BLE_DEVICE;
				break;
			}
			
			if (! mPowerOn) {
				retval = VirtualReader.ERROR_DEVICE_CLOSED;
				break;
			}			

			final byte[] indata = new byte[3];
			final OBUFrame.ResponseObuFrame response = new OBUFrame.ResponseObuFrame();

			// The command is 0xCA, then the operation and count, each cut to one byte.
			indata[0] = (byte) 0xCA;
			indata[1] = (byte) operation;
			indata[2] = (byte) lightOnCount;

			retval = mReader.BLEChannel(indata, response);
			if (ERR_OK == retval) {
				// The flashing flag makes a later power-off push be reported to the light listener
				// instead of the power listener.
				mFlashing = true;
			}

		} while (false);

		return retval;
	}

	@Override
	public int GetActState() {

		int retval = ERR_OK;

		do {

			if (mDevice == null) {
				retval = ERR_NO_BLE_DEVICE;
				break;
			}

			if (! mPowerOn) {
				retval = VirtualReader.ERROR_DEVICE_CLOSED;
				break;
			}
			
			final OBUFrame.ResponseObuFrame response = new OBUFrame.ResponseObuFrame();

			// The handshake result is turned into 1 for success and 0 for failure. The guard
			// failures above return their error codes instead, so callers must tell these apart
			// from 0 and 1.
			retval = mReader.handshake(response);
			
			retval = (ERR_OK == retval) ? 1 : 0;

		} while (false);

		return retval;
	}

	@Override
	public int UpNewPipe(int type) {

		int retval = ERR_OK;

		do {

			if (mDevice == null) {
				retval = ERR_NO_BLE_DEVICE;
				break;
			}

			if (! mPowerOn) {
				retval = VirtualReader.ERROR_DEVICE_CLOSED;
				break;
			}
			
			final byte[] indata = new byte[2];
			final OBUFrame.ResponseObuFrame response = new OBUFrame.ResponseObuFrame();
			// The command is 0xCC followed by the type cut to one byte.
			indata[0] = (byte) 0xCC;
			indata[1] = (byte) type;

			retval = mReader.BLEChannel(indata, response);

		} while (false);

		return retval;
	}

	@Override
	public String getErrorMessage(int errorCode) {
		final String retval;
		if (errorCode < VirtualReader.READER_MAX_ERROR) {
			retval = mReader.getErrorMessage(errorCode);
		} else {
			switch (errorCode) {

			case ERR_NO_BLE_DEVICE:
				retval = "没有蓝牙设备!";
				break;

			case ERR_NOT_QIANFANG:
				retval = "不是千方的OBU ID !";
				break;

			case ERR_PARAM:
				retval = "参数错误!";
				break;

			case ERR_AUTH_MAC:
				retval = "MAC认证错误!";
				break;

			case ERR_BLE_NO_SUPPORT:
				retval = "设备不支持蓝牙!";
				break;

			case ERR_ESAM_CHANNEL:
				retval = "ESAM通道命令执行错误!";
				break;

			default:
				retval = "未知错误类型!";
				break;
			}
		}
		return retval;
	}
	
	@Override
	public void onPushEvent(byte[] result, int retval) {
		
		if (result == null || result.length < 1) {
			return;
		}
		
		// A push with a non-OK reader status is still processed; the status is only logged here.
		if (retval != ERR_OK) {
			if (VDBG) {
				Log.d(TAG, "推送事件，OBU状态错误!");
			}
		}
		
		final int cmd = result[0] & 0xff;

		switch (cmd) {

		case 0x01: // 弹柱弹起
			// The power flag is cleared even when the event has no status byte, so later calls
			// return ERROR_DEVICE_CLOSED.
			mPowerOn = false;
			if (result.length >= 2) {
				
				if (VDBG) {
					Log.d(TAG, "弹柱弹起,回调onPowerOff");
				}
				
				if (mFlashing) {
					mFlashing = false;
					if (mLightListener != null) {
						if (retval == ERR_OK) {
							// While flashing, the status byte is used unless the reader already
							// reported an error. A status of 0 is then changed to 1, so this
							// light-off report is never ERR_OK.
							retval = result[1] & 0xff;
						}
						if (retval == ERR_OK) {
							retval = 1;
						}
						mLightListener.onLightOff(retval);
					}
				} else {
					if (mPowerListener != null) {
						mPowerListener.onPowerOff(result[1] & 0xff);
					}
				}
				// The reader link is aborted only when the event carries a status byte.
				mReader.abortObu();
			}

			break;

		case 0x02: // 闪灯结束
			// Flashing ends even if the event is too short to report a status.
			mFlashing = false;
			
			if (result.length >= 2) {
				
				if (VDBG) {
					Log.d(TAG, "回调onLightOff");
				}
				
				if (mLightListener != null) {
					mLightListener.onLightOff(result[1] & 0xff);
				}
			}

			break;
		}
	}
		
	/**
	 * Fixed by the constructor for this object's lifetime.
	 */
	private final boolean VDBG;

	private VirtualReader mReader = null;
	private BluetoothAdapter mAdapter = null;
	private BluetoothDevice mDevice = null;
	/**
	 * Monitor FindBle waits on and mLeCallback notifies, so the two threads hand over mDevice
	 * through it.
	 */
	private Object mLock = new Object();
	/**
	 * A lowercase "xx:yy" MAC suffix, or empty for no filter. It is non-empty only while a ContBle
	 * call is in progress.
	 */
	private String mMacFilter = "";

	private OnLightListener mLightListener = null;
	private OnPowerListener mPowerListener = null;
	/**
	 * The secure channel the OBU was last switched to by C500 or C501. ContDev resets it to SE.
	 */
	private int mSEChannelType = SE_CHANNEL_TYPE_SE;

	// 状态
	private boolean mFlashing = false;
	private boolean mPowerOn = false;
	private String mBleName = "";
    
	@SuppressWarnings("deprecation")
	protected final BluetoothAdapter.LeScanCallback mLeCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// A device matches when its name equals mBleName ignoring case and, if a filter is
			// set, its lowercased address ends with the filter. Devices without a name are
			// ignored.
			if (device.getName() != null) {
				if (device.getName().equalsIgnoreCase(mBleName)) {
					if (mMacFilter.isEmpty() || device.getAddress().toLowerCase().endsWith(mMacFilter)) {
						synchronized (mLock) {
							mDevice = device;
							mLock.notify();
						}
					}
				}
			}
		}
	};
}
