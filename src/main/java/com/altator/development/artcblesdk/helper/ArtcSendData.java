package com.altator.development.artcblesdk.helper;

import java.util.ArrayList;

/**
 * The class is used to pack and send the data to the hardware terminal.
 * This class encapsulates many types of data according to agreed rules for transmission.
 */
public class ArtcSendData {

    /**
     * The maximum length of TLV is 384 bytes
     */
    static final int TLVMaxLen = 384;

    /**
     * Pack the 1-byte C0 command
     *
     * @return
     */
    public static byte[] C0SendData() {

        //0xc0
        return ArtcDataHelper.intToLowBytes(0xC0, 1);
    }


    /**
     * Public request
     *
     * @param blockNo     block number
     * @param blockData   Blocks of data
     * @param blockCrcLen Obtained by calculating blockData
     * @return
     */
    public static byte[] C1SendData(int blockNo, String blockData, byte[] blockCrcLen) {
        // As in C2, C3, C5 and CF, rejected input yields just the one command byte.
        byte[] typeByte = ArtcDataHelper.intToLowBytes(0xC1, 1);
        try {
            //blockNo
            byte[] blockNoByte = ArtcDataHelper.intToLowBytes(blockNo, 1);

            // Block 0xFF ends the transfer: only the command byte and block number are sent, and
            // blockData and blockCrcLen are not read.
            if (blockNo == 0xff)//end transmission
            {
                typeByte = ArtcDataHelper.byteMerger(typeByte, blockNoByte);
            } else {
                // blockData is hex text, so it must have an even number of digits.
                if (blockData.length() % 2 != 0) return typeByte;

                //blockData Generate byte array
                byte[] blockDataByte = ArtcDataHelper.hexStringToBytes(blockData);

                // The CRC must be exactly 2 bytes. Frame: C1, block number, data bytes, CRC.
                if (blockCrcLen.length != 2) return typeByte;

                byte[] sendData = ArtcDataHelper.byteMerger(typeByte, blockNoByte);
                sendData = ArtcDataHelper.byteMerger(sendData, blockDataByte);
                sendData = ArtcDataHelper.byteMerger(sendData, blockCrcLen);
                typeByte = sendData;
            }
        } catch (Exception e) {

        }
        return typeByte;
    }

    /**
     * Broadcast information to the OBU
     *
     * @param dataType data type
     * @param content  content
     * @return
     */
    public static byte[] C2SendData(int dataType, String content) {
        byte[] typeByte = ArtcDataHelper.intToLowBytes(0xC2, 1);

        //data type
        byte[] dataTypeByte = ArtcDataHelper.intToLowBytes(dataType, 1);

        //content must be whole bytes
        if (content.length() % 2 != 0) return typeByte;

        try {
            //content Generate byte array
            byte[] contentByte = ArtcDataHelper.hexStringToBytes(content);

            //data length
            byte[] lenBytes = ArtcDataHelper.intToLowBytes(contentByte.length, 2);

            // Frame: C2, data type, 2-byte length of the content in bytes, content. Example:
            // content "0A0B0C" gives length 3 and a 7-byte frame.
            byte[] sendData = ArtcDataHelper.byteMerger(typeByte, dataTypeByte);

            sendData = ArtcDataHelper.byteMerger(sendData, lenBytes);

            sendData = ArtcDataHelper.byteMerger(sendData, contentByte);

            typeByte = sendData;
        } catch (Exception e) {

        }

        return typeByte;
    }

    /**
     * Delayed automatic authentication
     *
     * @param tLen    mode, 0 or 1
     * @param tSwTdpu content
     * @return
     */
    public static byte[] C3SendData(int tLen, String tSwTdpu) {
        byte[] typeByte = ArtcDataHelper.intToLowBytes(0xC3, 1);

        //mode selection
        if (!(tLen == 0 || tLen == 1)) return typeByte;

        //data type
        byte[] tLenByte = ArtcDataHelper.intToLowBytes(tLen, 1);

        //content must be whole bytes
        if (tSwTdpu.length() % 2 != 0) return typeByte;

        try {
            //blockData Generate byte array
            byte[] blockDataByte = ArtcDataHelper.hexStringToBytes(tSwTdpu);

            //data length
            byte[] lenBytes = ArtcDataHelper.intToLowBytes(blockDataByte.length, 2);

            // Frame: C3, mode, 2-byte length, data.
            byte[] sendData = ArtcDataHelper.byteMerger(typeByte, tLenByte);

            sendData = ArtcDataHelper.byteMerger(sendData, lenBytes);

            sendData = ArtcDataHelper.byteMerger(sendData, blockDataByte);

            typeByte = sendData;
        } catch (Exception e) {

        }

        return typeByte;
    }

    /**
     * bandwidth rate
     *
     * @param dwTime Meter rotation frequency
     * @return
     */
    public static byte[] C4SendData(int dwTime) {
        byte[] typeByte = ArtcDataHelper.intToLowBytes(0xC4, 1);

        try {
            //dwTime
            byte[] dwTimeByte = ArtcDataHelper.intToLowBytes(dwTime, 1);

            typeByte = ArtcDataHelper.byteMerger(typeByte, dwTimeByte);
        } catch (Exception e) {

        }
        return typeByte;
    }

    /**
     * TLV transparent transmission
     *
     * @param TLVcmd
     * @return
     */
    public static byte[] C5SendData(String TLVcmd) {
        byte[] typeByte = ArtcDataHelper.intToLowBytes(0xC5, 1);

        if (TLVcmd.length() % 2 != 0) return typeByte;

        try {
            //blockDataByte
            byte[] blockDataByte = ArtcDataHelper.hexStringToBytes(TLVcmd);

            int tlen = blockDataByte.length;

            // Commands over TLVMaxLen bytes are rejected and only the C5 byte is returned. Frame:
            // C5, 2-byte length, command bytes.
            if (tlen <= TLVMaxLen) {
                //data length
                byte[] lenByte = ArtcDataHelper.intToLowBytes(tlen, 2);

                byte[] sendData = ArtcDataHelper.byteMerger(typeByte, lenByte);

                sendData = ArtcDataHelper.byteMerger(sendData, blockDataByte);

                typeByte = sendData;
            }
        } catch (Exception e) {

        }

        return typeByte;
    }

    /**
     * Modified OBU authentication PIN
     *
     * @param oldPinLen PIN Length
     * @return
     */
    public static byte[] CCSendData(int oldPinLen) {
        byte[] typeByte = ArtcDataHelper.intToLowBytes(0xCC, 1);

        try {
            byte[] oldPinLenByte = ArtcDataHelper.intToLowBytes(oldPinLen, 1);

            typeByte = ArtcDataHelper.byteMerger(typeByte, oldPinLenByte);
        } catch (Exception e) {

        }
        return typeByte;
    }

    /**
     * Clear OBU authentication PIN
     *
     * @return
     */
    public static byte[] CDSendData() {
        return ArtcDataHelper.intToLowBytes(0xCD, 1);
    }

    /**
     * Define initial data for OBU
     *
     * @param tOBUData
     */
    public static byte[] CFSendData(String tOBUData) {

        byte[] typeByte = ArtcDataHelper.intToLowBytes(0xCF, 1);

        if (tOBUData.length() % 2 != 0) return typeByte;

        try {
            byte[] blockDataByte = ArtcDataHelper.hexStringToBytes(tOBUData);

            //data length
            byte[] lenBytes = ArtcDataHelper.intToLowBytes(blockDataByte.length, 2);

            // Frame: CF, 2-byte length, data.
            byte[] sendData = ArtcDataHelper.byteMerger(typeByte, lenBytes);

            sendData = ArtcDataHelper.byteMerger(sendData, blockDataByte);

            typeByte = sendData;
        } catch (Exception e) {

        }

        return typeByte;
    }

    /**
     * Combined with TPDU instructions
     *
     * @param tpdus
     * @return
     */
    public static String getTLVcmd(ArrayList<String> tpdus) {
        // Returns null on an odd-length TPDU or any exception.
        String result = null;
        try {
            String TLV = "";
            for (int i = 0; i < tpdus.size(); i++) {
                String temp = tpdus.get(i);
                if (temp.length() % 2 != 0) return null;

                // Each TPDU becomes a 1-based index byte, a one-byte length in bytes, then the
                // TPDU itself.
                byte[] indexByte = ArtcDataHelper.intToLowBytes(i + 1, 1);
                String tpduStatus = ArtcDataHelper.bytesToHexString(indexByte);

                byte[] lenbyte = ArtcDataHelper.intToLowBytes(temp.length() / 2, 1);
                String lenStr = ArtcDataHelper.bytesToHexString(lenbyte);
                TLV += (tpduStatus + lenStr + temp);
            }

            if (TLV.length() % 2 != 0) return null;
            int len = TLV.length() / 2;

            // grow the length field until it can hold len
            int tempLen = 1;
            // Widens the length field one byte at a time until it reads back as len; len 300 does
            // not fit one byte and ends up with two.
            byte[] lenbyte = ArtcDataHelper.intToLowBytes(len, tempLen);
            String lenStr = ArtcDataHelper.bytesToHexString(lenbyte);

            while (ArtcDataHelper.bytesLowToInt(lenbyte, 0, lenbyte.length) != len) {
                tempLen++;
                lenbyte = ArtcDataHelper.intToLowBytes(len, tempLen);
                lenStr = ArtcDataHelper.bytesToHexString(lenbyte);
            }

            // From 128 bytes on a prefix byte of 128 plus the field width goes first: len 200 gives
            // 0x81 followed by one length byte.
            if (len >= 128) {
                byte[] headByte = ArtcDataHelper.intToLowBytes(lenbyte.length + 128, 1);
                String headStr = ArtcDataHelper.bytesToHexString(headByte);

                lenStr = headStr + lenStr;
            }

            // Example: one 5-byte TPDU gives index 1, length 5 and the data, so len is 7 and the
            // result is 80, 07, then those 7 bytes.
            result = "80" + lenStr + TLV;
        } catch (Exception e) {

        }


        return result;
    }

    /**
     * Instruction for controlling display or AMP
     *
     * @param tpdu
     * @return
     */
    public static String getDisplayOrBeeperTLV(String tpdu) {
        String result = null;

        if (tpdu.length() % 2 != 0) {
            result = null;
        } else {
            // One length byte with 80 in front and no index bytes; null for odd-length input.
            byte[] lenByte = ArtcDataHelper.intToLowBytes(tpdu.length() / 2, 1);
            String lenStr = ArtcDataHelper.bytesToHexString(lenByte);
            result = "80" + lenStr + tpdu;
        }

        return result;
    }


    /**
     * Obtain plug-in information of various kinds
     *
     * @param tpdu
     * @return
     */
    public static String getManufactuerTLV(String tpdu) {
        String result = null;

        if (tpdu.length() % 2 != 0) {
            result = null;
        } else {
            // Built the same way as getDisplayOrBeeperTLV.
            byte[] lenByte = ArtcDataHelper.intToLowBytes(tpdu.length() / 2, 1);
            String lenStr = ArtcDataHelper.bytesToHexString(lenByte);
            result = "80" + lenStr + tpdu;
        }

        return result;
    }




}
