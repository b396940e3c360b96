/*
 * Callback whose onResult takes no arguments, so it signals completion without data.
 */
package com.dratetia.blesdk.cmd;

public interface ILightActCallback {

    /**
     * On result.
     */
    void onResult();
}
