package com.altator.development.artcblesdk.callBack;

import com.altator.development.artcblesdk.model.ArtcObuInfo;

/**
 *  Read OBU information callback
 */
public interface ArtcReadObuInfoCallBack {

    /**
     *  Read OBU information callback
     * @param obuInfo ArtcObuInfo classes that contain information
     */
    void onReadObuInfoFinish(ArtcObuInfo obuInfo);
}
