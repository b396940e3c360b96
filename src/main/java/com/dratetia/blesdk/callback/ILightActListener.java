/*
 * Callback interface that hands an ActState to the listener through onStateChange.
 */
package com.dratetia.blesdk.callback;

import com.dratetia.blesdk.bean.ActState;

public interface ILightActListener {
    void onStateChange(ActState state);
}
