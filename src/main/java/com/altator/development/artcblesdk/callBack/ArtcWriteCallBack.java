package com.altator.development.artcblesdk.callBack;

/**
 * Callback function for the result returned after writing data packets
 */
public interface ArtcWriteCallBack {

    /**
     * After the data packet is written, the result is returned
     * @param isOk    whether the write succeeded
     * @param responseData returned data
     * @param errCode error code
     */
    void onFinishWrite(boolean isOk, byte[] responseData, int errCode);
}
