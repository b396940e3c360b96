package com.altator.development.artcblesdk.callBack;

/**
 *  open state changed call back
 */
public interface ArtcActStateChangeCallBack {

    /**
     * open state changed call back
     * @param actState open state
     */
    void actStateChange(int actState);
}
