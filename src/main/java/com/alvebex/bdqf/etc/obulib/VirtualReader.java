/*
 * Sends framed commands to an OBU device over Bluetooth LE and relays messages to an access
 * server, reporting failures as integer error codes rather than exceptions. Each channel method
 * picks a frame type byte from 0xa2 to 0xab and hands it, with an optional data type and payload,
 * to commonChannel. commonChannel serialises a RequestObuFrame, exchanges it through
 * VirtualOBU.rawChannel and decodes the reply into the caller's ResponseObuFrame. The reader
 * registers itself as the frame callback when opening the OBU, so frames the device pushes arrive
 * in onOBUFrame and go to the IEventListener. openObu must succeed before any channel call, or
 * commonChannel returns ERROR_INVALID_DEVICE.
 */
package com.alvebex.bdqf.etc.obulib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.alvebex.bdqf.etc.obulib.OBUFrame.RequestObuFrame;
import com.alvebex.bdqf.etc.obulib.OBUFrame.ResponseObuFrame;

import java.io.ByteArrayOutputStream;

public class VirtualReader implements VirtualOBU.OBUFrameCallback {
	public final static String TAG = VirtualReader.class.getSimpleName();
	/**
	 * Milliseconds slept before each open attempt.
	 */
	private final static int DELAY_BEFORE_CONNECT_BLE = 1000;
	
	/**
	 * Receives the payload and status of type-0xff frames that the device pushes.
	 */
	public interface IEventListener {
		void onPushEvent(byte[] obuTransData, int type);
	}

	/**
	 * Codes returned by the open and channel methods; getErrorMessage maps each to text and treats
	 * a negative value as its positive code.
	 */
	public final static int ERROR_SUCCESS = 0;
	public final static int READER_MAX_ERROR = 0x80;
	public final static int ERROR_UNKNOWN = 0xff;
	public final static int ERROR_SERVICE_START = 0x10;
	public final static int ERROR_SERVICE_DISCONNECTED = 0x11;
	public final static int ERROR_PACKET_FORMAT = 0x12;
	public final static int ERROR_BUFFER_OVERFLOW = 0x13;
	public final static int ERROR_IO_PENDING = 0x14;
	public final static int ERROR_TIMEOUT = 0x15;
	public final static int ERROR_BLE_INIT = 0x16;
	public final static int ERROR_BLE_GATT_CONNECT_START = 0x17;
	public final static int ERROR_BLE_GATT_DISCONNECTED = 0x18;
	public final static int ERROR_BLE_DISCOVER_SERVICES = 0x19;
	public final static int ERROR_BLE_DISCOVER_SERVICES_FAILED = 0x1a;
	public final static int ERROR_LLC_FORMAT = 0x1b;
	public final static int ERROR_IO_WRITE = 0x1c;
	public final static int ERROR_CHARACTERISTIC_PROPERTY = 0x1d;
	public final static int ERROR_CHARACTERISTIC_NOT_FOUND = 0x1e;
	public final static int ERROR_LLC_LOST_PACKET = 0x1f;

	public final static int ERROR_AS_NO_HOST = 0x21;
	public final static int ERROR_AS_PORT = 0x22;
	public final static int ERROR_AS_IO = 0x23;
	
	public final static int ERROR_INVALID_DEVICE = 0x24;
	public final static int ERROR_DEVICE_CLOSED = 0x25;
	public final static int ERROR_CONNECT_DEVICE = 0x26;
	public final static int ERROR_OPERATE_INTERRUPT = 0x27;
	
	public final static int DEFAULT_BUFFER_SIZE = 1024;

	protected final boolean VDBG;

	protected Context mContext = null;
	protected VirtualOBU mOBU = null;
	protected AccessServer mAccessServer = null;
	/**
	 * Copied into both transports only in the constructor; since it is a primitive passed by
	 * value, changing the field afterwards does not reach them.
	 */
	protected long mTimeout = 5000;

	/**
	 * 包含控制事件接口函数的监听器
	 */
	protected IEventListener mEventListener = null;

	public VirtualReader(Context context) {
		this(context, false);
	}

	public VirtualReader(Context context, boolean vdbg) {
		this.VDBG = vdbg;
		this.mContext = context;

		// Both transports are created once here; close and closeObu close them but never replace
		// them, so the reader can be reopened.
		this.mOBU = new VirtualOBU(context, vdbg);
		this.mAccessServer = new AccessServer(context, vdbg);

		mOBU.setTimeout(mTimeout);
		mAccessServer.setTimeout(mTimeout);
	}

	/**
	 * While no listener is set, incoming frames are discarded without being parsed.
	 */
	public void setOnEventListener(IEventListener listener) {
		this.mEventListener = listener;
	}
	
	/**
	 * OBU帧回调函数
	 */
	@Override
	public void onOBUFrame(VirtualOBU obu, byte[] frameData, int offset, int len, int error) {
		// Frames from any OBU other than the one this reader owns are ignored.
		if (obu != this.mOBU)
			return;
		
		if(this.mEventListener == null){
			return;
		}
		
		ResponseObuFrame rof = new ResponseObuFrame();
		// Frames that fail to parse, and any type other than 0xff, are dropped silently; a 0xff
		// frame passes its payload and status field to onPushEvent.
		if(!rof.parseBytes(frameData, offset, len))
			return;
		
		switch(rof.mType & 0xff){		
		case 0xff:
			//设备推送事件
			mEventListener.onPushEvent(rof.mData, rof.mStatus);
			break;
		}
	}
	
	// 打开OBU, 0:成功 其他错误代码
	public int openObu(String strMacAddress) {
		int i;
		// With nRetry at 0 there is a single attempt, so the status-133 retry branch below never
		// continues for this overload.
		final int nRetry = 0;
		for(i = 0; i < nRetry + 1; i++){
			try {
				Thread.sleep(DELAY_BEFORE_CONNECT_BLE);
				mOBU.open(strMacAddress, this);
				return ERROR_SUCCESS;
			} catch (ReaderException e) {
				e.printStackTrace();
				// Another attempt is made only when the BLE status is 133 and attempts remain; any
				// other failure or an interrupt ends the loop with ERROR_CONNECT_DEVICE.
				if(mOBU.getBleStatus() == 133 && i != nRetry){
					continue;
				}
				
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		return ERROR_CONNECT_DEVICE;
	}
	
	public int openObu(BluetoothDevice device) {
		int i;
		// Allows up to two attempts, each preceded by the one-second delay; the second runs only
		// after a failure with BLE status 133.
		final int nRetry = 1;
		for(i = 0; i < nRetry + 1; i++){
			try {
				Thread.sleep(DELAY_BEFORE_CONNECT_BLE);
				mOBU.open(device, this);
				return ERROR_SUCCESS;
			} catch (ReaderException e) {
				e.printStackTrace();
				if(mOBU.getBleStatus() == 133 && i != nRetry){
					continue;
				}
				
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		return ERROR_CONNECT_DEVICE;
	}

	// 关闭OBU
	public int closeObu() {
		// Close failures are only printed, so this always returns ERROR_SUCCESS.
		try {
			mOBU.close();
		} catch (ReaderException e) {
			e.printStackTrace();
		}
		return ERROR_SUCCESS;
	}
	
	public void abortObu(){
		mOBU.abort();
	}
	
	public boolean isObuOpen(){
		return this.mOBU.isOpen();
	}
	
	public int handshake(ResponseObuFrame rof){
		// Frame type 0xa2 with no payload; a data type of 0xff leaves the request's data type
		// unset.
		return commonChannel((byte)0xa2, (byte)0xff, null, 0, 0, rof);
	}
	
	// PICC卡通道
	public int PICCChannel(byte nDataType, byte[] arrData, int offset, int len, ResponseObuFrame rof){
		// The PICC, SE and MF1 channels pass a caller-chosen data type; the other channels pass
		// 0xff.
		return commonChannel((byte)0xa3, nDataType, arrData, offset, len, rof);
	}
	
	public int PICCChannel(byte nDataType, byte[] arrData, ResponseObuFrame rof){
		return PICCChannel(nDataType, arrData, 0, arrData.length, rof);
	}
	
	public int PICCChannel(byte nDataType, String hexApdu, ResponseObuFrame rof){
		byte[] arrData = HexConvert.hex2Bytes(hexApdu);
		return PICCChannel(nDataType, arrData, 0, arrData.length, rof);
	}
	
	// SE通道
	public int SEChannel(byte nDataType, byte[] arrData, int offset, int len, ResponseObuFrame rof){
		return commonChannel((byte)0xa4, nDataType, arrData, offset, len, rof);
	}
	
	public int SEChannel(byte nDataType, byte[] arrData, ResponseObuFrame rof){
		return SEChannel(nDataType, arrData, 0, arrData.length, rof);
	}
	
	public int SEChannel(byte nDataType, String hexApdu, ResponseObuFrame rof){
		byte[] arrData = HexConvert.hex2Bytes(hexApdu);
		return SEChannel(nDataType, arrData, 0, arrData.length, rof);
	}
	
	// BLE通道
	public int BLEChannel(byte[] data, int offset, int len, ResponseObuFrame rof) {
		return commonChannel((byte)0xa5, (byte)0xff, data, offset, len, rof);
	}
	
	public int BLEChannel(byte[] data, ResponseObuFrame rof){
		return BLEChannel(data, 0, data.length, rof);
	}
	
	public int BLEChannel(String hexApdu, ResponseObuFrame rof) {
		byte[] arrData = HexConvert.hex2Bytes(hexApdu);
		return BLEChannel(arrData, 0, arrData.length, rof);
	}
	
	// CA通道
	public int CAChannel(byte[] data, int offset, int len, ResponseObuFrame rof) {
		return commonChannel((byte)0xa6, (byte)0xff, data, offset, len, rof);
	}
	
	public int CAChannel(byte[] data, ResponseObuFrame rof){
		return CAChannel(data, 0, data.length, rof);
	}
	
	public int CAChannel(String hexApdu, ResponseObuFrame rof) {
		byte[] arrData = HexConvert.hex2Bytes(hexApdu);
		return CAChannel(arrData, 0, arrData.length, rof);
	}
	
	// 更新CA证书
	public int updateCA(byte[] data, int offset, int len, ResponseObuFrame rof) {
		return commonChannel((byte)0xa7, (byte)0xff, data, offset, len, rof);
	}
	
	public int updateCA(byte[] data, ResponseObuFrame rof){
		return updateCA(data, 0, data.length, rof);
	}
	
	public int updateCA(String hexApdu, ResponseObuFrame rof) {
		byte[] arrData = HexConvert.hex2Bytes(hexApdu);
		return updateCA(arrData, 0, arrData.length, rof);
	}
	
	// 复位SE卡
	public int resetSE(ResponseObuFrame rof){
		return commonChannel((byte)0xa8, (byte)0xff, null, 0, 0, rof);
	}
	
	// 复位PICC命令
	public int resetPICC(byte[] data, int offset, int len, ResponseObuFrame rof){
		return commonChannel((byte)0xa9, (byte)0xff, data, offset, len, rof);
	}
	
	public int resetPICC(byte[] data, ResponseObuFrame rof){
		return resetPICC(data, 0, data.length, rof);
	}
	
	public int resetPICC(String hexApdu, ResponseObuFrame rof){
		byte[] arrData = HexConvert.hex2Bytes(hexApdu);
		return resetPICC(arrData, 0, arrData.length, rof);
	}
	
	// MF1卡通道
	public int MF1Channel(byte nDataType, byte[] arrData, int offset, int len, ResponseObuFrame rof){
		return commonChannel((byte)0xaa, nDataType, arrData, offset, len, rof);
	}
	
	public int MF1Channel(byte nDataType, byte[] arrData, ResponseObuFrame rof){
		return MF1Channel(nDataType, arrData, 0, arrData.length, rof);
	}
	
	public int MF1Channel(byte nDataType, String hexApdu, ResponseObuFrame rof){
		byte[] arrData = HexConvert.hex2Bytes(hexApdu);
		return MF1Channel(nDataType, arrData, 0, arrData.length, rof);
	}
	
	// 读记录
	public int getRecord(byte[] data, int offset, int len, ResponseObuFrame rof) {
		return commonChannel((byte)0xab, (byte)0xff, data, offset, len, rof);
	}
	
	public int getRecord(byte[] data, ResponseObuFrame rof){
		return getRecord(data, 0, data.length, rof);
	}
	
	public int getRecord(String hexApdu, ResponseObuFrame rof) {
		byte[] arrData = HexConvert.hex2Bytes(hexApdu);
		return getRecord(arrData, 0, arrData.length, rof);
	}
	
	/**
	 * Returns 0 on success, the negated value of a negative rawChannel result, ERROR_PACKET_FORMAT
	 * when the reply does not parse, or rof.makeError() when the reply status is nonzero.
	 */
	protected int commonChannel(byte nType, byte nDataType, byte[] data, int offset, int len, ResponseObuFrame rof){
		int nResult;
		int n;

		if (!this.mOBU.isOpen())
			return ERROR_INVALID_DEVICE;

		// Cleared first so that after a transport failure rof.mRawData is null rather than left
		// over from an earlier call.
		rof.mRawData = null;

		RequestObuFrame request = new RequestObuFrame(nType);
		// 0xff 表示不设置数据类型
		if((byte)0xff != nDataType)
			request.mDataType = nDataType;
		// A null payload, as in handshake and resetSE, leaves the request's data fields at their
		// defaults, and offset and len are ignored.
		if(data != null){
			request.mData = data;
			request.mDataOffset = offset;
			request.mDataLength = len;
		}
		
		byte[] arrSend = request.toBytes();

		// Collects the reply bytes; 2048 is only the starting capacity.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		if(VDBG)
			Log.d(TAG, "Request: " + HexConvert.bytes2Hex(arrSend));

		// A negative result is negated below, so -0x15 would be returned as 0x15, ERROR_TIMEOUT.
		n = this.mOBU.rawChannel(arrSend, 0, arrSend.length, baos);

		nResult = 0;
		if (n < 0)
			nResult = -n;
		else {
			rof.mRawData = baos.toByteArray();
			if(VDBG)
				Log.d(TAG, "Response: " + HexConvert.bytes2Hex(rof.mRawData));
			if (!rof.parseBytes(rof.mRawData)) {
				nResult = VirtualReader.ERROR_PACKET_FORMAT;
			} else {
				// A reply that parses but has a nonzero status becomes an error code derived by
				// the frame itself, while mRawData still holds the raw bytes.
				if (rof.mStatus != 0)
					nResult = rof.makeError();
			}
		}
		
		return nResult;
	}
	
	/**
	 * Access server calls pass straight through to AccessServer and return its codes unchanged.
	 */
	public int openAS(String mHost, int mPort){
		return mAccessServer.connect(mHost, mPort);
	}

	public int closeAS(){
		return	mAccessServer.close();	
	}
	
	public int ASChannel(byte[] mData, byte[] arrRecvData){
		return mAccessServer.ASChannel(mData, arrRecvData);
	}

	public boolean isASOpen(){
		if(this.mAccessServer != null){
			return this.mAccessServer.isOpen();
		}
		return false;
	}
	
	/**
	 * True when either transport is open.
	 */
	public boolean isOpen(){
		return this.mOBU.isOpen() || this.mAccessServer.isOpen();
	}
	
	public void close(){
		// Closes whichever transports are open; a failure closing the OBU is ignored.
		if(this.mOBU.isOpen()){
			try {
				this.mOBU.close();
			} catch (ReaderException e) {
			}
		}
		if(this.mAccessServer.isOpen()){
			this.mAccessServer.close();
		}
	}

	public String getErrorMessage(int error) {
		String message;
		// Negative codes are folded to positive, so -0x15 and 0x15 give the same text.
		if(error < 0)
			error = -error;
		switch (error) {
		case ERROR_SUCCESS:
			message = "操作成功!";
			break;
		case ERROR_SERVICE_START:
			message = "启动本地服务失败!";
			break;
		case ERROR_SERVICE_DISCONNECTED:
			message = "与本地服务断开!";
			break;
		case ERROR_PACKET_FORMAT:
			message = "数据包格式错误!";
			break;
		case ERROR_BUFFER_OVERFLOW:
			message = "缓冲区溢出!";
			break;
		case ERROR_IO_PENDING:
			message = "正在进行读写操作!";
			break;
		case ERROR_TIMEOUT:
			message = "操作超时!";
			break;
		case ERROR_BLE_INIT:
			message = "BLE设备初始化失败!";
			break;
		case ERROR_BLE_GATT_CONNECT_START:
			message = "连接GATT失败!";
			break;
		case ERROR_BLE_GATT_DISCONNECTED:
			message = "GATT 服务断开!";
			break;
		case ERROR_BLE_DISCOVER_SERVICES:
			message = "查找BLE服务项错误!";
			break;
		case ERROR_BLE_DISCOVER_SERVICES_FAILED:
			message = "查找BLE服务失败!";
			break;
		case ERROR_LLC_FORMAT:
			message = "数据链路层数据格式错误!";
			break;
		case ERROR_IO_WRITE:
			message = "写入数据失败!";
			break;
		case ERROR_CHARACTERISTIC_PROPERTY:
			message = "OBU属性不可读!";
			break;
		case ERROR_CHARACTERISTIC_NOT_FOUND:
			message = "OBU属性没有找到!";
			break;
		case ERROR_LLC_LOST_PACKET:
			message = "LLC层数据包丢失!";
			break;
		case ERROR_AS_NO_HOST:
			message = "没有找到服务器!";
			break;
		case ERROR_AS_PORT:
			message = "服务器端口错误!";
			break;
		case ERROR_AS_IO:
			message = "连接到服务器!";
			break;
		case ERROR_UNKNOWN:
			message = "未失错误!";
			break;
		case ERROR_INVALID_DEVICE:
			message = "无效设备!";
			break;
		case ERROR_DEVICE_CLOSED:
			message = "设备巳关闭!";
			break;
		case ERROR_CONNECT_DEVICE:
			message = "连接设备失败";
			break;
		case ERROR_OPERATE_INTERRUPT:
			message = "操作中断!";
			break;
		default:
			// Codes with no case, including READER_MAX_ERROR, are shown as eight hex digits, e.g.
			// 0x80 gives 00000080.
			message = String.format("未知错误代码 %08x !", error);
			break;
		}

		return message;
	}
	
	/**
	 * Always throws, wrapping the text from getErrorMessage.
	 */
	public void raiseException(int error) throws ReaderException{
		throw new ReaderException(getErrorMessage(error));
	}
}
