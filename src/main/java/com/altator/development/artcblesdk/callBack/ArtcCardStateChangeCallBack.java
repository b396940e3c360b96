package com.altator.development.artcblesdk.callBack;

/**
 * IC Card state changed call back
 */
public interface ArtcCardStateChangeCallBack {

    /**
     *  IC Card state changed call back
     * @param cardState ic card state
     */
    void cardStateChange(int cardState);
}
