/*
 * Drives a Bluetooth LE link to one device through three integer-step state machines.
 * BleConnectFlow scans, connects, discovers the service and turns on indications. BleCmdFlow
 * builds packages from the command fields held in OBUManager, splits each into 20-byte frames and
 * writes them one at a time. BleApduFlow feeds a list of APDUs through BleCmdFlow one after
 * another and joins their replies. GATT callbacks and a single java.util.Timer move these machines
 * forward: write completions push the next frame, reassembled indications reach onBleReceiveData,
 * and timer ticks handle scan, connect, resend and reply timeouts. Outcomes are written into
 * OBUManager's static fields by callbackResult.
 */
package com.elterio.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elterio.callback.HeartBeatCallBack;
import com.elterio.message.MessageBean;
import com.elterio.message.MessageBuilder;
import com.elterio.message.PackageBean;
import com.elterio.operation.Parsing;
import com.elterio.util.BluetoothHelper;
import com.elterio.util.EncodingUtil;
import com.elterio.util.Lg;

import etc.obu.service.OBUManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Used as one shared object from getInstance. Connection state is kept in instance fields, while
 * packet buffers, characteristics, the command step and timing values are static.
 */
public class MainConnect {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static MainConnect instance = null;
	/**
	 * Current BleConnectFlow step: one of the STEP_SCANBLE..STER_SEND_GETSN values, or 99 for the
	 * final timeout report.
	 */
	public int s_nStepConnect;
	/**
	 * Current BleApduFlow step, one of STEP_APDU_1..STEP_APDU_3.
	 */
	public int s_nStepMuchApdu;
	private BluetoothGatt mBluetoothGatt = null; // 蓝牙gatt
	public BluetoothDevice device = null; // 连接的设备
	/**
	 * Set true by onServicesDiscovered only when at least one matching indicate characteristic was
	 * found. sendQpp drops data while it is false, and close clears it.
	 */
	private boolean isQppInitialize = false; // 是否有服务
	private boolean isConnecting = false; // 是否连接中
	/**
	 * When true, the send timer waits 500 ms before its first run and then repeats every 800 ms,
	 * instead of starting at once. The card-reset step, the end of connect retries and step 99
	 * clear it.
	 */
	public boolean isConnectTy = false;
	/**
	 * Gates BleApduFlow and the disconnect report; onConnectionStateChange clears it when the link
	 * drops.
	 */
	public boolean canUse = false;
	private Context context;
	private SendPack sendPak;
	public static final int bb = 2;

	/** 已连接 */
	public static final int STATE_CONNECTED = 257;

	/** 连接中 */
	public static final int STATE_CONNECTING = 258;

	/** 已断开 */
	public static final int STATE_DISCONNECT = 259;

	/* 发送报文没有返回 */
	public static final int OPERATION_TIMEOUT = 260;

	/* 未识别异常 */
	public static final int UNKNOWN_EXCEPTION = 261;

	/**
	 * These continue the STEP_CMD_* numbering after STEP_CMD_SEND_TIMEOUT (9), so BleCmdFlow can
	 * switch on them.
	 */
	public static final int STEP_CMD_RECV_TIMEOUT= 10;
	public static final int STEP_CMD2_ERROR= 11;
	/**
	 * Hex text of the last complete message handed to onBleReceiveData.
	 */
	private String rev = "";
	
	/**
	 * Only one timer and task exist at a time; StartTimer cancels the old pair before creating new
	 * ones.
	 */
	private Timer timerConnect = null;
	private TimerTask taskConnect = null;
	
	/**
	 * Reset to 0 by the card-reset step and by step 99.
	 */
	public static int nIsShakehand = 0;
	public static int nIsCheckLast = 0;
	/**
	 * Hex text parsed in STEP_APDU_1: a count byte, then that many entries, each a length byte
	 * followed by that many command bytes.
	 */
	public static String APDULIST = "";
	/**
	 * strResult gathers each APDU reply in order; cmdList holds the APDUs still waiting to be
	 * sent.
	 */
	public StringBuilder strResult;
	public List<String> cmdList;

	/**
	 * Only the two-argument Initialize sets this, so it stays null after the one-argument form.
	 */
	private HeartBeatCallBack mBeatCallBack;

	private MainConnect() {

	}

	public static MainConnect getInstance() {
		if (instance == null) {
			instance = new MainConnect();
		}
		return instance;
	}

	/** 初始化函数 */
	public void Initialize(final Context cxt) {
		// 初始化连接参数
		if (getInstance().context == null) {
			// Only the first context is stored; later calls keep it and only reset the gatt.
			getInstance().context = cxt;
		}

		InitBluetoothGatt();

	}
	public void Initialize(final Context cxt, HeartBeatCallBack callBack) {
		// 初始化连接参数
		if (getInstance().context == null) {
			getInstance().context = cxt;
		}

		InitBluetoothGatt();
		// Unlike the context, the callback is replaced on every call.
		mBeatCallBack = callBack;

	}

	/**
	 * nType is stored in nTypeTimer, which MyBleConnectTask reads on each tick to choose its
	 * action. The send timer starts at once and repeats every nTimeOut, or uses 500/800 ms when
	 * isConnectTy is set. Other types first fire after nTimeOut and then repeat every nTimeOut.
	 * Example: StartTimer(300, TYPE_TIMER_SEND) writes at 0, 300, 600 ms and so on, until the
	 * resend limit is reached.
	 */
	public int StartTimer(int nTimeOut, int nType) {

		EndTimer(); // 启动任务前，终结上一个任务

		// 启动新任务
		taskConnect = new MyBleConnectTask();
		timerConnect = new Timer();
		nTypeTimer = nType;
		int result = 0;
		if (taskConnect.scheduledExecutionTime() < 1) {
			if(nType == TYPE_TIMER_SEND){
				if(isConnectTy){
					timerConnect.schedule(taskConnect, 500, 800);
				}else{
					timerConnect.schedule(taskConnect, 0, nTimeOut);
				}
			}else{
				timerConnect.schedule(taskConnect, nTimeOut, nTimeOut);
			}
			
			result = 0;
		} else
			result = 1;

		return result;
	}

	/**
	 * Cancels and drops both task and timer. With nothing scheduled it does nothing; it returns 0
	 * in every case.
	 */
	private int EndTimer() {
		if (taskConnect != null) {
			taskConnect.cancel();
		}
		taskConnect = null;

		if (timerConnect != null) {
			timerConnect.cancel();
			timerConnect.purge();
		}
		timerConnect = null;

		return 0;
	}

	/**
	 * Runs on the Timer's own thread and branches on nTypeTimer as it is at tick time, not as it
	 * was when scheduled.
	 */
	private class MyBleConnectTask extends TimerTask {

		@Override
		public void run() {
			
			if (nTypeTimer == TYPE_TIMER_SCAN) {
				
				// The scan timer ran out before callbackblescan matched the device: stop scanning,
				// record a scan timeout, and report through step 99.
				BluetoothHelper.stopLeScan(callbackblescan);
				EndTimer(); // 停止定时器
				OBUManager.nBleConnectResult = CONNECT_RESULT_SCAN_TIMEOUT;
				BleConnectFlow(1, 99);
			} else if (nTypeTimer == TYPE_TIMER_CONNECT) {
				
				// Each connect step restarts the timer, so every attempt gets a fresh
				// TIMEOUT_CONNECT. Example with 5000 ms: timeouts at 5, 10 and 15 s raise the
				// count to 1, 2, 3 and reconnect; the fourth timeout sees 3 and gives up.
				if (nCountReConnect >= MAXNUMRECONNECT) { // 重连3次结束	
					Lg.e(tag, "连接超时，重试结束！ ");
					
					EndTimer(); // 停止定时器
					isConnectTy = false;
					// Step 3 means the flow is still waiting for a connection, and isConnectFirst
					// 2 means no connection has ever succeeded; that case is reported as a scan
					// timeout, any other as a connect failure.
					if (s_nStepConnect == 3 && OBUManager.isConnectFirst == 2) {
						OBUManager.nBleConnectResult = CONNECT_RESULT_SCAN_TIMEOUT;
					} else {
						OBUManager.nBleConnectResult = CONNECT_RESULT_FAIL;
					}
					
					BleConnectFlow(1, 99);
					
				} else {
					Lg.e(tag, "连接超时，重试！ ");
					nCountReConnect++;
					BleConnectFlow(1, STEP_CONNECTPERIPHERAL);
				}
				
			} else if (nTypeTimer == TYPE_TIMER_SEND) {

				// 判断重发次数
				if (currentPack.isMAX()) {
					Log.e(tag, "重发结束");
					EndTimer();
					// currentPack.isMAX reports that the resend limit is used up, so the command
					// flow reports a send timeout.
					BleCmdFlow(1, STEP_CMD_SEND_TIMEOUT);
				} else {
					// 发送当前包的内容
					Log.e(tag, "开始发送---第" + currentPack.getTimes() + "次");
					// Each tick rewrites the whole current message of currentPack and records its
					// RSCTL in SendPack as the last one sent.
					getInstance().sendQpp(EncodingUtil.hex2byte2(currentPack.getMessage(currentPack.getCurrentPak())));

					SendPack.getInstance().setLastRsctl(currentPack.getItem(currentPack.getCurrentPak()).getRSCTL());

					// 发送次数+1
					currentPack.addCount();
					currentPack.isFinish();
				}
			} else if (nTypeTimer == TYPE_TIMER_RECV) {
				// No reply came before the reply timer fired; onBleReceiveData ends this timer
				// first when a reply does arrive.
				EndTimer();
				BleCmdFlow(1, STEP_CMD_RECV_TIMEOUT);
			}

		}

	}

	/**
	 * Resets the retry counter and closes any gatt; the field still refers to the closed object
	 * until the connect step replaces it.
	 */
	public void InitBluetoothGatt() {
		nCountReConnect = 0;

		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
	}

	/**
	 * A nonzero nFlagSet forces the step. With zero, the call only proceeds if the flow is already
	 * waiting at nStep, which is how GATT callbacks advance it without skipping ahead. Steps that
	 * start asynchronous work increment and stop; the *_DID steps set nGoon to fall straight
	 * through to the next step.
	 */
	public void BleConnectFlow(int nFlagSet, int nStep) {
		int nGoon;

		// 判断 s_nStepConnect
		if (nFlagSet != 0) {
			s_nStepConnect = nStep;
		}
		if (nStep != s_nStepConnect) {
			return;
		}

		nGoon = 1;

		// 连接流程
		while (nGoon != 0) {
			nGoon = 0;
			switch (s_nStepConnect) {
			case STEP_SCANBLE: {	// 开始扫描设备

				nCountReConnect = 0;

				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
				}

				// Matches arrive in callbackblescan; if none arrive, the scan timer fires after
				// TIMEOUT_BLESCAN (3000 ms).
				BluetoothHelper.startLeScan(callbackblescan);
				// 启动定时器
				StartTimer(TIMEOUT_BLESCAN, TYPE_TIMER_SCAN);

				// Now waits at STEP_SCANBLE_DID, which mHandler resumes once the device is seen.
				s_nStepConnect++;
			}
				break;
			case STEP_SCANBLE_DID:
				nGoon = 1; // 如果扫描到，扫描停止后立即设置到下一状态，不用等待扫描回调函数
				s_nStepConnect++;

				nCountReConnect = 0; // 连接重试次数初始化

				break;

			case STEP_CONNECTPERIPHERAL: // 开始连接蓝牙设备
			{
				// 启动定时器，判断连接超时
				StartTimer(TIMEOUT_CONNECT, TYPE_TIMER_CONNECT);
				// device is dereferenced here, so setDevice must be called before this step runs.
				Lg.e(tag,"正在连接 " + device.getName() + " [" + device.toString() + "]");

				// isConnectFirst: 1 means this is the first attempt (it becomes 2), and 3 means an
				// earlier connection succeeded. A closed gatt cannot connect again, so every later
				// attempt closes the previous gatt and creates a new one. Passing false for
				// autoConnect makes this a direct connection attempt.
				if (OBUManager.isConnectFirst == 1) {
					nCountReConnect = 0;
					OBUManager.isConnectFirst = 2;

					mBluetoothGatt = device.connectGatt(context, false,blueGattCB);

					Lg.e(tag, "第一次连接connectGatt ");
				} else if (OBUManager.isConnectFirst == 3) {
					// 关闭旧的gatt，重新connectGatt()进行连接
					mBluetoothGatt.close();
					mBluetoothGatt = device.connectGatt(context, false, blueGattCB);
					Lg.e(tag, "重新连接connectGatt()");
				} else {
					if (mBluetoothGatt != null) {
						mBluetoothGatt.close();
					}
					mBluetoothGatt = device.connectGatt(context, false, blueGattCB);

					Lg.e(tag, "连接connectGatt() ");
				}

				// Waits at STEP_CONNECTPERIPHERAL_DID (3) for onConnectionStateChange to report
				// STATE_CONNECTED.
				s_nStepConnect++;
			}
				break;
			case STEP_CONNECTPERIPHERAL_DID: { // 连接设备成功
				// Clears the stored RSCTL so a new link does not carry over the previous one.
				MessageBuilder.lastRsctl = "";
				// Marking 3 here makes later reconnects close mBluetoothGatt and make a new one.
				OBUManager.isConnectFirst = 3;
				s_nStepConnect++;
				nGoon = 1;
			}
				break;

			case STEP_SERVICE: // 开始发现服务
			{
				// 发现服务
				mBluetoothGatt.discoverServices();

				// Waits at STEP_SERVICE_DID; onServicesDiscovered calls back only when the service
				// and at least one matching indicate characteristic exist, otherwise the connect
				// timer retries.
				s_nStepConnect++;
			}
				break;
			case STEP_SERVICE_DID: {// 发现服务成功
				// Falls through to STEP_CHARACTERISTIC to check the result.
				s_nStepConnect++;
				nGoon = 1;

			}
				break;

			case STEP_CHARACTERISTIC: { // 检查 Qpp 初始化结果
				Log.e("test", "初始化成功  ");
				// On success the connect timer stops and the flow rests at step 6; steps from
				// STEP_SEND onward run only when a caller forces them.
				if (isQppInitialize) {
					EndTimer();
					Lg.e(tag, "Qpp 初始化成功");

				} else {
					// nGoon stays 0, so no reconnect happens here. The connect timer is still
					// running and triggers the retry through BleConnectFlow(1, STEP_CONNECTPERIPHERAL).
					s_nStepConnect = STEP_CONNECTPERIPHERAL;
					Lg.e(tag, "Qpp 初始化失败");
				}
			}
				break;
			// Both of these steps only load OBUManager's command fields and hand over to
			// BleCmdFlow at its first step; the values pass through unchanged.
			case STER_SEND_CRADRESET:
				isConnectTy = false;
				nIsShakehand = 0;
				OBUManager.strCmd = "7531";
				OBUManager.strType = "A101";
				OBUManager.strApdu = "";
				BleCmdFlow(1, STEP_CMD_1);
				break;
			case STER_SEND_GETSN:
				OBUManager.strCmd = "7531";
				OBUManager.strType = "AA";
				OBUManager.strApdu = "";
				BleCmdFlow(1, STEP_CMD_1);
				break;
			// RecData is split into a 4-character sequence prefix and the rest, which must equal
			// deviceMAC. Example: "0001" followed by the MAC text gives seq "0001". A mismatch, or
			// RecData shorter than 4 characters (substring throws), sets nBleConnectResult to 4.
			case STEP_SEND:
				try {
					String Mac = OBUManager.RecData.substring(4,
							OBUManager.RecData.length());
					if (OBUManager.deviceMAC.equals(Mac)) {
						String seq = OBUManager.RecData.substring(0, 4);
						Lg.e("wxrenzheng", "MAC认证成功");

						OBUManager.strCmd = "4E21";
						OBUManager.strType = "";
						OBUManager.strApdu = seq + "0A0208001200";
						BleCmdFlow(1, STEP_CMD_1);
						// Cleared after BleCmdFlow returns, which happens once the first frame has
						// been written, so the next reply starts from empty.
						OBUManager.RecData = "";
					} else {
						OBUManager.nBleConnectResult = 4;
						Lg.e("wxrenzheng", "MAC认证失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					OBUManager.nBleConnectResult = 4;
					Lg.e("wxrenzheng", "MAC认证失败");
				}

				break;
			// Takes characters 12..15 as the sequence; empty RecData, or text shorter than 16
			// characters (caught exception), sets nBleConnectResult to 5.
			case STEP_SEND_DID:
				Lg.e("wxrenzheng", "INI成功");
				try {
					if (OBUManager.RecData.isEmpty()
							|| "".equals(OBUManager.RecData)) {
						OBUManager.nBleConnectResult = 5;
						Lg.e("wxrenzheng", "INI失败");
					} else {
						String seq = OBUManager.RecData.substring(12, 16);
						Lg.e("wxrenzheng", "INI成功");
						OBUManager.strCmd = "4E23";
						OBUManager.strType = "";
						OBUManager.strApdu = seq + "0A02080010B42418F8AC01";
						BleCmdFlow(1, STEP_CMD_1);
						OBUManager.RecData = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					OBUManager.nBleConnectResult = 5;
					Lg.e("wxrenzheng", "INI失败");
				}
				break;
			// Final report for scan and connect timeouts: BACK_CONN_TIMEOUT sets readCardFlag
			// false and connectStatus 2.
			case 99:
				EndTimer(); // 停止定时器
				isConnectTy = false;
				nIsShakehand = 0;

				if (OBUManager.nBleConnectResult == CONNECT_RESULT_SCAN_TIMEOUT) {
					Log.i(tag, "找不到设备" + device.getName() + "[" + device.getAddress() + "]");
				}
				callbackResult(0, BACK_CONN_TIMEOUT, "", "");
				break;
			}
		}
	}

	/**
	 * Uses the same gating as BleConnectFlow. Step 1 builds packages, step 2 picks the next
	 * package and frames it, and step 3 writes one frame and stops. onCharacteristicWrite
	 * re-enters at step 3 for each following frame, and step 2 starts the reply timer once every
	 * package is sent.
	 */
	public void BleCmdFlow(int nFlagSet, int nStep) {
		int nGoon;

		// 判断 s_nStepCmd
		if (nFlagSet != 0) {
			s_nStepCmd = nStep;
		}

		if (nStep != s_nStepCmd) {
			return;
		}

		nGoon = 1;

		// 读卡流程
		while (nGoon != 0) {
			nGoon = 0;

			switch (s_nStepCmd) {
			case STEP_CMD_1: // 命令
			{
				// currTime and lastTime are shared with the send and receive logging, which
				// measures the time between consecutive events.
				currTime = System.currentTimeMillis();
				Log.i(tag, "业务开始时间" + currTime);
				lastTime = currTime;
				try {
					int intcmdId = EncodingUtil
							.hexStringToInt(OBUManager.strCmd);
					// 20001 and 20003 are 0x4E21 and 0x4E23 in decimal, the strCmd values set in
					// STEP_SEND and STEP_SEND_DID. Only other commands call addBusinessRsctl
					// before the packages are built.
					if (intcmdId == 20001 || intcmdId == 20003) {
					} else {
						MessageBean.addBusinessRsctl();
					}
					// If building throws, the exception is printed and currentTotalPack keeps its
					// previous contents.
					currentTotalPack = PackageBean.create_wxdata(intcmdId,
							OBUManager.strType, OBUManager.strApdu);
				} catch (Exception e) {
					e.printStackTrace();
				}

				s_nStepCmd = STEP_CMD_2;

				nGoon = 1;
			}
				break;
			case STEP_CMD_2: {
				// The package list is set again on each entry; the position inside it lives in
				// currentPack and is moved on by addPackCount in step 3.
				currentPack.setPackList(currentTotalPack);
					// 发送过程
					if (currentPack.hasPackNext()) {
						Log.e("cmd_2", "STEP_CMD_2");
						int packNum = currentPack.getCurrentPack();
						currentFramList = getframing(currentTotalPack
								.get(packNum));
						currentPack.setFramList(currentFramList);

						nGoon = 1;
					} else {
						// 启动定时器，判断应答超时
						if ("A7".equals(OBUManager.strType)) {
							StartTimer(OBUManager.LIGHTACT_TIME_OUT, TYPE_TIMER_RECV);
						} else {
							StartTimer(1000, TYPE_TIMER_RECV);
						}
						// Resets the package index so the next command starts at its first
						// package.
						currentPack.setCurrentPack(0);
					}
				s_nStepCmd = STEP_CMD_3;
			}
				break;
			case STEP_CMD_3: {
					if (currentPack.hasFeamNext()) { // 判断是否有子帧，有就发送，没有就跳去发送下一包
						int framNum = currentPack.getCurrentFram();
						String content = currentFramList.get(framNum);
						// Only one frame is written here, because Android's BluetoothGatt accepts
						// one outstanding operation at a time; the next frame waits for
						// onCharacteristicWrite.
						sendData(content);
					} else {
						// Frames of this package are done: move to the next package, reset the
						// frame index, and re-enter step 2 recursively.
						currentPack.addPackCount();
						currentPack.setCurrentFram(0);
						BleCmdFlow(1, STEP_CMD_2);
					}
			}
				break;
			// Reached from onBleReceiveData. It logs the elapsed time, stops the reply timer and
			// passes RecData on, with isConnectFlow as conFlag.
			case STEP_CMD_4: {
				Log.i(tag, "STEP_CMD_4" + OBUManager.RecData);
				currTime = System.currentTimeMillis();
				Log.i(tag, "业务结束时间" + (currTime - lastTime));
				lastTime = currTime;
				EndTimer();
				callbackResult(OBUManager.isConnectFlow,BACK_RECV_OBU_CMD,OBUManager.strCmd,OBUManager.RecData);
			}
				break;
			// Switches to repeated sending: every 300 ms the send timer rewrites currentPack's
			// current message until isMAX.
			case STEP_CMD_5: {
				Log.i(tag, "STEP_CMD_5");
				// 停止定时器
				EndTimer();
				StartTimer(300, TYPE_TIMER_SEND);
			}
				break;

			case STEP_CMD_6: {
				Log.i(tag, "STEP_CMD_6");
				EndTimer();
			}
				break;
			// The error and timeout steps below all stop the timer and report through
			// callbackResult with isConnectFlow as conFlag; steps 9 and 10 both report
			// BACK_TRANS_TIMEOUT.
			case STEP_CMD_ERROR: {
				Log.i(tag, "STEP_CMD_ERROR");
				EndTimer();
				callbackResult(OBUManager.isConnectFlow,BACK_ERROR,"读卡失败","");
			}
				break;
			case STEP_CMD_SEND_TIMEOUT: {
				Log.i(tag, "STEP_CMD_9");
				EndTimer();
				callbackResult(OBUManager.isConnectFlow,BACK_TRANS_TIMEOUT,"","");
			}
				break;
			case STEP_CMD_RECV_TIMEOUT: {
				Log.i(tag, "STEP_CMD_10");
				EndTimer();
				callbackResult(OBUManager.isConnectFlow,BACK_TRANS_TIMEOUT,"","");
			}
				break;
			// Reported as BACK2_ERROR, which looks at RecData characters 2..3 in callbackResult.
			case STEP_CMD2_ERROR: {
				Log.i(tag, "STEP_CMD_ERROR");
				EndTimer();
				callbackResult(OBUManager.isConnectFlow,BACK2_ERROR,"读卡失败","");
			}
				break;
			}
		}
	}

	// 获取报文
	private String getMessage(PackageBean pBean) {
		// The two commands 4E21 and 4E23 leave out the seq, extra and tail fields; every other
		// command joins all eight fields in this order.
		if ("4E21".equals(pBean.getWxCMD())||"4E23".equals(pBean.getWxCMD())) {
			return pBean.getWxMagicNumber() + pBean.getWxVer() + pBean.getWxLen() + pBean.getWxCMD() + pBean.getWxData();
		} else {
			return pBean.getWxMagicNumber() + pBean.getWxVer() + pBean.getWxLen() + pBean.getWxCMD() + pBean.getWxSeq() + pBean.getWxExtra() + pBean.getWxData() + pBean.getWxTail();
		}
	}

	/**
	 * Splits the message hex into 40-character (20-byte) frames. Example: a 50-byte message (100
	 * hex characters) gives 3 frames of 40, 40 and 20 characters. It returns null for an empty
	 * message.
	 */
	private ArrayList<String> getframing(PackageBean pBean) {

		PackageBean all = new PackageBean();

		ArrayList<String> framList = new ArrayList<String>();

		// 返回子帧
		String framMessage = getMessage(pBean);// 个数=长度/20

		if (framMessage.isEmpty() || "".equals(framMessage)) {
			return null;
		} else {
			int framNum;

			// Rounds the byte count up to whole 20-byte frames: 40 bytes give 2 and 41 give 3.
			if (framMessage.length() / 2 % 20 == 0) {
				framNum = (framMessage.length()/2) / 20;
			}else{
				framNum = ((framMessage.length()/2) / 20) + 1;	
			}
			// 获取每一个子帧，添加
			for (int i = 0; i < framNum; i++) {
				if (framMessage.length() / 2 >= 20) {
					String str = framMessage.substring(0, 40);
					framList.add(str);
					framMessage = framMessage.substring(40,
							framMessage.length());
				} else {
					framList.add(framMessage);
				}
			}

		}

		return framList;
	}

	/**
	 * The text is expected to be hex; the bytes are dropped by sendQpp while Qpp is not
	 * initialized.
	 */
	private void sendData(String sendMessage) {
		Log.e("cmd_2", "STEP_CMD_3 " + sendMessage);
		byte[] sendBytes = EncodingUtil.hex2byte2(sendMessage);
		getInstance().sendQpp(sendBytes);
	}

	/**
	 * conFlag 为 1 时结果交给多条 APDU 流程处理
	 * */
	public void callbackResult(int conFlag, int type, String cmd,String result) {
		// type chooses the outcome written to OBUManager; in most branches readCardFlag true goes
		// with connectStatus 1 and false with 2. A conFlag other than 0 or 1 (2 is used elsewhere)
		// updates only the flag and status.
		Log.i("test", "conFlag=" + conFlag + ",type="+type);

		switch (type) {
		case BACK_RECV_OBU_CMD: {
			if (conFlag == 0) {
				OBUManager.readCardFlag = true;
				OBUManager.connectStatus = 1;
				OBUManager.nBleConnectResult = CONNECT_RESULT_SUCCESS;				
			} else if(conFlag == 1){
					// apdu_result tells STEP_APDU_3 whether to keep the reply (0) or end with a
					// timeout (1).
					apdu_result = 0;
					BleApduFlow(1, STEP_APDU_3);
			}else{
				OBUManager.readCardFlag = true;
				OBUManager.connectStatus = 1;

			}

		}
			break;
		case BACK_CONN_SUCCESS: {
			OBUManager.readCardFlag = true;
			OBUManager.connectStatus = 1;
			OBUManager.nBleConnectResult = CONNECT_RESULT_SUCCESS;
		}
			break;
		case BACK_TRANS_TIMEOUT: {
				if (conFlag == 0) {
					OBUManager.readCardFlag = false;
					OBUManager.connectStatus = 2;
				}else if(conFlag == 1){
						// A timeout during the APDU flow ends that flow through STEP_APDU_3
						// instead of setting the status here.
						apdu_result = 1;
						BleApduFlow(1, STEP_APDU_3);

				}else {

					OBUManager.readCardFlag = false;
					OBUManager.connectStatus = 2;
				}

		}
			break;
		case BACK_CONN_TIMEOUT: {
			OBUManager.readCardFlag = false;
			OBUManager.connectStatus = 2;
		}
			break;
		case BACK_DISCONNECT: {
			OBUManager.readCardFlag = true;
			OBUManager.connectStatus = 1;
		}
			break;
		case BACK_ERROR: {
			if (conFlag == 0) {
				OBUManager.readCardFlag = true;
				OBUManager.connectStatus = 1;
				OBUManager.nBleConnectResult = CONNECT_RESULT_SUCCESS;
			}else{
				OBUManager.readCardFlag = false;
				OBUManager.connectStatus = 2;
			}
		}
			break;
		case BACK2_ERROR: {
			if (conFlag == 0) {
				// Characters 2..3 of RecData decide readCardFlag: "01" or "02" give false,
				// anything else true, while the link still counts as connected. RecData shorter
				// than 4 characters makes substring throw here.
				if ("01".equals(OBUManager.RecData.substring(2, 4))) {
					OBUManager.readCardFlag = false;
				} else if("02".equals(OBUManager.RecData.substring(2, 4))) {
					OBUManager.readCardFlag = false;

				} else {
					OBUManager.readCardFlag = true;
				}
				OBUManager.connectStatus = 1;

				OBUManager.nBleConnectResult = CONNECT_RESULT_SUCCESS;
			}else{
				OBUManager.readCardFlag = false;
				OBUManager.connectStatus = 2;
			}
		}
		break;

		}

	}
	
	/**
	 * Connects directly without the step machine or timers; it needs Initialize and setDevice
	 * first, and only logs if either is missing.
	 */
	public void connect() {
		// 连接蓝牙
		if (context != null) {
			if (device != null) {
				
				Lg.e(tag, "正在连接 " + device.getName() + " [" + device.toString() + "]");
				
				isConnecting = true;
				mBluetoothGatt = device.connectGatt(context, false, blueGattCB);
				
				Lg.e(tag, "连接完成");
			} else {
				Lg.e(tag, "连接失败：设备为空");
			}
		} else {
			Lg.e(tag, "连接失败：未进行初始化");
		}
	}

	/**
	 * The heartbeat callback hears of the disconnect before the gatt is torn down; the finally
	 * block clears both flags even if teardown throws.
	 */
	public void close() {
		try {
			if (mBluetoothGatt != null) {
				if (mBeatCallBack != null) {
					mBeatCallBack.disConnect();
				}
				mBluetoothGatt.disconnect();		
				mBluetoothGatt.close();

			}

		} catch (Exception e) {
			Lg.e(tag, "Close failed -> " + e.getMessage());
		} finally {
			isQppInitialize = false;
			isConnecting = false;
		}
	}

	public void clearDevice() {
	}

	/**
	 * 发送Qpp数据 接口
	 * */
	public void sendQpp(PackageBean pak) throws Exception {
	}

	/**
	 * 发送Qpp数据 接口
	 * */
	public void sendQpp(byte[] bytes) {

		// Data is dropped without notice until onServicesDiscovered has set isQppInitialize.
		if (isQppInitialize && bytes != null) {
			send2Bt(bytes);
		}
	}

	/**
	 * 实际完成发送的方法
	 * */
	private static void send2Bt(byte[] bytes) {
		// writeCharacteristic is the fec7 characteristic recorded in onServicesDiscovered; the
		// result is confirmed later in onCharacteristicWrite.
		if (bytes != null) {
			Log.e(tag, "发送 ---> " + EncodingUtil.bytesToHexString(bytes));
			currTime = System.currentTimeMillis();
			Log.i(tag, "发送时间t1=" + (currTime - lastTime));
			lastTime = currTime;
			writeCharacteristic.setValue(bytes);
			// Uses the shared instance's current gatt, so a gatt replaced by a reconnect receives
			// later writes.
			getInstance().mBluetoothGatt.writeCharacteristic(writeCharacteristic);
		} else {
			Log.e(tag, "Send failed. The content is null.");
		}

	}

	/**
	 * 是否完成了Qpp的服务初始化
	 * */
	public boolean isQppInitialized() {
		return isQppInitialize;
	}

	public boolean isConnecting() {
		if (isConnecting) {
			Lg.e(tag, "连接中 ");
		} else {
			Lg.e(tag, "连接断了 ");
		}

		return isConnecting;
	}

	/**
	 * 由外部传进相关设备信息
	 * */
	public void setDevice(BluetoothDevice dev) {
		device = dev;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getDeviceName() {
		return (device == null) ? "unknown" : device.getName();
	}

	// 用于存放UIhandler回调方法，主要是处理界面更新显示的处理
	private List<Handler> UIhandlers = new ArrayList<Handler>();

	/**
	 * Checks existing entries with equals, so registering the same handler twice keeps one entry.
	 */
	public static void registUiHandler(Handler hand) {
		boolean exist = false;
		for (Handler registered : getInstance().UIhandlers) {
			if (registered.equals(hand)) {
				exist = true;
				break;
			}
		}

		if (!exist) {
			getInstance().UIhandlers.add(hand);
		}
	}

	public static void unregistUiHandler(Handler hand) {
		getInstance().UIhandlers.remove(hand);
	}

	/**
	 * Null entries are removed during the walk and i is stepped back so the element shifted into
	 * that slot is not skipped; for example, with [A, null, B] the null at 1 is removed and B, now
	 * at 1, is still sent to.
	 */
	void notifyUiHandler(int state) {

		if (!UIhandlers.isEmpty()) {

			for (int i = 0; i < UIhandlers.size(); i++) {

				if (UIhandlers.get(i) != null) {

					UIhandlers.get(i).sendEmptyMessage(state);

				} else {

					UIhandlers.remove(i);

					i--;
				}

			}

		}

	}

	private int nCountRerecv = 0;
	private final int MAXNUMRERECV = 3;
	/**
	 * Counts connect retries; reset by InitBluetoothGatt, the scan steps and the first connection,
	 * and checked against MAXNUMRECONNECT by the connect timer.
	 */
	private int nCountReConnect = 0;
	private final int MAXNUMRECONNECT = 3; // 连接最大重试次数

	// 定时器
	private int nTypeTimer = 0;
	/**
	 * nTypeTimer takes one of these four values, set by StartTimer.
	 */
	private final int TYPE_TIMER_CONNECT = 0; // 定时器类型：连接设备
	private final int TYPE_TIMER_SCAN = 1; // 定时器类型：开始扫描
	private final int TYPE_TIMER_SEND = 2; // 定时器类型：串口发送完成
	private final int TYPE_TIMER_RECV = 3; // 定时器类型：串口回应超时

	/**
	 * BleCmdFlow step numbers; 10 and 11 are defined near the top of the class.
	 */
	public static final int STEP_CMD_1 = 0;
	public static final int STEP_CMD_2 = 1;
	public static final int STEP_CMD_3 = 2;
	public static final int STEP_CMD_4 = 3;
	public static final int STEP_CMD_5 = 4;
	public static final int STEP_CMD_6 = 5;
	public static final int STEP_CMD_ERROR = 8;
	public static final int STEP_CMD_SEND_TIMEOUT = 9;
	/**
	 * Static, so every instance shares one command step.
	 */
	public static int s_nStepCmd;

	/**
	 * BleApduFlow step numbers, advanced with ++ from 0 to 2.
	 */
	public static final int STEP_APDU_1 = 0;
	public static final int STEP_APDU_2 = 1;
	public static final int STEP_APDU_3 = 2;
	
	/**
	 * 连接结果
	 * */
	private final int CONNECT_RESULT_INIT = 0;
	private final int CONNECT_RESULT_SUCCESS = 1;
	private final int CONNECT_RESULT_SCAN_TIMEOUT = 2;
	private final int CONNECT_RESULT_FAIL = 3;	

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that
	 * constructs the instance; the scan callback posts here so the flow continues on that thread.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.e("tag", "handleMessage");
			switch (msg.what) {
			case 1:
				Log.e("tag", "1111111111111111111111");
				// 扫描到指定设备后继续连接流程
				MainConnect.this.BleConnectFlow(0, STEP_SCANBLE_DID);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Devices with no name are skipped; BluetoothDevice.equals compares hardware addresses, so the
	 * match is by address against device.
	 */
	private BluetoothAdapter.LeScanCallback callbackblescan = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(final BluetoothDevice deviceTmp, final int rssi, final byte[] scanRecord) {
		
			String strDeviceName = deviceTmp.getName();
			if (strDeviceName != null) {
				Log.e("test", "连接设备 : deviceTmp.getName() = " + deviceTmp.getName());
				if (deviceTmp.equals(device)) {

					BluetoothHelper.stopLeScan(callbackblescan);
					
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
					
				}
			}		
		}
	};
	
	/**
	 * Frames of the package being sent, indexed by currentPack's frame counter.
	 */
	public ArrayList<String> currentFramList = new ArrayList<String>();
	private int apdu_result = 0;
	private final int BACK_RECV_OBU_CMD = 1;	
	private final int BACK_CONN_SUCCESS = 2;		
	private final int BACK_TRANS_TIMEOUT = 3;
	private final int BACK_CONN_TIMEOUT = 4;
	private final int BACK_DISCONNECT = 5;
	private final int BACK_ERROR = 6;
	private final int BACK2_ERROR= 7;
	public int nCmdCount = 0;
	public int nCmdNum = 0;
	public int nCmdCountRecv = 0;

	/**
	 * Gated like the other flows. Step 1 parses APDULIST, step 2 sends the next APDU through
	 * BleCmdFlow, and step 3 is re-entered by callbackResult with each reply or timeout.
	 */
	public void BleApduFlow(int nFlagSet, int nStep) {
		int nGoon;

		// 判断 s_nStepMuchApdu
		if (nFlagSet != 0) {
			s_nStepMuchApdu = nStep;
		}
		if (nStep != s_nStepMuchApdu) {
			return;
		}
		nGoon = 1;

		// 多条APDU流程
		while (nGoon != 0) {
			nGoon = 0;

			switch (s_nStepMuchApdu) {
			case STEP_APDU_1: {
				Log.i(tag, "STEP_APDU_1");
				if(!canUse){
					callbackResult(OBUManager.isConnectFlow,BACK_DISCONNECT,"","");
					return;
				}
				// Example bytes 02 03 A1 B2 C3 02 D4 E5: count 2; the first entry has length 3 at
				// offset 1 and bytes at offsets 2..4, so the offset becomes 5; the second has
				// length 2 and bytes at 6..7.
				byte[] reqData = EncodingUtil.StringToBytes(APDULIST);

				nCmdCount = 0;
				nCmdNum = reqData[0];
				nCmdCountRecv = 0;
				int nOffset = 1;
				strResult = new StringBuilder();
				cmdList = new ArrayList<String>();
				for (nCmdCount = 0; nCmdCount < nCmdNum; nCmdCount++) {
					int nCmdLen = reqData[nOffset];
					nOffset++;
					cmdList.add(EncodingUtil.BytesToString(reqData, nOffset,
							nCmdLen));
					nOffset += nCmdLen;
				}
				s_nStepMuchApdu++;

				nGoon = 1;
			}
				break;

			case STEP_APDU_2:
				Log.e(tag, "STEP_APDU_1");
				if (cmdList.isEmpty()) {
					s_nStepMuchApdu++;
					nGoon = 1;
				} else {
					s_nStepMuchApdu++;
					// The step moves to STEP_APDU_3 before dispatch, and the entry is removed
					// after BleCmdFlow returns.
					OBUManager.strApdu = cmdList.get(0);
					BleCmdFlow(1, STEP_CMD_1);
					cmdList.remove(0);
				}
				break;
			case STEP_APDU_3: {
				// Each success adds RecData to strResult. When no APDUs remain, the reply count in
				// hex is placed in front and the whole result is reported; otherwise the loop goes
				// back to step 2.
				if (apdu_result == 0) {
					nCmdCountRecv++;
					strResult.append(OBUManager.RecData);
					Log.e(tag, "strResult="+ strResult.toString());
					
					if (cmdList.isEmpty()) {
						String rlt = EncodingUtil.addzero(Integer.toHexString(nCmdCountRecv), 1) + strResult.toString();
						// isConnectFlow 2 makes the final callbackResult take the plain branch
						// instead of calling back into this flow.
						OBUManager.isConnectFlow = 2;
						Log.i(tag, "STEP_APDU_3 接收结束 nGoon="+nGoon);
						OBUManager.RecData = strResult.toString();
						callbackResult(OBUManager.isConnectFlow,BACK_RECV_OBU_CMD,OBUManager.strCmd,rlt);
					} else {
						Log.i(tag, "STEP_APDU_3 继续接收");
						s_nStepMuchApdu = STEP_APDU_2;
						nGoon = 1;
					}
				} else {
					// A failed APDU ends the whole list and drops any replies already collected
					// from the report.
					OBUManager.isConnectFlow = 2;
					Log.i(tag, "STEP_APDU_3 结果不正确");
					callbackResult(OBUManager.isConnectFlow,BACK_TRANS_TIMEOUT,"","");
				}
				break;
			}

			}
		}
	}

	private static final String tag = "MainConnect";
	/**
	 * The service whose characteristics onServicesDiscovered scans.
	 */
	public static final String uuidService = "0000fee7-0000-1000-8000-00805f9b34fb"; // service
	/**
	 * The standard Client Characteristic Configuration descriptor, which
	 * setCharacteristicNotification writes to turn on indications.
	 */
	private static final String UUIDDes = "00002902-0000-1000-8000-00805f9b34fb"; // des

	/**
	 * Static and set in onServicesDiscovered; when several characteristics qualify, the last one
	 * in service order wins.
	 */
	private static BluetoothGattCharacteristic readCharacteristic; // 读特征
	private static BluetoothGattCharacteristic writeCharacteristic;	

	public static int nCurrDataLen = 0;
	/**
	 * Connect timer period in ms; each connect attempt gets this long.
	 */
	public static int TIMEOUT_CONNECT = 5000; // 5s
	public static long time_send_start = 0;
	public static long time_send_suces = 0;
	public static long time_recv_resp = 0;
	public static long time_recv_data = 0;

	public static long lastTime = 0;
	public static long currTime = 0;
	public static boolean newProtocol = false;
	
	/**
	 * currentPack holds package and frame indices and resend counts for the command in progress;
	 * currentTotalPack holds its packages.
	 */
	public static PackageBean currentPack = new PackageBean();
	public static List<PackageBean> currentTotalPack = new ArrayList<PackageBean>();
	/**
	 * Indicate characteristics are enabled one per descriptor write; notifyCharaIndex is the next
	 * one to enable.
	 */
	private static ArrayList<BluetoothGattCharacteristic> arrayNtfCharList = new ArrayList<BluetoothGattCharacteristic>();
	private static byte notifyCharaIndex = 0;
	
	/**
	 * Consecutive values, because BleConnectFlow moves forward with s_nStepConnect++.
	 */
	public final int STEP_SCANBLE				=0;
	public final int STEP_SCANBLE_DID			=1;
	public final int STEP_CONNECTPERIPHERAL		=2;
	public final int STEP_CONNECTPERIPHERAL_DID	=3;
	public final int STEP_SERVICE				=4;
	public final int STEP_SERVICE_DID			=5;
	public final int STEP_CHARACTERISTIC		=6;
	public final int STEP_CHARACTERISTIC_DID	=7;
	public final int STEP_SEND					=8;
	public final int STEP_SEND_DID				=9;
	public final int STER_SEND_CRADRESET		=10;
	public final int STER_SEND_GETSN			=11;

	public final int TIMEOUT_BLESCAN=3000;

	/**
	 * GATT 回调
	 * */
	private BluetoothGattCallback blueGattCB = new BluetoothGattCallback() {

		// Reassembly state: WxData gathers hex chunks and len is the expected total in bytes,
		// taken from the header chunk.
		private String WxData = ""; // 存储数据
		private int len = 0;

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Lg.d(tag, "onConnectionStateChange : "+status+"  newState : "+newState);
			// With flag 0 the flow moves on only if it waits at step 3, so a connect outside the
			// flow does not advance it.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				BleConnectFlow(0, STEP_CONNECTPERIPHERAL_DID);	
				if (mBeatCallBack != null) {
					mBeatCallBack.connectSuccess(mBluetoothGatt);
				}
				Lg.e(tag, "onConnectionStateChange: STATE_CONNECTED");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Lg.e(tag, "onConnectionStateChange: STATE_DISCONNECTED");
				
				// The disconnect is reported and deviceMAC cleared only if the link had been
				// marked usable.
				if (canUse) {
					OBUManager.deviceMAC = "";
					callbackResult(2,BACK_DISCONNECT,"","");
				}
				// Closed on each disconnect, so reconnecting has to create a new gatt, which
				// STEP_CONNECTPERIPHERAL does.
				mBluetoothGatt.close();
				canUse= false;	
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Lg.e(tag, "onServicesDiscovered");

			// 获取指定服务中的特征列表
			List<BluetoothGattService> gattServices = gatt.getServices();
			BluetoothGattService bleService = gatt
					.getService(UUID.fromString(uuidService));

			if (gattServices != null && bleService != null) {

				// Each discovery collects its own characteristics from the start.
				arrayNtfCharList.clear();
				notifyCharaIndex = 0;
				for (BluetoothGattCharacteristic gattCharacteristic : bleService
						.getCharacteristics()) {
					int charaProp = gattCharacteristic.getProperties();
					if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
						// Characters 4..7 of the UUID text; for a UUID of the form 0000xxxx-...
						// these are the xxxx part compared below.
						String strIndicateUuid = (gattCharacteristic.getUuid()
								+ "").substring(4, 8);
						if ("fec8".equals(strIndicateUuid)) {
							arrayNtfCharList.add(gattCharacteristic);
						}
					}

					if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
						String strWriteUuid = (gattCharacteristic.getUuid()
								+ "").substring(4, 8);
						if ("fec7".equals(strWriteUuid)) {
							writeCharacteristic = gattCharacteristic;
						}
						Log.e(tag, "记录写UUID:" + gattCharacteristic.getUuid());
					}
					if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
						Log.e("uuid", gattCharacteristic.getUuid() + "");
						readCharacteristic = gattCharacteristic;
					}
				}

				Log.e(tag, "arrayNtfCharList.size() =" + arrayNtfCharList.size());

				// Without an indicate characteristic no step callback is made, and the running
				// connect timer triggers a retry.
				if (arrayNtfCharList.size() < 1) { // QPP服务异常
					isQppInitialize = false;
					return;
				}
				isQppInitialize = true;
				// Only the first indication is enabled here; onDescriptorWrite enables the rest
				// one by one, since the gatt accepts one outstanding write at a time.
				setCharacteristicNotification(gatt, arrayNtfCharList.get(notifyCharaIndex++), true);
				BleConnectFlow(0, STEP_SERVICE_DID);
				isConnecting = false; // 确定连接完成
				if (mBeatCallBack != null) {
					mBeatCallBack.servicesDiscoverd(gatt);
				}
				
			} else {
				Log.e(tag, "Qpp service not found");
				isQppInitialize = false;
			}

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// 当读取到新数据时会进入该回调
			Lg.d(tag, "onCharacteristicChanged");

			String receivedHex = null;
			// Heartbeat indications bypass reassembly and go straight to mBeatCallBack.
			if (HeartBeat.UUIDINDICATE.equals(characteristic.getUuid().toString())) {
				byte[] value = characteristic.getValue();
				receivedHex = EncodingUtil.bytesToHexString(value);
				mBeatCallBack.receiveSuccess(receivedHex);
				
			} else {
				byte[] value = characteristic.getValue();
				receivedHex = EncodingUtil.bytesToHexString(value);
				Log.e(tag, "非心跳接收<---" + receivedHex);
				
				String recontent = "";
				// A chunk beginning FE01 starts a new message whose bytes 2..3 give the total
				// length; other chunks are appended. Example: header 0028 gives len 40; two
				// 20-byte chunks make 80 hex characters, which is 40 bytes, so the message is
				// dispatched.
				if (receivedHex.length() > 4) {
					recontent = receivedHex.substring(0, 4);
				}
				
				if ("FE01".equals(recontent)) {
					len = EncodingUtil.hexStringToInt(receivedHex.substring(4, 8));
					
					WxData = receivedHex;
				} else {
					WxData += receivedHex;
				}
				
				// Dispatch happens only on an exact length match; buffer and length are cleared
				// afterwards for the next message.
				if (len == WxData.length() / 2) {
					
					byte[] wxDataBytes = EncodingUtil.hexStringToByte(WxData);

					onBleReceiveData(gatt, wxDataBytes);
					WxData = ""; // 数据清空
					len = 0;
				}
			}
			
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			// Each finished descriptor write enables the next collected characteristic;
			// setQppNextNotify stops once the index reaches the list size.
			Lg.d(tag, "onDescriptorWrite");
			
			if (mBeatCallBack != null) {
				mBeatCallBack.indicateSuccess();
			}
			
			// 启动下一个特征的通知
			setQppNextNotify(gatt, true);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Lg.d(tag, "onCharacteristicWrite");
			// Resets the timing base, so the next logged interval is measured from this write.
			currTime = System.currentTimeMillis();
			lastTime = currTime;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// After a successful write, a 4E23 command marks the connection successful and
				// clears strCmd, a 4E21 command does nothing more, and any other command moves to
				// the next frame through step 3.
				if (HeartBeat.UUIDWRITE.equals(characteristic.getUuid().toString())) {
					
					mBeatCallBack.sendSeccess();
				}else if (("4E23").equals(OBUManager.strCmd)) {
					
					OBUManager.nBleConnectResult = CONNECT_RESULT_SUCCESS;
					OBUManager.strCmd = "";
					
				} else if (!("4E21").equals(OBUManager.strCmd)) {
					currentPack.addFramCount();
					BleCmdFlow(1, STEP_CMD_3);
				}

			} else {
				Lg.d("MainConnect", "Send failed!!!!");
			}
			
		}
	};

	/**
	 * Returns the result of writeDescriptor; false if the gatt is null or the descriptor is
	 * missing, and true if a NullPointerException or IllegalArgumentException was caught.
	 */
	private static boolean setCharacteristicNotification(
			BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		boolean ret = false;
		if (bluetoothGatt == null) {
			Log.w(tag, "BluetoothAdapter not initialized");
		} else {
			bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

			// 下面代码是为了写入Descriptor来打开蓝牙模块的Notification功能
			try {
				// 获取描述符
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(UUIDDes));
				if (descriptor != null) {
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					return bluetoothGatt.writeDescriptor(descriptor);
				} else {
					Log.e(tag, "descriptor is null");
					return ret;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * 打开蓝牙模块的notify功能
	 * */
	public static boolean setQppNextNotify(BluetoothGatt bluetoothGatt,
			boolean enabled) {
		// Returns true with nothing written once every collected characteristic has been enabled.
		if (notifyCharaIndex == arrayNtfCharList.size())
			return true;

		return setCharacteristicNotification(bluetoothGatt,
				MainConnect.arrayNtfCharList.get(notifyCharaIndex++), enabled);
	}

	/**
	 * 处理收到的完整数据
	 * */
	public void onBleReceiveData(BluetoothGatt mBluetoothGatt, byte[] qppData) {
		Object obj;
		rev = EncodingUtil.bytesToHexString(qppData);
		Log.e(tag, "接收  <--- " + rev);
		currTime = System.currentTimeMillis();
		Lg.i("MessageBuilder", "应答时间t1=" + (currTime - lastTime));
		lastTime = currTime;
		
		try {
			// An unpack exception drops the message, so no reply step runs and the reply timer may
			// still fire.
			obj = MessageBuilder.unpack(rev);
		} catch (Exception e) {
			Log.e(tag, "解析异常，收到的数据不正确" + rev);
			e.printStackTrace();
			return;
		}
		
		if (obj == null) {
			Log.e(tag, "unpack failed. result == null");
		} else {
			Log.e(tag, "obj=" + obj);
			// A result of "1" from unpack ends the reply timer and moves the command flow to
			// STEP_CMD_4 (value 3) to report the response.
			if ("1".equals(String.valueOf(obj))) {
				Log.e(tag, "  EndTimer();  " + obj);
				EndTimer();
				OBUManager.nBleConnectResult = CONNECT_RESULT_SUCCESS;
				getInstance().BleCmdFlow(1, STEP_CMD_4);
			}
			// 数据包
			if (obj instanceof MessageBean) {
				try {
					// DATA starting with "CA" calls sleep on the heartbeat callback before the
					// data is parsed.
					if ("CA".equals(((MessageBean) obj).getDATA().substring(0, 2)) && mBeatCallBack != null) {
						mBeatCallBack.sleep();
					}
					
					Parsing.getInstance().receive(((MessageBean) obj).getDATA());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 命令包
			else if (obj instanceof PackageBean) {
				try {
					Parsing.getInstance().receive(((PackageBean)obj).getReal());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Resets MessageBuilder's package state after a command package has been passed to
				// Parsing.
				MessageBuilder.resetPakBean();

			}
			
		}
		
	}
	
}
