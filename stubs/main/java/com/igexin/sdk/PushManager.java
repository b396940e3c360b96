// Stand-in for the Getui push SDK (not served by any registry): only the members this app calls; no network.
// The client id is made here and kept in the app's preferences; pass-through messages come from whoever calls
// receiveTransmitMessage (a run or a test) and reach the registered service as the SDK would deliver them. The
// service hears the client id and the messages only (the app just logs service pid, online state and command results).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

    private static final String PREFS_NAME = "getui_sdk";
    private static final String KEY_CLIENT_ID = "client_id";

    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private Class<? extends GTIntentService> serviceClass;
    private String clientId;
    private final List<Feedback> feedbackMessages = new ArrayList<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK: the client id is made (or read back), and a registered service hears it.
     */
    public synchronized void initialize(Context context) {
        appContext = context.getApplicationContext();
        start();
    }

    /**
     * Makes serviceClass the receiver of the push events and starts the SDK: the service is started and gets the
     * client id.
     */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        appContext = context.getApplicationContext();
        this.serviceClass = serviceClass;
        start();
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /**
     * Records the app's receipt for a pass-through message.
     */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String msgid, int actionid) {
        // Only appends the receipt to the in-memory list kept here and always returns true; the
        // Getui SDK sends the receipt to its server.
        feedbackMessages.add(new Feedback(taskid, msgid, actionid));
        return true;
    }

    /**
     * The receipts sent so far, oldest first.
     */
    public synchronized List<Feedback> getFeedbackMessages() {
        return new ArrayList<>(feedbackMessages);
    }

    /**
     * Hands a pass-through message to the registered service's onReceiveMessageData, as one from the push server.
     *
     * @return false when no service is registered yet (the message is dropped)
     */
    public static boolean receiveTransmitMessage(String appid, String taskId, String messageId, byte[] payload) {
        return INSTANCE.deliverTransmitMessage(appid, taskId, messageId, payload);
    }

    private synchronized boolean deliverTransmitMessage(String appid, String taskId, String messageId, byte[] payload) {
        if (serviceClass == null) {
            return false;
        }
        GTTransmitMessage message = new GTTransmitMessage(appid, taskId, messageId, payload,
                appContext.getPackageName(), clientId);
        appContext.startService(new Intent(appContext, serviceClass).putExtra(GTIntentService.EXTRA_MESSAGE, message));
        return true;
    }

    private void start() {
        if (clientId == null) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            clientId = prefs.getString(KEY_CLIENT_ID, null);
            if (clientId == null) {
                // The client id is a random UUID without dashes, made on the device and kept in
                // the app's preferences. The Getui SDK gets its client id from its server after it
                // connects.
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
            }
        }
        if (serviceClass != null) {
            appContext.startService(new Intent(appContext, serviceClass)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    /**
     * One receipt given to sendFeedbackMessage.
     */
    public static final class Feedback {

        public final String taskId;
        public final String messageId;
        public final int actionId;

        Feedback(String taskId, String messageId, int actionId) {
            this.taskId = taskId;
            this.messageId = messageId;
            this.actionId = actionId;
        }
    }
}
