// Stand-in for the Getui push SDK (not served by any registry): only the members this app calls; no network.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * The app's push service extends this. PushManager starts it with one Intent per event; onStartCommand turns each
 * into the matching callback (on the main thread, with the service as the context).
 */
public abstract class GTIntentService extends Service {

    static final String EXTRA_EVENT = "com.igexin.sdk.EVENT";
    static final String EXTRA_PID = "com.igexin.sdk.PID";
    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.CLIENT_ID";
    static final String EXTRA_ONLINE = "com.igexin.sdk.ONLINE";
    static final String EXTRA_MESSAGE = "com.igexin.sdk.MESSAGE";

    static final int EVENT_SERVICE_PID = 1;
    static final int EVENT_CLIENT_ID = 2;
    static final int EVENT_ONLINE_STATE = 3;
    static final int EVENT_MESSAGE_DATA = 4;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(EXTRA_EVENT, 0)) {
                case EVENT_SERVICE_PID:
                    onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
                    break;
                case EVENT_CLIENT_ID:
                    onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                    break;
                case EVENT_ONLINE_STATE:
                    onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
                    break;
                case EVENT_MESSAGE_DATA:
                    onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
