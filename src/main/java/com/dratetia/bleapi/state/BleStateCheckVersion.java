/*
 * Runs the version check after a connection is set up. run waits 500 ms on a worker thread and
 * then sends a fixed query frame. Replies are reassembled by this state's own old-format parser. A
 * 34-hex-character reply starting with "c6" carries a serial number, which is looked up in
 * TestDataHelper's static list. On a match, two frames built from that entry's secret data are
 * sent, and the state then waits for a "c701" reply before going to ready. With no match, the
 * machine goes straight to ready. The object passed to run is carried on to the ready state.
 */
package com.dratetia.bleapi.state;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dratetia.bleapi.BleSendCallback;
import com.dratetia.bleapi.packet.IPacketParsor;
import com.dratetia.bleapi.packet.PacketOldParsorImpl;
import com.dratetia.bleapi.utils.BLEConnHelper;
import com.dratetia.bleapi.utils.BccUtil;
import com.dratetia.bleapi.utils.Utils;

public class BleStateCheckVersion extends BleAstractState {
    /**
     * Serial number taken from the last "c6" reply, as 16 hex characters.
     */
    private String sn = "";
    /**
     * Secret data of the matching list entry. Its hex characters 0 to 27 and 28 to 31 are sent in
     * the two follow-up frames.
     */
    private String sc = "";

    /**
     * The argument given to run. It is handed on unchanged when switching to ready.
     */
    Object mObject;
    TestDataHelper testDataHelper;

    private IPacketParsor packetParsor = new PacketOldParsorImpl(new IPacketParsor.IOnParsorCallback() {
        @Override
        public void onParsor(byte[] data) {
            if (data != null) {

                Boolean findSerialNum = false;
                String hexString = Utils.bytesToHexString(data);
                // 34 hex characters make a 17-byte frame. Replies starting with "c6" of any other
                // length fall through and are ignored.
                if (hexString.startsWith("c6") && hexString.length() == 34) {
                    // Hex characters 8 to 23 are bytes 4 to 11 of the frame, so the serial number
                    // is 8 bytes.
                    sn = hexString.substring(8, 24);
                    // The loop does not stop at the first match, so when serials repeat the last
                    // matching entry's secret wins.
                    for (int i=0;i<TestDataHelper.databeanArrayList.size();i++) {
                        if (sn.equalsIgnoreCase(TestDataHelper.databeanArrayList.get(i).getSerialNum())) {
                            sc = TestDataHelper.databeanArrayList.get(i).getSecretData();
                            findSerialNum = true;
                        }
                    }

                    if (findSerialNum) {
                        // The frames go out on a separate thread so that the 100 ms pause does not
                        // block the GATT callback thread delivering this reply.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String step3 = "5f8002D7";
                                String step4 = "520002";

                                // The secret must hold at least 32 hex characters. Characters 0 to
                                // 27 (14 bytes) extend the first frame and 28 to 31 (2 bytes)
                                // extend the second.
                                step3 += sc.substring(0, 28);
                                step4 += sc.substring(28, 32);

                                byte[] step3Send = Utils.hexStringTobytes(step3);
                                // The frame is the hex prefix plus the secret slice, followed by
                                // the BCC of those bytes appended as hex text before the whole
                                // string is converted to bytes.
                                byte[] sendData = Utils.hexStringTobytes(step3 + BccUtil.getBCC(step3Send));
                                bleConnHelper.send(sendData, new BleSendCallback());

                                try {
                                    // Keeps a 100 ms gap between the two frames. The state does
                                    // not change here; the device's "c701" reply moves it to
                                    // ready.
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                byte[] step4Send = Utils.hexStringTobytes(step4);
                                byte[] sendData4 = Utils.hexStringTobytes(step4 + BccUtil.getBCC(step4Send));
                                bleConnHelper.send(sendData4, new BleSendCallback());
                            }
                        }).start();
                    } else {
                        // 2: 就绪状态
                        bleStateMachine.switchState(BLE_STATE_TYPE_READY, mObject);
                    }

                } else if (hexString.equalsIgnoreCase("c701")) {
                    // A "c701" reply, compared without regard to case, ends the check and moves
                    // the machine to ready with the saved object.
                    bleStateMachine.switchState(BLE_STATE_TYPE_READY, mObject);
                }
            }


        }
    });

    public BleStateCheckVersion(IBleStateMachine bleStateMachine, BLEConnHelper bleConnHelper) {
        super(bleStateMachine, bleConnHelper);
    }

    @Override
    public String stateName() {
        return "检测OBU版本";
    }

    @Override
    public void run(Object object) {
        // Stored so the parser callback can pass it on to the ready state later.
        mObject = object;
        testDataHelper = new TestDataHelper(new TestData().getTestData());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 500 ms before the query.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] sendData = Utils.hexStringTobytes("518001D606");
                bleConnHelper.send(sendData, new BleSendCallback());
            }
        }).start();
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // Overrides the base handler, so replies in this state reach only this parser and never
        // the global receiver.
        packetParsor.recv(data);
    }
}
