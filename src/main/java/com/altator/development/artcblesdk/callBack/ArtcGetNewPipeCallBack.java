package com.altator.development.artcblesdk.callBack;

/**
 * Get the new length of data callback
 */
public interface ArtcGetNewPipeCallBack {

    /**
     * Get the new length of data callback
     * @param errCode error code
     * @param channel current channel
     */
    void getNewPipe(int errCode, int channel);
}
