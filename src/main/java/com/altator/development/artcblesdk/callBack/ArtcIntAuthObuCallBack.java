package com.altator.development.artcblesdk.callBack;

/**
 * Callbacks for the execution of commands
 */
public interface ArtcIntAuthObuCallBack {

    /**
     * Callbacks for the execution of commands
     * @param errCode error code
     */
    void onAuthObuFinish(int errCode);
}
