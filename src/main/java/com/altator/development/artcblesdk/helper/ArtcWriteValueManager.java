/*
 * Frames a byte array for a BLE characteristic and writes it in pieces of at most 20 bytes.
 * writeValueToCharacteristic splits the data into payloads of up to 95 bytes. It wraps each
 * payload as start byte, CTL byte, length byte, payload and an XOR check byte, cuts every frame
 * into chunks, and writes only the first chunk. Each later writeNext call writes the next chunk.
 * All transfer state is static, so a new writeValueToCharacteristic call discards any unsent
 * chunks of the previous transfer.
 */
package com.altator.development.artcblesdk.helper;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import java.util.ArrayList;

public class ArtcWriteValueManager {
    /**
     * Stored by writeValueToCharacteristic and reused by writeNext, which takes no parameters of
     * its own; null until the first write call.
     */
    private static BluetoothGatt mBluetoothGatt = null;
    private static BluetoothGattCharacteristic mWriteCharacteristic = null;


    /**
     * Payload bytes per frame; with the four framing bytes a full frame is 99 bytes.
     */
    private static final int packetLen = 95;  // Max length: 95
    /**
     * Largest piece written per writeCharacteristic call, so a frame longer than this goes out
     * over several calls.
     */
    private static final int smallLen = 20;
    /**
     * Frame start byte; it is left out of the BCC.
     */
    private static final byte[] ST = { 0x33 };
    /**
     * Position of the next chunk for writeNext; reset to 1 because chunk 0 is written directly by
     * writeValueToCharacteristic.
     */
    private static int sendIndex = 1;
    /**
     * All chunks of the current transfer in send order; replaced by each
     * writeValueToCharacteristic call.
     */
    private static ArrayList<byte[]> values = null;

    private ArtcWriteValueManager() {

    }

    private interface ArtcWriteSuccessCall {
        void onWriteSuccess();
    }

    /**
     * Holder class: the single instance is built when shareManager first touches it.
     */
    private static class ArtcWriteValueManagerHandler {
        static final ArtcWriteValueManager artcWriteValueManager = new ArtcWriteValueManager();
    }

    public static ArtcWriteValueManager shareManager() {
        return ArtcWriteValueManagerHandler.artcWriteValueManager;
    }

    /**
     * Returns whether the write of the first chunk was started. Any exception also yields false,
     * for example when empty data leaves values empty and values.get(0) throws, or when data is
     * null.
     */
    public boolean writeValueToCharacteristic(byte[] data,
                                              BluetoothGatt bluetoothGatt,
                                              final BluetoothGattCharacteristic writeCharacteristic) {
        mBluetoothGatt = bluetoothGatt;
        mWriteCharacteristic = writeCharacteristic;
        sendIndex = 1;
        values = new ArrayList<>();
        ArrayList<byte[]> packets = new ArrayList<>();

        boolean result = false;

        try {
            // 1. 首先按最大长度分包
            int count = data.length / packetLen;
            // Example: 200 bytes gives count 2 and balance 10, so payloads of 95, 95 and 10 bytes;
            // an exact multiple of 95 adds no short payload.
            int balance = data.length % packetLen;

            for (int i = 0; i < count; i++) {
                byte[] value = new byte[packetLen];
                System.arraycopy(data, i * packetLen, value, 0, packetLen);
                packets.add(value);
            }

            if (balance > 0) {
                byte[] value = new byte[balance];
                System.arraycopy(data, data.length - balance, value, 0, balance);
                packets.add(value);
            }

            // 拼接组装包依次发送
            ArrayList<byte[]> sendDatas = new ArrayList<>();
            for (int j = 0; j < packets.size(); j++) {
                byte[] itemValue = packets.get(j);
                // LEN
                byte[] lenValue = ArtcDataHelper.intToLowBytes(itemValue.length, 1);
                // CTL
                int index = packets.size() - j - 1;
                // CTL is the number of payloads still to follow, and the first frame adds 128: for
                // three payloads the CTL values are 130, 1 and 0, and a single payload gets 128.
                if (j == 0){
                    index = packets.size() + 128 - 1;
                }
                byte[] ctnValue = ArtcDataHelper.intToLowBytes(index, 1);

                // merge len, ctn, item data
                byte[] sendData = ArtcDataHelper.byteMerger(ST, ctnValue);
                sendData = ArtcDataHelper.byteMerger(sendData, lenValue);
                sendData = ArtcDataHelper.byteMerger(sendData, itemValue);

                // BCC
                int value = 0;
                // BCC is the XOR of every byte after ST, that is CTL, LEN and the payload.
                for (int i = 1; i < sendData.length; i++) {
                    value = value ^ sendData[i];
                }
                byte[] BCC = ArtcDataHelper.intToLowBytes(value, 1);

                // merge BCC
                sendData = ArtcDataHelper.byteMerger(sendData, BCC);
                sendDatas.add(sendData);
            }

            for (int i = 0; i < sendDatas.size(); i++) {
                byte[] sendData = sendDatas.get(i);
                ArtcLog.logS("数据帧:" + ArtcDataHelper.bytesToHexString(sendData));
                // 按最大长度20字节分包
                int lenCount = sendData.length / smallLen;
                int lenBalance = sendData.length % smallLen;
                for (int c = 0; c < lenCount; c++) {
                    byte[] value = new byte[smallLen];
                    System.arraycopy(sendData, c * smallLen, value, 0, smallLen);
                    values.add(value);
                }

                if (lenBalance > 0) {
                    byte[] value = new byte[lenBalance];
                    System.arraycopy(sendData, sendData.length - lenBalance, value, 0, lenBalance);
                    values.add(value);
                }
            }

            // Only chunk 0 is written here; the rest wait for writeNext.
            writeCharacteristic.setValue(values.get(0));
            result = bluetoothGatt.writeCharacteristic(writeCharacteristic);
            if (!result) {
                ArtcLog.logS("写数据失败：" + ArtcDataHelper.bytesToHexString(values.get(0)));
                // new Handler() binds to the calling thread's Looper, so the resend runs there one
                // second later; its result is ignored and this method still returns false.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 重发
                        writeCharacteristic.setValue(values.get(0));
                        bluetoothGatt.writeCharacteristic(writeCharacteristic);
                    }
                }, 1000);
                result = false;
            } else {
                ArtcLog.logS("写数据成功：" + ArtcDataHelper.bytesToHexString(values.get(0)));
                result = true;
            }

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Writes the chunk at sendIndex and advances it, and does nothing once every chunk has been
     * sent. Exceptions are swallowed, for example values being null before any transfer.
     */
    public void writeNext() {
        try {
            if (sendIndex < values.size()) {
                final byte[] value = values.get(sendIndex);
                // Advanced before the write, so the next writeNext moves on even after a failed
                // write; only the delayed resend, which reads index sendIndex - 1, repeats a
                // chunk.
                sendIndex++;
                mWriteCharacteristic.setValue(value);
                boolean result = mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
                if (!result) {
                    ArtcLog.logS("写数据失败：" + ArtcDataHelper.bytesToHexString(value));
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 重发
                            byte[] itemValue = values.get(sendIndex - 1);
                            mWriteCharacteristic.setValue(itemValue);
                            mBluetoothGatt.writeCharacteristic(mWriteCharacteristic);
                        }
                    }, 1000);
                } else {
                    ArtcLog.logS("写数据成功：" + ArtcDataHelper.bytesToHexString(value));
                }
            }
        } catch (Exception e) {

        }
    }
}
