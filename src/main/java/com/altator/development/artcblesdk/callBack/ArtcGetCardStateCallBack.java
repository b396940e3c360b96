package com.altator.development.artcblesdk.callBack;

/**
 *  Get the IC card status callback
 */
public interface ArtcGetCardStateCallBack {

    /**
     * Get current IC card status
     * @param cardState ic card state
     * @param errCode   error code
     */
    void getCardSateCallBack(int cardState, int errCode);
}
