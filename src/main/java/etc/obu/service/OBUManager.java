/*
 * Drives a Bluetooth LE on-board unit and the IC card it holds: it scans for units, links to one
 * by address or by name, and then runs card, ESAM and device commands over that link. Each command
 * follows one pattern. It writes shared static fields (strCmd, strType, strApdu, isConnectFlow,
 * MainConnect.APDULIST, nIsCheckLast, nCurrDataLen), starts a MainConnect flow, and then spins
 * until connectStatus leaves 0 or the timeout passes. The reply is read from RecData, and
 * readCardFlag says whether it counts as good. The value 1 in connectStatus and nBleConnectResult
 * is only ever written outside this class. The hasOpera flag keeps operations from overlapping,
 * and most operations require MainConnect's canUse, so a link must be made first.
 */
package etc.obu.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elterio.callback.ConnectStatusCallBack;
import com.elterio.callback.HeartBeatStatusCallBack;
import com.elterio.connect.HeartBeat;
import com.elterio.connect.MainConnect;
import com.elterio.operation.Parsing;
import com.elterio.util.BluetoothHelper;
import com.elterio.util.EncodingUtil;
import com.elterio.util.SharedUtil;

import etc.obu.data.CardConsumeRecord;
import etc.obu.data.CardInformation;
import etc.obu.data.CardOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has two entry points: the Context constructor, which wires the heartbeat and MainConnect, and
 * getinstance, which keeps one lazily built instance without that wiring. Most state lives in
 * public static fields, so every instance shares it.
 */
public class OBUManager {
	/**
	 * Message code that makes nHandler end the name scan and mark the target as found.
	 */
	public static final int HAS_DEVICE = 1;
	private final static String tag = " OBUManager ";
	private Context mContext = null;
	/**
	 * Stored by extAuthDev once its length checks pass; intAuthDev reads it again to derive poly.
	 * It stays null until then.
	 */
	public static String intRandom = null;// 外部认证随机数
	/**
	 * Handshake between each wait loop and the reply side. 0 means pending and 1 means a reply
	 * arrived (written outside this class). Inside this class the loops write 3, or 2 in some
	 * methods, when the time runs out.
	 */
	public static volatile int connectStatus = 0;
	/**
	 * This class only writes 0 and 3 here; 1 and 2 must come from the connect flow running
	 * elsewhere.
	 */
	public static volatile int nBleConnectResult = 0;// 判断蓝牙连接是否成功，0=未知，1=成功，2=未找到设备，3=超时
	/**
	 * Set to 1 just before each fresh link attempt in connectDevice and connectBle; this class
	 * never resets it.
	 */
	public static int isConnectFirst = 0;
	/**
	 * Put in front of the failure messages thrown when a reply lacks the expected status; this
	 * class only reads it.
	 */
	public static String swData = "";
	/**
	 * Put in front of the timeout messages thrown by the card steps; this class only reads it.
	 */
	public static String swTIMEOUT = "1000";
	/**
	 * strCmd, strApdu and strType are only written here, always just before a BleCmdFlow or
	 * BleApduFlow call, so they act as parameters for that call.
	 */
	public static String strCmd = "";
	public static String strApdu = "";
	public static String strType = "";
	/**
	 * Written with 0, 1, 2, 3 or 5 according to the kind of operation about to start; this class
	 * never reads it.
	 */
	public static int isConnectFlow = 0;
	/**
	 * Checked after every wait that ended with connectStatus 1; false means the reply arrived but
	 * was not accepted.
	 */
	public static boolean readCardFlag = false;
	/**
	 * Most card steps drop the last two characters of this value before they test for a trailing
	 * "9000".
	 */
	public static String RecData = "";// Devuelve los datos del comando después de que se ejecute el comando.
	private static OBUManager obuManager = null;
	/**
	 * KeyDownload returns "01" without sending anything while this is false; this class never sets
	 * it.
	 */
	public static boolean authSucceed = false;
	public static String rsctl = "";
	/**
	 * Computed from intRandom through yihuo2 and hexStringToInt, or 0xFF when intRandom is null.
	 */
	public static int poly = 0;// Al llamar al método de instrucción de autenticación externa.de poly
	/**
	 * Holds EncodingUtil.getDeviceMac of the address used by the latest connect attempt.
	 */
	public static String deviceMAC = "";
	/**
	 * Static so that scanCallback can see the name that connectBle stored before it started
	 * scanning.
	 */
	public static String deviceName = "";
	/**
	 * Set to 1 by nHandler and to 2 by connectBle's scan timeout. It is reset to 0 on connectBle
	 * failures and when the heartbeat stops.
	 */
	public static volatile int flagDev = 0; // 设备判断，0:默认，1：有设备，2无设备
	/**
	 * Overwritten by every lightAct call with sec * 1000 + 3000, so its starting value is never
	 * used as a limit.
	 */
	public static int LIGHTACT_TIME_OUT = 3000;
	/**
	 * Milliseconds. It bounds the reply wait of almost every operation and also the name scan in
	 * connectBle.
	 */
	private int TIME_OUT = 5000; // tiempo de espera común
	/**
	 * Milliseconds. It bounds only the link setup waits in connectDevice and connectBle.
	 */
	private int CONNECT_TIME_OUT = 30000;// 连接超时
	/**
	 * Shared by all wait loops; each loop restarts it just before it spins, so it never carries
	 * over between steps.
	 */
	private long startTime = 0; // 操作开始时间，单位毫秒
	/**
	 * Set true when an operation starts and false when it ends; the other entry points refuse or
	 * short-cut while it is true.
	 */
	private boolean hasOpera = false; // Si la tarjeta ejecuta el negocio
	public int nFlagScanFilter = 0; // Bandera del filtro de búsqueda de dispositivos, 0 busca todos los dispositivos, 1 nombre de filtro (JL prefijo, JY prefijo)
	/**
	 * getScanResult replaces this with the caller's list, so the scan callback fills the caller's
	 * list directly.
	 */
	private List<Device> deviceList = new ArrayList<Device>(); // La lista de búsqueda de dispositivos.
	/**
	 * Address of the device matched by scanCallback; connectBle turns it into deviceMAC and
	 * reports it as "mac".
	 */
	private String devMac = "";

	// 找到目标设备后停止扫描
	Handler nHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// scanCallback calls handleMessage directly instead of posting the message, so this
			// runs on the scan callback's thread. The resulting flagDev = 1 is what ends
			// connectBle's wait.
			switch (msg.what) {
			case HAS_DEVICE:
				BluetoothHelper.stopLeScan(scanCallback);
				flagDev = 1;
				break;
			default:
				break;
			}
		}
	};

	// 搜索设备列表的扫描回调
	private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Devices that report no name are skipped. A device already in the list is found
			// through Device.equals against the raw BluetoothDevice, and a match only updates its
			// RSSI.
			String strDeviceName = device.getName();
			if (strDeviceName != null) {
				// Filter 0 keeps every named device. Any other value keeps only names that start
				// with "JL" or "JY"; for example, "JY01" is kept and "AB01" is dropped.
				if (nFlagScanFilter == 0) {
					boolean has = false;
					for (Device item : deviceList) {
						if (item.equals(device)) {
							has = true;
							item.updateRssi(rssi);
							break;
						}
					}
					if (!has) {
						deviceList.add(new Device(device, device.getName(), device.getAddress(), rssi));
					}
					return;
				}
				// The same add-or-refresh logic as the unfiltered branch, reached only for the two
				// accepted prefixes.
				if (device.getName().startsWith("JL") || device.getName().startsWith("JY")) {
					boolean has = false;
					for (Device item : deviceList) {
						if (item.equals(device)) {
							has = true;
							item.updateRssi(rssi);
							break;
						}
					}
					if (!has) {
						deviceList.add(new Device(device, device.getName(), device.getAddress(), rssi));
					}
					return;
				}
			}
		}
	};

	// 按设备名查找设备的扫描回调
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// A null name never equals deviceName. On a match the device is handed to MainConnect
			// before HAS_DEVICE is handled, so the connect flow that follows uses this device. A
			// later match before the scan stops overwrites devMac.
			if (deviceName.equals(device.getName())) {
				Log.e(tag, "device.getName()" + device.getName() + "deviceName " + deviceName);
				devMac = device.getAddress();
				MainConnect.getInstance().setDevice(device);
				nHandler.handleMessage(nHandler.obtainMessage(HAS_DEVICE));
			}
		}
	};

	/**
	 * Created only by the Context constructor; its hbCallback goes to MainConnect.Initialize and
	 * its own callback is statusCallBack.
	 */
	private HeartBeat heartBeat;

	/**
	 * Used only by getinstance; it sets no context, heartbeat or MainConnect state.
	 */
	private OBUManager() {
		Log.d("test", "JL接口OBUManager()");
	}

	/**
	 * mContext is always null in a new object, so the block always runs. It sets up the heartbeat
	 * first so that MainConnect.Initialize can receive its hbCallback, and it enables Bluetooth
	 * last.
	 */
	public OBUManager(Context context) {
		Log.e("test", "JL接口OBUManager()-jar包版本V1.1.6.4");
		if (mContext == null) {
			this.mContext = context;
			// init
			heartBeat = new HeartBeat();
			heartBeat.setCallBack(statusCallBack);
			MainConnect.getInstance().Initialize(this.mContext, heartBeat.hbCallback);
			BluetoothHelper.enable();
		}
	}

	/**
	 * Returns one shared instance built through the private constructor. It is separate from any
	 * instance made with the Context constructor, so its mContext is null.
	 */
	public static OBUManager getinstance() {
		if (obuManager == null) {
			obuManager = new OBUManager();
			Log.d("test", "JL接口getinstance()");
		}
		return obuManager;
	}

	/**
	 * Receives heartbeat stop statuses through statusCallBack; if it is null, none are forwarded.
	 */
	private ConnectStatusCallBack conCallBack;

	public void setConnectStstusCallBack(ConnectStatusCallBack _callback) {
		conCallBack = _callback;
	}

	// 主要方法，搜索，连接，操作接口
	// Búsqueda de interfaz primaria: nFlagFilter 0 sin filtro 1 filtro,获取蓝牙搜索结果
	public ServiceStatus getScanResult(int nFlagFilter, List<Device> devices, long timeOut) {
		// Blocks the calling thread for timeOut milliseconds while scan callbacks fill the
		// caller's list. While a link is up it returns -1 and scans nothing. Otherwise it returns
		// 0 with the device count, or -1 when nothing was found; for example, a timeOut of 3000
		// scans for about three seconds.
		Log.e("test", "JL接口getScanResult()");
		ServiceStatus servStatus = new ServiceStatus();
		nFlagScanFilter = nFlagFilter;
		if (MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("当前已连接到:" + MainConnect.getInstance().getDeviceName() + ",要获取搜索结果请先断开连接");
		} else {
			// The caller's list is cleared, so anything it held before is lost, even when the scan
			// finds nothing.
			deviceList = devices;
			deviceList.clear();
			// Inicializar GATT.
			MainConnect.getInstance().InitBluetoothGatt();
			Log.e("test", "开始搜索设备");
			BluetoothHelper.startLeScan(callback);
			Log.e("test", "进行搜索设备");
			// Spins on the clock without sleeping; devices reach the list through callback during
			// this time.
			long startTime = System.currentTimeMillis();
			Log.e("test", "当前时间       " + startTime);
			// Definir el tiempo de búsqueda
			while (System.currentTimeMillis() - startTime < timeOut) {

			}
			// The scan stops before the list is counted and sorted, so no further entries arrive
			// during that work. Sorting uses Device's own ordering.
			BluetoothHelper.stopLeScan(callback);
			if (deviceList.size() == 0) {
				servStatus.setServiceCode(-1);
				servStatus.setServiceInfo("没有搜索到设备");
			} else {
				if (deviceList.size() > 1) {
					Collections.sort(deviceList);
				}
				servStatus.setServiceCode(0);
				servStatus.setServiceInfo("搜索到" + deviceList.size() + "个设备");
			}
		}
		return servStatus;
	}

	// 按蓝牙地址连接蓝牙设备。
	public ServiceStatus connectDevice(String name, String macAddress) {
		// Connects by address and waits up to CONNECT_TIME_OUT (30000 ms) for nBleConnectResult to
		// change. It returns 0 on success, -2 for a malformed address, -3 when the result is 2,
		// and -1 for a timeout or any other result. Every failure closes the link and clears
		// canUse.
		Log.e("test", "JL接口connectDevice(" + name + "," + macAddress + ")");
		startTime = System.currentTimeMillis();
		ServiceStatus servStatus = new ServiceStatus();
		// Android's checkBluetoothAddress accepts only the colon-separated form with upper-case
		// hex digits, so "00:11:22:AA:BB:CC" passes and the same address in lower case returns -2.
		if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
			servStatus.setServiceCode(-2);
			servStatus.setServiceInfo("蓝牙地址格式不正确");
		} else {
			boolean result = false;
			isConnectFlow = 0;
			// Computed before the connected check, so deviceMAC follows the requested address even
			// when an existing link is reused.
			deviceMAC = EncodingUtil.getDeviceMac(macAddress);
			if (MainConnect.getInstance().canUse) {
				// Any existing link counts as success; macAddress is not compared with the device
				// already linked.
				nBleConnectResult = 1;
			} else {
				isConnectFirst = 1;
				MainConnect.getInstance().clearDevice();
				BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
				MainConnect.getInstance().setDevice(mDevice);
				MainConnect.getInstance().BleConnectFlow(1, 2);
				// Cleared after the flow starts. The loop then ends on a 1 or 2 written outside,
				// or on the 3 it writes itself after 30000 ms.
				nBleConnectResult = 0;
				while (nBleConnectResult == 0) {
					if ((System.currentTimeMillis() - startTime) > CONNECT_TIME_OUT) {
						nBleConnectResult = 3;
					}
				}
			}
			Log.e("test", "while end  " + nBleConnectResult);
			if (nBleConnectResult == 1) {
				result = true;
			}
			if (result) {
				servStatus.setServiceCode(0);
				servStatus.setServiceInfo("连接成功");
			} else {
				servStatus.setServiceCode(-1); // -1:连接失败
				closeDevice2();
				MainConnect.getInstance().canUse = false;
				// Only result 2 gets its own code; a result of 3 or any other non-1 value is
				// reported as a timeout.
				if (nBleConnectResult == 2) {
					servStatus.setServiceCode(-3); // -3:未找到蓝牙设备
					servStatus.setServiceInfo("未找到设备！");
				} else {
					servStatus.setServiceInfo("连接超时");
				}
			}
			// Cleared on every outcome once the address is well formed, whether the link succeeded
			// or not.
			Parsing.strDataLast = "";
		}
		return servStatus;
	}

	/**
	 * Finds the unit by name with scanCallback for up to TIME_OUT, links to it for up to
	 * CONNECT_TIME_OUT, and then reads its SN. On success the map holds "mac", "blename" and
	 * "bleid" (the SN text). The codes are -3 when not found, -2 when the link fails and -4 when
	 * the SN read fails, and each failure resets flagDev and closes the link.
	 */
	public ServiceStatus connectBle(String deviceName) {
		Log.e("test", "JL接口connectBle(+deviceId)" + deviceName);
		ServiceStatus servStatus = new ServiceStatus();
		OBUManager.deviceName = deviceName;
		BluetoothHelper.startLeScan(scanCallback);
		Long startTime = System.currentTimeMillis();
		Log.e(tag, "flagDev" + flagDev);
		// flagDev must be 0 on entry for a real scan. A previous success leaves it at 1 until a
		// heartbeat stop resets it, and then this loop is skipped and the old devMac is used.
		while (flagDev == 0) {
			// On timeout the scan is stopped here; on a match nHandler stops it instead.
			if (System.currentTimeMillis() - startTime > TIME_OUT) {
				BluetoothHelper.stopLeScan(scanCallback);
				flagDev = 2;
			}
		}
		Log.e(tag, "flagDev" + flagDev);
		if (flagDev == 1) {
			isConnectFirst = 1;
			Long startConnectTime = System.currentTimeMillis();
			deviceMAC = EncodingUtil.getDeviceMac(devMac);
			MainConnect.getInstance().BleConnectFlow(1, 2);
			nBleConnectResult = 0;
			while (nBleConnectResult == 0) {
				if ((System.currentTimeMillis() - startConnectTime) > CONNECT_TIME_OUT) {
					nBleConnectResult = 3;
				}
			}
			Log.e(tag, " nBleConnectResult " + nBleConnectResult);
			if (nBleConnectResult == 1) {
				// The SN read runs on the new link at once, and its failure tears the link down
				// even though linking succeeded.
				ServiceStatus snStatus = getSN();
				if (snStatus.getServiceCode() == 0) {
					servStatus.setServiceCode(0);
					servStatus.setServiceInfo("连接成功");
					Map<String, String> mapData = new HashMap<String, String>();
					mapData.put("mac", devMac);
					mapData.put("blename", deviceName);
					mapData.put("bleid", snStatus.getServiceInfo());
					servStatus.setMapData(mapData);
				} else {
					servStatus.setServiceCode(-4);
					servStatus.setServiceInfo("获取SN失败" + snStatus.getServiceInfo());
					flagDev = 0;
					closeDevice();
				}
			} else {
				flagDev = 0;
				servStatus.setServiceCode(-2);
				MainConnect.getInstance().canUse = false;
				servStatus.setServiceInfo("连接失败");
				closeDevice();
			}
		} else {
			flagDev = 0;
			servStatus.setServiceCode(-3);
			servStatus.setServiceInfo("未找到设备！");
			closeDevice();
		}
		return servStatus;
	}

	/**
	 * Takes milliseconds and clamps them to the range 5000 to 60000. For example, 2000 becomes
	 * 5000, 90000 becomes 60000 and 10000 is kept.
	 */
	private void setTimeOutSecond(int timeOutSecond) {
		Log.e("test", "setTimeOutSecond() timeout=" + timeOutSecond);
		if (timeOutSecond > 60 * 1000) {
			TIME_OUT = 60 * 1000;
		} else if (timeOutSecond < 5 * 1000) {
			TIME_OUT = 5 * 1000;
		} else {
			TIME_OUT = timeOutSecond;
		}
	}

	/**
	 * Resets the card, selects 1001, reads file 0015 and reads the balance, waiting TIME_OUT for
	 * each step. Any failed step throws an exception carrying its message, which becomes code -1
	 * with that message. Because the throw is caught locally, hasOpera is always cleared before
	 * returning.
	 */
	private ServiceStatus getCardInformation(CardInformation cardinfo) {
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		Log.e("test", "JL接口getCardInformation()");
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				MainConnect.getInstance().BleConnectFlow(1, 10);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("0A01卡片复位异常");
			}
			// connectStatus and nIsCheckLast are set after the flow starts and before the wait;
			// each step sets its own nIsCheckLast so that no value carries over from the previous
			// step.
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("0A01卡片复位超时");
			}
			// A reply that arrived but was not accepted means the reset failed, which is different
			// from the timeout above.
			if (!readCardFlag) {
				throw new NullPointerException("0A01卡片复位失败");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			// These values are set once here and reused by every card step that follows in this
			// method.
			strCmd = "7531";
			strType = "A001";
			try {
				isConnectFlow = 2;
				// APDULIST is "01", then the command length in bytes as two hex digits, then the
				// command. Here 07 matches the 14 hex characters after it.
				MainConnect.APDULIST = "010700A40000021001";
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选1001异常:" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "选1001目录超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			// Drops the last two characters first, so the status test looks at the end of the
			// remaining text; for example, "...9000AB" becomes "...9000".
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "选1001目录失败");
			}

			try {
				isConnectFlow = 2;
				MainConnect.APDULIST = "010500B095002B";
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选0015异常:" + e.getMessage());
			}
			connectStatus = 0;
			// The read steps give MainConnect an expected length and ask it to check the last
			// packet, unlike the select step above.
			MainConnect.nCurrDataLen = 46;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "选0015文件超时");
			}

			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}

			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "选0015文件失败");
			}
			// The payload is the trimmed reply minus its first two characters and its
			// four-character status; for example, "0A1122339000" gives "112233".
			String file0015 = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "file0015=" + file0015);

			try {
				isConnectFlow = 2;
				MainConnect.APDULIST = "0105805C000204";
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("读余额异常" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nCurrDataLen = 7;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}

			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "读余额超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}

			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "读余额失败");
			}
			// The balance is parsed as hex, so "000003E8" gives 1000. A value of 80000000 or more
			// does not fit an int, and the balance then stays 0.
			String balance = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "balance=" + balance);
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("获取卡片信息成功");
			// Offsets count hex characters, two per byte. Provider takes 0–16 and vehicle number
			// 56–80, both converted to ASCII text; the other fields stay as hex. A payload shorter
			// than 86 characters throws here and yields -1.
			cardinfo.setProvider(
					EncodingUtil.HexToAsciiStringSubXXByFlag(file0015.substring(0, 16), 0, 1));
			cardinfo.setCardType(file0015.substring(16, 18));
			cardinfo.setCardVersion(file0015.substring(18, 20));
			cardinfo.setCardId(file0015.substring(20, 40));
			cardinfo.setSignedDate(file0015.substring(40, 48));
			cardinfo.setExpiredDate(file0015.substring(48, 56));
			cardinfo.setVehicleNumber(EncodingUtil.HexToAsciiStringSubXXByFlag(file0015.substring(56, 80),
					0, 1));
			cardinfo.setUserType(file0015.substring(80, 82));
			cardinfo.setPlateColor(file0015.substring(82, 86));
			// The model is always reported as "00"; nothing from the card fills it.
			cardinfo.setVehicleModel("00");
			int nBalance = 0;
			try {
				nBalance = Integer.parseInt(balance, 16);
				Log.e("test", "nBalance=" + nBalance);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cardinfo.setBalance(nBalance);
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setMessage(e.getMessage());
		}
		hasOpera = false;

		return servStatus;
	}

	private ServiceStatus loadCreditGetMac1(String cardid, int pt, String terno, String nPin, String processType,
			String keyIndex) {
		// Resets the card, selects 1001, verifies the PIN and starts the load. On success the
		// message and service info hold a query string built from the card's reply, for later use
		// with loadCreditWriteCard.
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		Log.e("test", "JL接口loadCreditGetMac1() cardi=" + cardid + ", credit=" + pt + ", terminalNo=" + terno
				+ ", pinCode=***, procType=" + processType + ", keyIndex=" + keyIndex);
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				MainConnect.getInstance().BleConnectFlow(1, 10);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("0A01卡片复位异常");
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("0A01卡片复位超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException("0A01卡片复位失败");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			strCmd = "7531";
			strType = "A001";
			try {
				isConnectFlow = 2;
				MainConnect.APDULIST = "010700A40000021001";
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("\ufffd?001异常:" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "选1001目录超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "选1001目录失败");
			}

			// 2、验证PIN
			try {
				isConnectFlow = 2;
				// The PIN length field is half the PIN's character count; for example, the six hex
				// characters "123456" give a length of 3 bytes. APDULIST then wraps the whole
				// command with its own byte length.
				String pinCmd = "00200000" + EncodingUtil.desToHex(nPin.length() / 2, 2) + nPin;
				MainConnect.APDULIST = "01" + EncodingUtil.desToHex(pinCmd.length() / 2, 2) + pinCmd;
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("验证PIN异常:" + e.getMessage());
			}
			// nIsCheckLast is not set for this wait, so it keeps the 0 left by the select step.
			connectStatus = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "验证PIN连接超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "验证PIN失败");
			}
			// 3、圈存初始化
			try {
				Log.e("test", "JL接口圈存初始化");
				isConnectFlow = 2;
				// pt is written as eight hex digits, so a credit of 100 becomes 00000064.
				// processType, keyIndex and terno are inserted as given, so each must already be
				// hex text of the right length.
				String initCredit = "805000" + processType + "0B" + keyIndex + EncodingUtil.desToHex(pt, 8) + terno;
				MainConnect.APDULIST = "01" + EncodingUtil.desToHex(initCredit.length() / 2, 2) + initCredit;
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("圈存初始化异常" + e.getMessage());
			}
			MainConnect.nIsCheckLast = 1;
			MainConnect.nCurrDataLen = 19;
			connectStatus = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swData + "圈存初始化连接超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}

			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "圈存初始化失败！");
			}
			// Offsets in the result are 0–8 for the balance, 8–12 for a_on, 16–24 for a_rnd and
			// 24–32 for a_m1; characters 12–16 are not used.
			String result = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "result=" + result);
			StringBuffer message = new StringBuffer();
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("圈存初始化成功");
			// The first four characters of cardid are dropped. A cardid shorter than four
			// characters throws, and the method returns -1.
			message.append("a_cid=" + cardid.substring(4));
			message.append("&a_pt=" + pt);
			message.append("&a_rnd=" + result.substring(16, 24));
			int cbb = 0;
			try {
				// A balance of 80000000 hex or more cannot be parsed as an int, so a_cbb falls
				// back to 0.
				cbb = Integer.parseInt(result.substring(0, 8), 16);
			} catch (Exception e) {
				e.printStackTrace();
			}
			message.append("&a_cbb=" + cbb);
			message.append("&a_m1=" + result.substring(24, 32));
			message.append("&a_on=" + result.substring(8, 12));
			servStatus.setMessage(message.toString());
			servStatus.setServiceInfo(message.toString());
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setMessage(e.getMessage());
		}
		hasOpera = false;
		return servStatus;
	}

	// Escritura de la tarjeta.
	// mac2 ：mac2
	private ServiceStatus loadCreditWriteCard(String mac2) {
		// Sends only the write command, with no reset or select first, so it runs against whatever
		// the card currently has selected; loadCreditGetMac1 leaves 1001 selected. On success the
		// service info holds the first eight hex characters of the reply payload.
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		Log.e("test", "JL接口loadCreditWriteCard() date_mac2=" + mac2);
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		hasOpera = true;
		strCmd = "7531";
		strType = "A001";
		try {
			try {
				isConnectFlow = 2;
				// mac2 is appended as is, so it must be hex text whose length fits the fixed
				// length field in this command.
				String writeCmd = "805200000B" + mac2;
				MainConnect.APDULIST = "01" + EncodingUtil.desToHex(writeCmd.length() / 2, 2) + writeCmd;
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("写卡异常:" + e.getMessage());
			}
			MainConnect.nIsCheckLast = 1;
			MainConnect.nCurrDataLen = 7;
			connectStatus = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "写卡连接超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}

			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "写卡失败");
			}
			String result = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "result=" + result);
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo(result.substring(0, 8));
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setMessage(e.getMessage());
		}
		hasOpera = false;
		return servStatus;
	}

	// Lectura de transacción de tarjeta
	private ServiceStatus readCardTransactionRecord(String nPin, int maxNumber,
			List<CardTransactionRecord> transactionrecordlist) {
		// Resets the card, selects 1001, verifies the PIN and then reads records 1 to at most 50.
		// Code 0 means the reads finished, and code 1 is used whenever a read returns 6A83.
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		Log.e("test", "JL接口readCardTransactionRecord() pinCode=***, maxNumber=" + maxNumber);
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				MainConnect.getInstance().BleConnectFlow(1, 10);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("0A01卡片复位异常");
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("0A01卡片复位超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException("0A01卡片复位失败");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			strCmd = "7531";
			strType = "A001";
			try {
				isConnectFlow = 2;
				MainConnect.APDULIST = "010700A40000021001";
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选1001异常:" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "1001目录超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "1001目录失败");
			}
			// 2、验证PIN
			try {
				isConnectFlow = 2;
				String pinCmd = "00200000" + EncodingUtil.desToHex(nPin.length() / 2, 2) + nPin;
				MainConnect.APDULIST = "01" + EncodingUtil.desToHex(pinCmd.length() / 2, 2) + pinCmd;
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("验证PIN异常:" + e.getMessage());
			}
			connectStatus = 0;
			// Unlike the PIN step in loadCreditGetMac1, this one waits with nIsCheckLast set to 1.
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "验证PIN连接超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "验证PIN失败");
			}
			boolean noTransFlag = false;// 没有交易记录标志
			int realNum = 0;// 实际交易次数
			// The cap means a maxNumber of 80 reads at most 50 records; zero or a negative number
			// reads none and still returns 0.
			int max = maxNumber > 50 ? 50 : maxNumber;
			for (int nCount = 1; nCount <= max; nCount++) {
				// 选取交易记录文件。
				try {
					// The record reads use isConnectFlow 1, while the setup steps above use 2.
					isConnectFlow = 1;
					// The record number goes in as two hex digits, so record 10 becomes "0A".
					MainConnect.APDULIST = "010500B2" + EncodingUtil.desToHex(nCount, 2) + "C417";
					MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
				} catch (Exception e) {
					e.printStackTrace();
					throw new NullPointerException("读交易文件异常" + e.getMessage());
				}
				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if (System.currentTimeMillis() - startTime > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1) {
					throw new NullPointerException(swTIMEOUT + "读交易文件连接超时");
				}
				if (!readCardFlag) {
					throw new NullPointerException(RecData + "请将卡片放好");
				}

				Log.e("test", "JL接口接收到数据：" + RecData);
				RecData = RecData.substring(0, RecData.length() - 2);
				// 6A83 ends the loop and makes the result code 1, even when earlier records were
				// already added to the list.
				if (RecData.endsWith("6A83")) {
					noTransFlag = true;
					break;
				}
				if (!RecData.endsWith("9000")) {
					throw new NullPointerException(swData + "读交易文件失败！");
				}
				String file0018 = RecData.substring(2, RecData.length() - 4);
				Log.e("test", "file0018=" + file0018);
				CardTransactionRecord record = new CardTransactionRecord();
				record.setOnlineSn(file0018.substring(0, 4));
				// The first record's sequence number gives the count. If it is "0003", records 1
				// to 3 are read and the loop stops; if it exceeds max, max wins. A non-hex value
				// throws and ends the method with -1.
				if (nCount == 1) {
					realNum = Integer.parseInt(file0018.substring(0, 4), 16);
				}
				// Offsets in hex characters: 0–4 sequence, 4–10 overdraw limit, 10–18 amount,
				// 18–20 type, 20–32 terminal, 32–40 date, 40–46 time. The two amounts fall back to
				// 0 when they cannot be parsed.
				int nValue = 0;
				try {
					nValue = Integer.parseInt(file0018.substring(4, 10), 16);
				} catch (Exception e) {
					e.printStackTrace();
				}
				record.setOverdrawLimit(nValue + "");
				nValue = 0;
				try {
					nValue = Integer.parseInt(file0018.substring(10, 18), 16);
				} catch (Exception e) {
					e.printStackTrace();
				}
				record.setTransAmount(nValue + "");
				record.setTransType(file0018.substring(18, 20));
				record.setTerminalNo(file0018.substring(20, 32));
				record.setTransDate(file0018.substring(32, 40));
				record.setTransTime(file0018.substring(40, 46));
				transactionrecordlist.add(record);
				if (nCount == realNum && nCount < max) {
					break;
				}
			}
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("读卡交易信息成功");
			if (noTransFlag) {
				servStatus.setServiceCode(1);// 没有记录
				servStatus.setMessage("没有交易记录");
			}
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setMessage(e.getMessage());
		}
		hasOpera = false;
		return servStatus;
	}

	// 读卡（持卡人）消费记录
	private ServiceStatus readCardConsumeRecord(int maxNumber, List<CardConsumeRecord> cardConsumeRecordList) {
		// Resets the card, selects 1001 and reads one record without a PIN step. It returns 0 with
		// the record added, 1 when the card answers 6A83, or -1 on any failure.
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		Log.e("test", "JL接口readCardOwnerRecord() maxNumber=" + maxNumber);
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				MainConnect.getInstance().BleConnectFlow(1, 10);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("0A01卡片复位异常");
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("0A01卡片复位超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException("0A01卡片复位失败");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			strCmd = "7531";
			strType = "A001";
			try {
				isConnectFlow = 2;
				MainConnect.APDULIST = "010700A40000021001";
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选1001异常:" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "选1001目录超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "选1001目录失败");
			}
			boolean noConsFlag = false;// 没有消费记录标志
			// max is fixed at 1, so exactly one record is requested whatever the caller passes.
			int max = 1;// 最大读取次数
			for (int nCount = 1; nCount <= max; nCount++) {
				// 选取消费文件。
				try {
					isConnectFlow = 2;
					MainConnect.APDULIST = "010500B2" + EncodingUtil.desToHex(nCount, 2) + "CC2B";
					MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
				} catch (Exception e) {
					e.printStackTrace();
					throw new NullPointerException("读消费文件异常" + e.getMessage());
				}
				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if (System.currentTimeMillis() - startTime > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1) {
					throw new NullPointerException(swTIMEOUT + "读消费文件连接超时");
				}
				if (!readCardFlag) {
					throw new NullPointerException(RecData + "请将卡片放好");
				}
				Log.e("test", "JL接口接收到数据：" + RecData);
				RecData = RecData.substring(0, RecData.length() - 2);
				if (RecData.endsWith("6A83")) {
					noConsFlag = true;
					break;
				}
				if (!RecData.endsWith("9000")) {
					throw new NullPointerException(swData + "读消费文件失败！");
				}
				String file0019 = RecData.substring(2, RecData.length() - 4);
				Log.e("test", "file0019=" + file0019);
				CardConsumeRecord record = new CardConsumeRecord();
				// Offsets in hex characters. All fields are kept as hex except the vehicle number
				// (54–78), which is converted to ASCII text. A payload shorter than 86 characters
				// throws, and the method returns -1.
				record.setApplicationId(file0019.substring(0, 2));
				record.setRecordLength(file0019.substring(2, 4));
				record.setApplicationLockFlag(file0019.substring(4, 6));
				record.setTollRoadNetworkId(file0019.substring(6, 10));
				record.setTollStationId(file0019.substring(10, 14));
				record.setTollLaneId(file0019.substring(14, 16));
				record.setTimeUnix(file0019.substring(16, 24));
				record.setVehicleModel(file0019.substring(24, 26));
				record.setPassStatus(file0019.substring(26, 28));
				record.setReserve1(file0019.substring(28, 46));
				record.setStaffNo(file0019.substring(46, 52));
				record.setMtcSequenceNo(file0019.substring(52, 54));
				record.setVehicleNumber(EncodingUtil.HexToAsciiStringSubXXByFlag(file0019.substring(54, 78),
						0, 1));
				record.setReserve2(file0019.substring(78, 86));
				cardConsumeRecordList.add(record);
			}
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("读持卡人信息成功");
			if (noConsFlag) {
				servStatus.setServiceCode(1);// 没有记录
				servStatus.setMessage("没有消费记录");
			}
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setMessage(e.getMessage());
		}
		hasOpera = false;
		return servStatus;
	}

	// 读卡（持卡人）基本信息
	private ServiceStatus readCardOwnerRecord(String nPin, CardOwner cardOwner) {
		// Resets the card, selects 3F00 instead of 1001, reads file 0016 and fills cardOwner from
		// it.
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		Log.e("test", "JL接口readCardOwnerRecord() pinCode=***");
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				MainConnect.getInstance().BleConnectFlow(1, 10);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("0A01卡片复位异常");
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("0A01卡片复位超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException("0A01卡片复位失败");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			strCmd = "7531";
			strType = "A001";
			try {
				isConnectFlow = 2;
				MainConnect.APDULIST = "010700A40000023F00";
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选3F00文件异常:" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "选3F00文件连接超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "选3F00文件失败");
			}
			try {
				isConnectFlow = 2;
				MainConnect.APDULIST = "010500B0960037";
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("选0016文件异常:" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException(swTIMEOUT + "选0016文件连接超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "请将卡片放好");
			}
			Log.e("test", "JL接口接收到数据：" + RecData);
			RecData = RecData.substring(0, RecData.length() - 2);
			if (!RecData.endsWith("9000")) {
				throw new NullPointerException(swData + "选0016文件失败");
			}
			String file0016 = RecData.substring(2, RecData.length() - 4);
			Log.e("test", "file0016=" + file0016);
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("读持卡人信息成功");
			// Owner name (4–44) and licence number (44–108) are converted from hex to ASCII text;
			// the id, staff and licence type fields stay as hex. A payload shorter than 110
			// characters throws, and the method returns -1.
			cardOwner.setOwnerId(file0016.substring(0, 2));
			cardOwner.setStaffId(file0016.substring(2, 4));
			cardOwner.setOwnerName(
					EncodingUtil.HexToAsciiStringSubXXByFlag(file0016.substring(4, 44), 0, 1));
			cardOwner.setOwnerLicenseNumber(EncodingUtil.HexToAsciiStringSubXXByFlag(file0016.substring(44, 108),
					0, 1));
			cardOwner.setOwnerLicenseType(file0016.substring(108, 110));
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setMessage(e.getMessage());
		}
		hasOpera = false;
		return servStatus;
	}

	/**
	 * Binding stores the address of MainConnect's current device through SharedUtil, and unbinding
	 * stores an empty string. Both need mContext, which only the Context constructor sets.
	 */
	private ServiceStatus setBondDevice(boolean bond) {
		ServiceStatus servStatus = new ServiceStatus();
		if (bond) {
			if (MainConnect.getInstance().getDevice() != null) {
				String deviceAddress = MainConnect.getInstance().getDevice().getAddress();
				SharedUtil.saveAddress(mContext, deviceAddress);
				servStatus.setServiceCode(0);
				servStatus.setServiceInfo("已绑定 [ " + deviceAddress + " ]");
				Log.e("", "Device bonded. [ " + deviceAddress + " ]");
			} else {
				servStatus.setServiceCode(-1);
				servStatus.setServiceInfo("绑定失败，设备为");
				Log.e("", "Connection is not initialized.");
			}
		} else {
			SharedUtil.saveAddress(mContext, "");
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("已取消绑定");
			Log.e("", "Clear bond device.");
		}
		return servStatus;
	}

	/**
	 * Reads the saved address twice and returns true only when it is neither null nor empty, so
	 * after unbinding it returns false.
	 */
	private boolean getBondDevice() {
		return SharedUtil.getSaveAddress(mContext) != null && !SharedUtil.getSaveAddress(mContext).isEmpty();
	}

	/**
	 * Puerto de comunicación con la placa
	 * 
	 * @param type
	 *            Código de comando
	 */
	// Puerto de instrucción permitido por el negocio
	private ServiceStatus transCommand(boolean secret, byte type, byte[] tranData, int tranDataLen,
			byte[] resultData) {
		// tranData holds a count byte N, followed by N entries that each have a length byte and
		// then that many bytes. For example, with lengths 1 and 2 and a tranDataLen of 6, the
		// offset runs 1, 2, 3, 4, 6, matching the length. The result written into resultData is
		// the count byte followed by each reply, or by "00" at the first failure.
		if (hasOpera) {
			ServiceStatus servStatus = new ServiceStatus();
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		hasOpera = true;
		Log.e("test", "JL接口transCommand()");
		Log.e("test", "JL接口cmd:" + type + "reqData:" + EncodingUtil.BytesToString(tranData, 0, tranDataLen));
		ServiceStatus servStatus = new ServiceStatus();
		boolean _result = true;
		// Según el tipo de comando para ver el canal virtual
		// Tipo Comando = 2，canal virtual A002
		if (type == 2) {
			// Here strCmd carries the channel itself, whereas the other card paths set strCmd to
			// "7531" and the channel in strType.
			strCmd = "A002";
		} else {
			strCmd = "A001";
		}
		// Java bytes are signed, so a count or length byte of 0x80 or more reads as negative here.
		int nCmdNum = tranData[0];
		int nOffset = 1;
		StringBuilder strResult = new StringBuilder();
		strResult.append(EncodingUtil.ByteToString(nCmdNum));
		List<String> cmdList = new ArrayList<String>();
		for (int nCount = 0; nCount < nCmdNum; nCount++) {
			int nCmdLen = tranData[nOffset++];
			cmdList.add(EncodingUtil.BytesToString(tranData, nOffset, nCmdLen));
			nOffset += nCmdLen;
		}
		if (nOffset != tranDataLen) {
			throw new NullPointerException("输入长度与指令内容不合法:");
		}
		for (int nCount = 0; nCount < nCmdNum; nCount++) {
			Log.e("test", "JL接口解析指令nCmdCount:" + nCount + "nCmdNum:" + nCmdNum + "cmd:" + cmdList.get(nCount));
			try {
				isConnectFlow = 1;
				String cmd = cmdList.get(nCount);
				MainConnect.APDULIST = "01" + EncodingUtil.desToHex(cmd.length() / 2, 2) + cmd;
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				servStatus.setServiceCode(-1);
				servStatus.setMessage("异常:" + e.getMessage());
				strResult.append("00");
				_result = false;
				break;
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				servStatus.setServiceCode(-1);
				servStatus.setMessage("操作超时");
				strResult.append("00");
				_result = false;
				break;
			}
			if (!readCardFlag) {
				servStatus.setServiceCode(-1);
				servStatus.setMessage("操作失败");
				strResult.append("00");
				_result = false;
				break;
			}
			// Each reply is appended whole, without dropping the trailing characters that the
			// other card methods strip.
			strResult.append(RecData);
		}
		if (_result) {
			Log.e("test", "JL接口执行结果:" + strResult.toString());
			EncodingUtil.StringToBytes(strResult.toString(), resultData);
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("成功");
		}
		hasOpera = false;

		return servStatus;
	}

	// Método de verificación mutua
	private ServiceStatus doShakeHands(byte verType) {
		// Only mode 0 is handled. While another operation is running it reports success at once
		// without sending anything. Otherwise it sends command "0000" with "FF" and waits
		// TIME_OUT, with nIsShakehand raised for the duration of the wait.
		Log.e("test", "JL接口doShakeHands() mode=" + verType);
		ServiceStatus servStatus = new ServiceStatus();
		if (verType == 0x00) {
			if (hasOpera) {
				servStatus.setServiceCode(0);
				servStatus.setMessage("握手成功");
			} else {
				try {
					try {
						MainConnect.currentPack = null;
						strCmd = "0000";
						isConnectFlow = 2;
						strApdu = "FF";
						MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
						MainConnect.nIsShakehand = 1;
					} catch (Exception e) {
						e.printStackTrace();
						throw new NullPointerException("握手异常:" + e.getMessage());
					}
					connectStatus = 0;
					startTime = System.currentTimeMillis();
					while (connectStatus == 0) {
						if (System.currentTimeMillis() - startTime > TIME_OUT) {
							connectStatus = 3;
						}
					}
					// nIsShakehand is lowered before the result is checked, so the flag is cleared
					// whether the wait succeeded or timed out.
					MainConnect.nIsShakehand = 0;
					Log.e("test", "while end  " + connectStatus);
					if (connectStatus != 1) {
						throw new NullPointerException("操作3失败");
					}
				} catch (Exception e) {
					servStatus.setServiceCode(-1);
					servStatus.setMessage(e.getMessage());
				}
				servStatus.setServiceCode(0);
				servStatus.setMessage("握手成功");
			}
		} else {
			servStatus.setServiceCode(-1);
			servStatus.setMessage("握手失败");
		}
		return servStatus;
	}

	/**
	 * Resetting flagDev makes the next connectBle call scan again instead of reusing the previous
	 * match, and the raw status is forwarded to conCallBack.
	 */
	private HeartBeatStatusCallBack statusCallBack = new HeartBeatStatusCallBack() {
		@Override
		public void heartBeatStop(int status) {
			Log.e(tag, "心跳停止");
			flagDev = 0;
			if (conCallBack != null) {
				conCallBack.connectStatus(status);
			}
		}
	};

	/**
	 * Returns text rather than a code: a busy message while an operation runs, "00" when linked
	 * and "01" otherwise.
	 */
	public String checkConnectSataus() {
		Log.e("test", "JL接口checkConnectSataus()");
		if (hasOpera) {
			return "已有业务进行中";
		}
		if (MainConnect.getInstance().canUse) {
			return "00";
		} else {
			return "01";
		}
	}

	/**
	 * Resets the card and returns the raw reply as service info. A throw from BleConnectFlow is
	 * only printed, so the wait still runs and ends by timeout if nothing replies.
	 */
	public ServiceStatus cardReset() {
		Log.e("test", "JL接口cardReset()");
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		Log.e("test", "JL接口getCardInformation()");
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				MainConnect.getInstance().BleConnectFlow(1, 10);
			} catch (Exception e) {
				e.printStackTrace();
			}
			connectStatus = 0;
			// Unlike the reset step inside the card methods, this reset waits with nIsCheckLast
			// set to 1.
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus == 1) {
				Log.e("test", "JL接口接收到数据：" + RecData);
			} else if (connectStatus == 2) {
				throw new NullPointerException("0A01卡片复位超时");
			} else {
				throw new NullPointerException("操作超时");
			}
			if (!readCardFlag) {
				throw new NullPointerException(RecData + "0A01卡片复位失败");
			}
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo(RecData);
		} catch (Exception e) {
			e.printStackTrace();
			servStatus.setServiceCode(-1);
			Log.e("tag", "e" + e.getMessage());
			servStatus.setMessage(e.getMessage());
			servStatus.setServiceInfo(e.getMessage());
		}
		hasOpera = false;

		return servStatus;
	}

	// ESAM复位，durationTime为超时时间（毫秒）
	public ServiceStatus EsamReset(int durationTime) {
		// Waits durationTime milliseconds instead of TIME_OUT. Here the loop marks its own timeout
		// with 2, and 3 is read as a failure reported from outside.
		Log.e("test", "JL接口EsamReset()");
		ServiceStatus servStatus = new ServiceStatus();
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("未连接");
			return servStatus;
		}
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				isConnectFlow = 2;
				strCmd = "7531";
				strType = "A102";
				strApdu = "";
				MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("ESAM复位失败");
			}
			try {
				connectStatus = 0;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if (System.currentTimeMillis() - startTime > durationTime) {
						connectStatus = 2;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				// If a reply arrives but readCardFlag is false, no code or info is set, and the
				// caller gets whatever ServiceStatus holds by default.
				if (connectStatus == 1) {
					if (readCardFlag) {
						Log.e("wxobu", "JL接口接收到的数据" + RecData);
						servStatus.setServiceCode(0);
						servStatus.setServiceInfo(RecData);
					}
				} else if (connectStatus == 3) {
					servStatus.setServiceCode(-1);
					servStatus.setServiceInfo("ESAM复位失败");
				} else {
					throw new NullPointerException("ESAM复位超时");
				}
			} catch (Exception e) {
				servStatus.setServiceCode(-1);
				servStatus.setServiceInfo(e.getMessage());
			}
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo(e.getMessage());
		}
		hasOpera = false;
		return servStatus;
	}

	/**
	 * Sends one caller-supplied command on channel A001 (type 0) or A002 (type 1). The input must
	 * be non-empty, even-length hex; for example, "AABBCC" is 3 bytes and becomes "0103AABBCC".
	 */
	public ServiceStatus sendApdu(int nType, String strIn) {
		Log.e("test", "JL接口sendApdu()");
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		if (strIn.isEmpty() || strIn.length() % 2 != 0) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("传入的参数不正确");
			return servStatus;
		}
		strCmd = "7531";
		if (nType == 0) {
			strType = "A001";
		} else if (nType == 1) {
			strType = "A002";
		} else {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("传入的type不正确");
			return servStatus;
		}
		try {
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "01" + EncodingUtil.desToHex(strIn.length() / 2, 2) + strIn;
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("卡片指令异常:" + e.getMessage());
			}
			try {
				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if (System.currentTimeMillis() - startTime > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1) {
					throw new NullPointerException("卡片指令超时");
				}
				if (!readCardFlag) {
					throw new NullPointerException("请将卡片放好");
				}
				Log.e("test", "JL接口接收到的数据" + RecData);
				servStatus.setServiceCode(0);
				servStatus.setServiceInfo("执行成功");
				Map<String, String> mapApdu = new HashMap<String, String>();
				// The reply is split without dropping any trailing characters. "1234569000" gives
				// rvapdu "123456" and sw "9000", and a reply shorter than four characters throws,
				// giving -1.
				mapApdu.put("rvapdu", RecData.substring(0, RecData.length() - 4));
				mapApdu.put("sw", RecData.substring(RecData.length() - 4));
				servStatus.setMapData(mapApdu);
			} catch (Exception e) {
				servStatus.setServiceCode(-1);
				servStatus.setServiceInfo(e.getMessage());
			}
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo(e.getMessage());
		}
		hasOpera = false;
		return servStatus;
	}

	// Método de operación APDU
	private String cardCommand(String strIn) {
		// Returns either the reply or an error text in the same String, so a caller can only tell
		// them apart by content. A success keeps the trailing "9000" after the two-character trim.
		// It checks neither canUse nor sets hasOpera before it sends.
		Log.e("test", "JL接口cardCommand()");
		String strReturn = "";
		if (hasOpera) {
			strReturn = "已有业务进行中";
			return strReturn;
		}
		if (strIn.isEmpty()) {
			strReturn = "指令内容为空";
			return strReturn;
		}
		if (strIn.length() % 2 != 0) {
			strReturn = "指令长度不正确";
			return strReturn;
		}
		strCmd = "7531";
		strType = "A001";
		try {
			try {
				isConnectFlow = 1;
				MainConnect.APDULIST = "01" + EncodingUtil.desToHex(strIn.length() / 2, 2) + strIn;
				MainConnect.getInstance().BleApduFlow(1, MainConnect.STEP_APDU_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("卡片指令异常:" + e.getMessage());
			}
			try {
				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if (System.currentTimeMillis() - startTime > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1) {
					throw new NullPointerException(swTIMEOUT + "卡片指令超时");
				}
				if (!readCardFlag) {
					throw new NullPointerException(RecData + "请将卡片放好");
				}
				Log.e("test", "JL接口接收到的数据" + RecData);
				RecData = RecData.substring(0, RecData.length() - 2);
				if (!RecData.endsWith("9000")) {
					throw new NullPointerException(swData + "卡片指令失败");
				}
				strReturn = RecData;
			} catch (Exception e) {
				strReturn = e.getMessage();
			}
		} catch (Exception e) {
			strReturn = e.getMessage();
		}
		hasOpera = false;
		return strReturn;
	}

	// Desconexión de Bluetooth
	public ServiceStatus closeDevice() {
		// canUse is cleared even when close throws, so after this call the other methods always
		// see no link.
		Log.e("test", "JL接口closeDevice()");
		ServiceStatus servStatus = new ServiceStatus();
		try {
			MainConnect.getInstance().close();
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("断开成功");
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("断开失败");
		}
		MainConnect.getInstance().canUse = false;
		return servStatus;
	}

	/**
	 * Same teardown as closeDevice, but it returns no result; connectDevice uses it on its failure
	 * path.
	 */
	public void closeDevice2() {
		Log.e("test", "JL接口closeDevice()");
		ServiceStatus servStatus = new ServiceStatus();
		try {
			MainConnect.getInstance().close();
			servStatus.setServiceCode(0);
			servStatus.setServiceInfo("断开成功");
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("断开失败");
		}
		MainConnect.getInstance().canUse = false;
	}

	/**
	 * Sends command "A6" with isConnectFlow 3 and parses the reply with obuInfo into the map. It
	 * does not check canUse first, so without a link the wait simply times out.
	 */
	public ServiceStatus getObuInfo() {
		Log.e("test", "JL接口getObuInfo()");
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		strCmd = "7531";
		strType = "A6";
		isConnectFlow = 3;
		strApdu = "";
		try {
			try {
				MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if (System.currentTimeMillis() - startTime > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1) {
					throw new NullPointerException("操作超时");
				}
				if (!readCardFlag) {
					throw new NullPointerException("获取表面号失败");
				}
				Log.e("test", "JL接口接收到的数据" + RecData);

				servStatus.setServiceCode(0);
				servStatus.setServiceInfo("获取OBU成功");
				servStatus.setMapData(obuInfo(RecData));
			} catch (Exception e) {
				e.printStackTrace();
				servStatus.setServiceCode(-1);
				servStatus.setServiceInfo(e.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		hasOpera = false;
		return servStatus;
	}

	// 按长度前缀依次解析版本号、OBU号、序列号、电量和状态
	private Map<String, String> obuInfo(String data) {
		// Each field is prefixed with its byte length. For example, with a version length of 2 the
		// version takes characters 2–6 and offset becomes 3. The SN length byte at 6–8 (call it L)
		// marks the id as characters 8 to (4+L)*2, and offset becomes 4+L. Then the MAC length,
		// the MAC, one battery byte and one status byte follow.
		Map<String, String> mapOBU = new HashMap<String, String>();
		if (!data.isEmpty()) {
			Log.e(tag, "obuinfo = " + data);
			int Vlen = EncodingUtil.hexStringToInt(data.substring(0, 2));
			int offset = Vlen + 1;
			String ver = EncodingUtil.asciiToString2(data.substring(2, (offset * 2)));
			mapOBU.put("ver", ver);
			int SNlen = EncodingUtil.hexStringToInt(data.substring((offset * 2), ((offset + 1) * 2)));
			SNlen += 1;
			String obuid = EncodingUtil.asciiToString2(data.substring((offset + 1) * 2, ((offset + SNlen) * 2)));
			mapOBU.put("obuid", obuid);
			offset += SNlen;
			int MACLen = EncodingUtil.hexStringToInt(data.substring(offset * 2, (offset + 1) * 2));
			offset += 1;
			String mac = (data.substring(offset * 2, (offset + MACLen) * 2));
			mapOBU.put("obusn", mac);
			offset += MACLen;
			String elc = data.substring(offset * 2, (offset + 1) * 2);
			// The battery byte is shown in decimal with a percent sign, so "50" becomes "80%".
			String strelc = (Integer.parseInt(elc, 16) + "") + "%";
			mapOBU.put("batlev", strelc);
			offset += 1;
			String status = data.substring(offset * 2, (offset + 1) * 2);
			mapOBU.put("newactstate", status);

		}
		return mapOBU;
	}

	/**
	 * Reads the unit's SN with command "AA" and returns it converted from hex to text as service
	 * info. It does not touch hasOpera, so it can run inside connectBle's flow.
	 */
	private ServiceStatus getSN() {
		Log.e("test", "JL接口getSN()");
		ServiceStatus servStatus = new ServiceStatus();
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("连接已断开");
			return servStatus;
		}
		strCmd = "7531";
		strType = "AA";
		isConnectFlow = 3;
		strApdu = "";
		try {
			// Pauses for 50 ms before sending, right after connectBle has finished linking.
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			try {
				MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				connectStatus = 0;
				MainConnect.nIsCheckLast = 1;
				startTime = System.currentTimeMillis();
				while (connectStatus == 0) {
					if (System.currentTimeMillis() - startTime > TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus != 1) {
					throw new NullPointerException("操作超时");
				}
				if (!readCardFlag) {
					throw new NullPointerException("获取表面号失败");
				}
				Log.e("test", "JL接口接收到的数据" + RecData);

				servStatus.setServiceCode(0);
				String sn = EncodingUtil.asciiToString2(RecData);
				servStatus.setServiceInfo(sn);
			} catch (Exception e) {
				e.printStackTrace();
				servStatus.setServiceCode(-1);
				servStatus.setServiceInfo(e.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo(ex.getMessage());
		}
		return servStatus;
	}

	// Método de autenticación en línea
	// random：随机数，4字节
	// randomlen：随机数长度
	public String extAuthDev(String random, int randomlen) {
		// Accepts only exactly eight hex characters (four bytes), stores them as intRandom and
		// sends them with command "A500". It returns the reply without its first four characters,
		// and it returns an empty string when the reply was not accepted or is shorter than four
		// characters.
		Log.e("test", "JL接口extAuthDev(String random,int randomlen)");
		String result = "";
		if (hasOpera) {
			Log.e("test", "hasOpera");
			result = "已有业务进行中";
			return result;
		}
		if (random.isEmpty()) {
			Log.e("test", "isEmpty");
			result = "随机数指令内容为空";
			return result;
		}
		if (random.length() % 2 != 0) {
			Log.e("test", "length");
			result = "随机数指令长度不正确";
			return result;
		}
		if (random.length() / 2 != 4) {
			Log.e("test", "length()/2)!=4");
			result = "随机数指令长度不正确";
			return result;
		}
		intRandom = random;
		try {
			try {
				isConnectFlow = 5;
				strType = "A500";
				strCmd = "7531";
				strApdu = random;
				if (intRandom == null) {
					poly = 0xFF;
				} else {
					// poly is derived from the random just stored, so the flow started next sees
					// the matching value.
					poly = EncodingUtil.hexStringToInt(EncodingUtil.yihuo2(intRandom));
				}
				Log.e("poly", "poly = " + poly);
				MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("随机数指令异常:" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("指令超时");
			}
			if (readCardFlag) {
				Log.e("test", "JL接口接收到的数据" + RecData);
				if (RecData.length() >= 4) {
					result = RecData.substring(4);
				}
			}
		} catch (Exception e) {
			result = "执行失败: " + e.getMessage();
		}
		hasOpera = false;
		return result;
	}

	// Verificación de la interfaz de autenticación interna
	public ServiceStatus intAuthDev(String src, int len, String mac) {
		// Sends the length as two hex digits, followed by src and then mac, with command "A501".
		// It succeeds only when the reply is exactly "00". poly comes from the random stored by
		// extAuthDev, or 0xFF if none was ever stored. Only mac is checked; src is sent as given.
		Log.e("test", "JL接口intAuthDev (String mac)");
		ServiceStatus servStatus = new ServiceStatus();
		if (hasOpera) {
			Log.e("test", "hasOpera");
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		if (mac.isEmpty()) {
			Log.e("test", "isEmpty");
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("原文指令内容为空或者mac为空");
			return servStatus;
		}
		if (mac.length() % 2 != 0) {
			Log.e("test", "length");
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("原文指令长度不正确或者mac长度不正确");
			return servStatus;
		}
		try {
			try {
				isConnectFlow = 5;
				strType = "A501";
				strCmd = "7531";
				if (intRandom == null) {
					poly = 0xFF;
				} else {
					poly = EncodingUtil.hexStringToInt(EncodingUtil.yihuo2(intRandom));
				}
				Log.e("poly", "poly = " + poly);
				strApdu = EncodingUtil.desToHex(len, 2) + src + mac;
				MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("原文指令异常或mac指令异常:" + e.getMessage());
			}
			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("指令超时");
			}
			if (readCardFlag) {
				Log.e("test", "JL接口接收到的数据" + RecData);
				// Any other reply, including one that was not accepted, counts as a failure, and
				// the reply text is returned as info.
				if ("00".equals(RecData)) {
					servStatus.setServiceCode(0);
					servStatus.setServiceInfo(RecData);
				} else {
					servStatus.setServiceCode(-1);
					servStatus.setServiceInfo(RecData);
				}
			}
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("认证失败" + e.getMessage());
		}
		return servStatus;
	}

	// interfaz de descarga de claves
	// newkey密钥
	// 未认证时返回01
	public String KeyDownload(String newkey) {
		// Sends newkey with command "A502" only when authSucceed is true, and returns the reply
		// without its first four characters. Errors come back as text starting with the failure
		// prefix, and "01" means nothing was sent.
		Log.e("test", "JL接口KeyDownload(String newkey)");
		String result = "";
		if (hasOpera) {
			Log.e("test", "hasOpera");
			result = "已有业务进行中";
			return result;
		}

		if (newkey.isEmpty()) {
			Log.e("test", "isEmpty");
			result = "指令内容为空";
			return result;
		}
		if (newkey.length() % 2 != 0) {
			Log.e("test", "length");
			result = "指令长度不正确";
			return result;
		}
		try {
			isConnectFlow = 5;
			strType = "A502";
			strCmd = "7531";
			strApdu = newkey;
			// The command fields are already written when this check returns "01", so they keep
			// the key download values afterwards.
			if (authSucceed == false) {
				return "01";
			}
			MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
		} catch (Exception e) {
			e.printStackTrace();
			result = "执行失败: " + "下载密钥指令异常:" + e.getMessage();
			return result;
		}

		try {
			connectStatus = 0;
			MainConnect.nIsCheckLast = 1;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 3;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus != 1) {
				throw new NullPointerException("指令超时");
			}
			if (readCardFlag) {
				Log.e("test", "JL接口接收到的数据" + RecData);
				// A reply shorter than four characters throws here and is returned as a failure
				// text.
				result = RecData.substring(4);
			}
			Log.e(tag, "RecData.substring(2) " + result);
		} catch (Exception e) {
			result = "执行失败: " + e.getMessage();
		}
		return result;
	}
	// Puerto de operación intermitente
	// nFlag 0x00 或 0x01
	// sec 闪灯次数，同时用于计算超时时间

	public ServiceStatus lightAct(int nFlag, int sec) {
		 // Maps flag 0 to type 1 and flag 1 to type 2, and rejects any other value with -3. It
		 // sends the type and sec as one byte each with command "A7".
		 Log.e("test", "JL接口lightAct()");
		ServiceStatus servStatus = new ServiceStatus();
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("未连接");
		} else if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
		} else {
			int nType;
			if (nFlag == 0x00) {
				nType = 0x01;
			} else if (nFlag == 0x01) {
				nType = 0x02;
			} else {
				servStatus.setServiceCode(-3);
				servStatus.setServiceInfo("输入的参数错误");
				return servStatus;
			}

			hasOpera = true;
			try {
				try {
					isConnectFlow = 2;
					strCmd = "7531";
					strType = "A7";
					strApdu = EncodingUtil.desToHex(nType, 2) + EncodingUtil.desToHex(sec, 2);
					MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
				} catch (Exception e) {
					e.printStackTrace();
					throw new NullPointerException("闪灯业务失败");
				}
				connectStatus = 0;
				Long startTime2 = System.currentTimeMillis();
				// The wait grows with the flash count; for example, sec = 5 gives 5 * 1000 + 3000
				// = 8000 ms.
				LIGHTACT_TIME_OUT = sec * 1000 + 3000;
				Log.e(tag, "timeOut = " + LIGHTACT_TIME_OUT);
				while (connectStatus == 0) {
					if (System.currentTimeMillis() - startTime2 > LIGHTACT_TIME_OUT) {
						connectStatus = 3;
					}
				}
				Log.e("test", "while end  " + connectStatus);
				if (connectStatus == 1) {
					if (readCardFlag) {
						Log.e("wxobu", "JL接口接收到的数据" + RecData);
						servStatus.setServiceCode(0);
						servStatus.setServiceInfo("闪灯业务成功");
					}
				} else if (connectStatus == 3) {
					servStatus.setServiceCode(-1);
					servStatus.setServiceInfo("");
					Log.e(tag, "错误数据 " + RecData);
				} else {
					throw new NullPointerException("闪灯业务超时");
				}
			} catch (Exception e) {
				servStatus.setServiceCode(-1);
				servStatus.setServiceInfo(e.getMessage());
			}
			hasOpera = false;
		}
		return servStatus;

	}
	// Mecanismo de interfaz de acción de resorte

	public ServiceStatus getActState() {
		// Sends command "A8" and returns the raw reply as service info. Here the loop marks its
		// own timeout with 2, and 3 is read as a failure reported from outside.
		Log.e("test", "JL接口getActState()");
		ServiceStatus servStatus = new ServiceStatus();
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("未连接");
			return servStatus;
		}
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				isConnectFlow = 2;
				strCmd = "7531";
				strType = "A8";
				strApdu = "";
				MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("弹柱业务失败");
			}
			connectStatus = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 2;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus == 1) {
				if (readCardFlag) {
					Log.e("wxobu", "JL接口接收到的数据" + RecData);
					servStatus.setServiceCode(0);
					servStatus.setServiceInfo(RecData);
				}
			} else if (connectStatus == 3) {
				throw new NullPointerException("弹柱业务失败");
			} else {
				throw new NullPointerException("弹柱业务超时");
			}
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo(e.getMessage());
		}
		hasOpera = false;
		return servStatus;

	}
	// 新防拆更新
	// nFlag 状态值

	public ServiceStatus upNewPipe(int nFlag) {
		// Sends nFlag as one byte with command "A9", so a value of 1 becomes "01". Its status
		// handling matches getActState, except that a reported failure of 3 sets the code directly
		// instead of throwing.
		Log.e("test", "JL接口upNewPipe()");
		ServiceStatus servStatus = new ServiceStatus();
		if (!MainConnect.getInstance().canUse) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("未连接");
			return servStatus;
		}
		if (hasOpera) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo("已有业务正在进行中");
			return servStatus;
		}
		hasOpera = true;
		try {
			try {
				isConnectFlow = 2;
				strCmd = "7531";
				strType = "A9";
				strApdu = EncodingUtil.desToHex(nFlag, 2);
				MainConnect.getInstance().BleCmdFlow(1, MainConnect.STEP_CMD_1);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NullPointerException("弹柱业务失败");
			}
			connectStatus = 0;
			startTime = System.currentTimeMillis();
			while (connectStatus == 0) {
				if (System.currentTimeMillis() - startTime > TIME_OUT) {
					connectStatus = 2;
				}
			}
			Log.e("test", "while end  " + connectStatus);
			if (connectStatus == 1) {
				if (readCardFlag) {
					Log.e("wxobu", "JL接口接收到的数据" + RecData);
					servStatus.setServiceCode(0);
					servStatus.setServiceInfo("新防拆更新业务成功");
				}
			} else if (connectStatus == 3) {
				servStatus.setServiceCode(-1);
				servStatus.setServiceInfo("新防拆更新失败");
			} else {
				throw new NullPointerException("新防拆更新失败");
			}
		} catch (Exception e) {
			servStatus.setServiceCode(-1);
			servStatus.setServiceInfo(e.getMessage());
		}
		hasOpera = false;
		return servStatus;

	}
}
