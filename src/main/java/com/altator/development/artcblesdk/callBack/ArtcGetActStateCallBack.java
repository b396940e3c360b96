package com.altator.development.artcblesdk.callBack;

/**
 * Get the open state of callback
 */
public interface ArtcGetActStateCallBack {

    /**
     * Get the results of the current open state
     * @param actState open state
     * @param errCode   error code
     */
    void onGetActStateFinish(int actState, int errCode);
}
