package com.altator.development.artcblesdk.callBack;

/**
 *  Get the IC card status callback
 */
public interface ArtcGetCardStateCallBack {

    /**
     * Get current IC card status
     * @param errCode   error code
     * @param cardState ic card state
     */
    void getCardSateCallBack(int errCode, int cardState);
}
