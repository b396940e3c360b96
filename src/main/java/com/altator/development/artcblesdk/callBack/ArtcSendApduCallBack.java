package com.altator.development.artcblesdk.callBack;

/**
 * Callback for send APDU command
 */
public interface ArtcSendApduCallBack {

    /**
     * Callback for send APDU command
     * @param apdu  data
     * @param err   error code
     */
    void onSendApduFinsh(String apdu, String err);
}
