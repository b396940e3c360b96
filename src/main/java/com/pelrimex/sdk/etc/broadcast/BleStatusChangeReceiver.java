/*
 * Listens for a GATT-disconnected broadcast and forwards it as a sticky BleEvent on the default
 * EventBus.
 */
package com.pelrimex.sdk.etc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.pelrimex.sdk.etc.event.BleEvent;

import org.greenrobot.eventbus.EventBus;

public class BleStatusChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("com.bluetooth.manage.ACTION_GATT_DISCONNECTED")) {
            Logger.d("disconnect the blue tooth device");
            // Sticky, so screens that subscribe after the disconnect still see it.
            EventBus.getDefault().postSticky(new BleEvent(1));
        }
    }
}
