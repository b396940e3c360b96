package com.altator.development.artcblesdk.callBack;

/**
 * Upload data callback
 */
public interface ArtcUpNewPipeCallBack {

    /**
     * Upload data callback
     * @param errCode error code
     */
    void upNewPipe(int errCode);
}
