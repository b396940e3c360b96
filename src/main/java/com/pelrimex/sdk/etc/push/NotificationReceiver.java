/*
 * When its broadcast arrives, starts the app's launch activity. It copies pageNumber (0 when
 * absent) and contentId from the broadcast, so the app can open the page the notification refers
 * to.
 */
package com.pelrimex.sdk.etc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点击推送通知：打开应用，并带上通知中的pageNumber和contentId
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.putExtra("pageNumber", intent.getIntExtra("pageNumber", 0));
        launchIntent.putExtra("contentId", intent.getStringExtra("contentId"));
        // NEW_TASK is required because the activity is started from a receiver context, which is
        // not an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launchIntent);
    }
}
