/*
 * Rebuilds responses from BLE notifications in two stages. handleValue joins fragments into a
 * frame whose length comes from its header. handlePacket then collects frames until a multi-frame
 * set is complete, checks each frame's BCC and joins their payloads. All buffers and counters are
 * static, so partial data carries over until a frame completes, an error resets it, or
 * reloadManager is called.
 */
package com.altator.development.artcblesdk.helper;

import com.altator.development.artcblesdk.callBack.ArtcValueManagerCallBack;
import com.altator.development.artcblesdk.main.ArtcStatusCode;

import java.util.ArrayList;

/**
 * The class is used to process the data received over BLE.
 * (The data returned by the hardware terminal is encapsulated.)
 */
public class ArtcValueManager {

    /**
     * warehouse holds the fragments of the current frame; packetWarehouse holds the complete
     * frames of the current multi-frame response.
     */
    private static ArrayList<byte[]> warehouse = new ArrayList<>();
    private static ArrayList<byte[]> packetWarehouse = new ArrayList<>();

    /**
     * maxLength is the expected frame size in bytes and keepLength the bytes gathered so far;
     * maxPacketSize is the expected frame count.
     */
    private static int maxLength = 0;
    private static int keepLength = 0;

    private static int maxPacketSize = 0;

    private static class ArtcValueManagerHandler {
        final static ArtcValueManager artcValueManager = new ArtcValueManager();
    }

    /**
     * Call singletons
     *
     * @return
     */
    public static ArtcValueManager shareValueManager() {
        return ArtcValueManagerHandler.artcValueManager;
    }

    // private constructor suppresses
    private ArtcValueManager() {
    }

    /**
     * reload
     */
    public void reloadManager() {
        // Drops any partial frame or partial frame set.
        warehouse = new ArrayList<>();
        packetWarehouse = new ArrayList<>();

        maxLength = 0;
        keepLength = 0;

        maxPacketSize = 0;
    }

    /**
     * data package
     *
     * @param value
     * @param valueManagerCallBack
     */
    public void handleValue(byte[] value, ArtcValueManagerCallBack valueManagerCallBack) {

        try {
            warehouse.add(value);

            // With byte 2 of the first fragment equal to 0x10, maxLength becomes 16 + 4 = 20, so
            // fragments of 12 and 8 bytes complete the frame on the second call.
            keepLength += value.length;

            // the first fragment carries the 0x33 header and the packet length
            if (warehouse.size() == 1 && ArtcDataHelper.bytesLowToInt(value, 0, 1) == 51)
                maxLength = ArtcDataHelper.bytesLowToInt(value, 2, 1) + 4;

            // A first fragment that does not start with 0x33 leaves maxLength at 0, so its bytes
            // land here and are reported as over length.
            if (keepLength > maxLength) {
                warehouse = new ArrayList<>();

                maxLength = 0;
                keepLength = 0;

                valueManagerCallBack.onFinishHandle(false, null, ArtcStatusCode.ERROR_DATA_OUT_OF_MAX_LENGTH);

            } else if (keepLength == maxLength) {


                byte[] complete = new byte[0];

                for (int i = 0; i < warehouse.size(); i++) {

                    byte[] temp = warehouse.get(i);

                    complete = ArtcDataHelper.byteMerger(complete, temp);
                }

                warehouse = new ArrayList<>();

                maxLength = 0;
                keepLength = 0;

                handlePacket(complete, valueManagerCallBack);
            }

        } catch (Exception e) {
            //exception
            warehouse = new ArrayList<>();

            maxLength = 0;
            keepLength = 0;

            valueManagerCallBack.onFinishHandle(false, null, ArtcStatusCode.ERROR_DATA_FORMAT_WRONG);
        }

    }

    /**
     * data packet
     *
     * @param value
     * @param valueManagerCallBack
     */
    private void handlePacket(byte[] value, ArtcValueManagerCallBack valueManagerCallBack) {
        try {

            packetWarehouse.add(value);

            // Byte 1 is the control byte; only 0 or 0x80 marks a last frame, and any other value
            // means more frames follow.
            int ctl = ArtcDataHelper.bytesLowToInt(value, 1, 1);

            // For example, ctl 0x82 on the first frame gives (0x82 - 0x80) + 1 = 3 expected
            // frames, and a lone frame with 0x80 gives 1.
            if (packetWarehouse.size() == 1 && ctl >= 0x80) {
                maxPacketSize = (ctl - 0x80) + 1;
            }

            if (ctl != 0 && ctl != 0x80) {
                return;
            }


            // A count mismatch, such as a lone frame with ctl 0 when no count was set, falls
            // through to ERROR_LOST_DATA_PACKET.
            if (maxPacketSize == packetWarehouse.size()) {

                for (int i = 0; i < packetWarehouse.size(); i++) {
                    byte[] temp = packetWarehouse.get(i);

                    // BCC is the XOR of every byte after byte 0 up to the last byte, and must
                    // equal the last byte; one bad frame fails the whole set.
                    int BCC = 0;
                    for (int j = 1; j < temp.length - 1; j++) {
                        BCC = BCC ^ temp[j];
                    }

                    if (BCC != temp[temp.length - 1]) {

                        packetWarehouse = new ArrayList<>();

                        maxPacketSize = 0;

                        valueManagerCallBack.onFinishHandle(false, null, ArtcStatusCode.ERROR_BCC_WRONG);

                        return;
                    }

                }


                byte[] complete = new byte[0];

                for (int i = 0; i < packetWarehouse.size(); i++) {

                    byte[] temp = packetWarehouse.get(i);

                    // Each payload drops the 3 header bytes and the trailing BCC byte; a frame
                    // under 4 bytes makes this size negative, which throws into the catch.
                    byte[] data = new byte[temp.length - 4];

                    System.arraycopy(temp, 3, data, 0, temp.length - 4);

                    complete = ArtcDataHelper.byteMerger(complete, data);
                }


                valueManagerCallBack.onFinishHandle(true, complete, ArtcStatusCode.STATUS_SUCCESS);

                packetWarehouse = new ArrayList<>();

                maxPacketSize = 0;

                return;
            }


            packetWarehouse = new ArrayList<>();

            maxPacketSize = 0;

            valueManagerCallBack.onFinishHandle(false, null, ArtcStatusCode.ERROR_LOST_DATA_PACKET);

        } catch (Exception e) {
            //exception
            packetWarehouse = new ArrayList<>();

            maxPacketSize = 0;

            valueManagerCallBack.onFinishHandle(false, null, ArtcStatusCode.ERROR_DATA_FORMAT_WRONG);

        }
    }
}
