package com.altator.development.artcblesdk.callBack;

/**
 *   Callback function for the result of a callback for completion of value
 */
public interface ArtcValueManagerCallBack {

    /**
     *
     * @param isOk    Interpret the value result
     * @param packet  APDU
     * @param errCode error code
     */
    void onFinishHandle(boolean isOk, byte[] packet, int errCode);
}
