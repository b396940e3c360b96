package com.altator.development.artcblesdk.callBack;

/**
 * Get the new length of data callback
 */
public interface ArtcGetNewPipeCallBack {

    /**
     * Get the new length of data callback
     * @param tolen   new length
     * @param errCode error code
     */
    void getNewPipe(int tolen, int errCode);
}
