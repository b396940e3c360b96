package com.altator.development.artcblesdk.callBack;

/**
 * Open, close, flash call back
 */
public interface ArtcLightActCallBack {

    /**
     * Open, close, flash call back
     * @param errCode error code
     */
    void onLightActFinish(int errCode);
}
