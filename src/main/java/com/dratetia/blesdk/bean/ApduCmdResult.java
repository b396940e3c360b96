/*
 * Adds to the common command response the target the APDU went to and its reply, kept both as hex
 * text and as bytes.
 */
package com.dratetia.blesdk.bean;

/**
 * Result of SendApdu: the response APDU with its status word, as hex text and as bytes.
 */
public class ApduCmdResult extends ObuCmdResponse<Void> {
    /**
     * APDU for the card (ICC), sent as an A3 command.
     */
    public static final int APDU_CMD_TYPE_ICC = 0;
    /**
     * APDU for the OBU's ESAM, sent as an A4 command.
     */
    public static final int APDU_CMD_TYPE_ESAM = 1;

    /**
     * Holds APDU_CMD_TYPE_ICC or APDU_CMD_TYPE_ESAM; being boxed, it stays null until set.
     */
    private Integer type;
    private String hexData;
    private byte[] arrData;

    public void setType(Integer type) {
        this.type = type;
    }

    public String getHexData() {
        return hexData;
    }

    public void setHexData(String hexData) {
        this.hexData = hexData;
    }

    public void setArrData(byte[] arrData) {
        this.arrData = arrData;
    }
}
