package com.altator.development.artcblesdk.callBack;

/**
 * connection callback
 */
public interface ArtcConnectCallBack {

    /**
     * callback for the connection result
     * @param status connection state
     */
    void onConnected(int status);


    /**
     * called when connection is lost
     */
    void onConnectLost();
}
