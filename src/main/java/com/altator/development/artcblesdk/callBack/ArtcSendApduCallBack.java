package com.altator.development.artcblesdk.callBack;

/**
 * Callback for send APDU command
 */
public interface ArtcSendApduCallBack {

    /**
     * Callback for send APDU command
     * @param err   error code
     * @param apdu  data
     */
    void onSendApduFinsh(String err, String apdu);
}
