package com.pelrimex.sdk.etc.obuactive.install.callback;

import com.pelrimex.sdk.etc.data.bean.OBUConnectBean;

/**
 * Receives the backend result of registering an OBU: a result bean on success, or an error code
 * string.
 */
public interface OnOBUConnectCallback {
    void connectSuccess(OBUConnectBean data);

    void connectError(String errorNo);
}
