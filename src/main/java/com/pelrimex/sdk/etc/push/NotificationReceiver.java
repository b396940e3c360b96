package com.pelrimex.sdk.etc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 点击推送通知：打开应用，并带上通知中的pageNumber和contentId
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            launchIntent.putExtra("pageNumber", extras.getInt("pageNumber"));
            launchIntent.putExtra("contentId", extras.getString("contentId"));
        }
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launchIntent);
    }
}
