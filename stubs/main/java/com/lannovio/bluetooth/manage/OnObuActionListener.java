// Small replacement for the Lannovio OBU SDK interface com.lannovio.bluetooth.manage.OnObuActionListener,
// which is not to be had. Only the members the app calls.
package com.lannovio.bluetooth.manage;

/**
 * Told when the OBU's tamper plunger changes state.
 */
public interface OnObuActionListener {
    void onStatusChange(int status);
}
