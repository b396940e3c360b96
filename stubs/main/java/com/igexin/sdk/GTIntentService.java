// Stand-in for the Getui push SDK (not served by any registry): only the members this app calls; no network.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * The app's push service extends this. PushManager starts it with one Intent per event (the client id or a
 * message); onStartCommand turns each into the matching callback (on the main thread, with the service as the
 * context).
 */
public abstract class GTIntentService extends Service {

    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.CLIENT_ID";
    static final String EXTRA_MESSAGE = "com.igexin.sdk.MESSAGE";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.hasExtra(EXTRA_MESSAGE)) {
            onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        } else {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
