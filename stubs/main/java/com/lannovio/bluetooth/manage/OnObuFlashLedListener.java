// Small replacement for the Lannovio OBU SDK interface com.lannovio.bluetooth.manage.OnObuFlashLedListener,
// which is not to be had. Only the members the app calls.
package com.lannovio.bluetooth.manage;

/**
 * Told when the OBU has finished flashing its light.
 */
public interface OnObuFlashLedListener {
    void onStatusChange();
}
