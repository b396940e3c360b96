package com.altator.development.artcblesdk.callBack;

/**
 * Get the open state of callback
 */
public interface ArtcGetActStateCallBack {

    /**
     * Get the results of the current open state
     * @param errCode   error code
     * @param actState open state
     */
    void onGetActStateFinish(int errCode, int actState);
}
