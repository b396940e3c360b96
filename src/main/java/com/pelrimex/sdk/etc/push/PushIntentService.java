/*
 * Receives callbacks from the Getui push SDK and relays them to the app. For a pass-through
 * message it first sends a feedback receipt, then decodes the payload as JSON. It may post a
 * sticky EventBus message and show a notification, and it always forwards the raw string to
 * EtcApplication with what 0. A new client id is forwarded with what 1. The other callbacks only
 * write to the log.
 */
package com.pelrimex.sdk.etc.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pelrimex.sdk.etc.EtcApplication;
import com.pelrimex.sdk.etc.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class PushIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";
    private static int cnt;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            //解析推送过来的JSON字串并弹出通知

            String data = new String(payload);

            // A parse failure only prints the stack trace. It does not stop the raw string from
            // being forwarded below.
            try {
                JSONObject jsonObject = new JSONObject(data);
                showNotification(context, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The raw text goes to the application even when it is not JSON, and even when no
            // notification was shown.
            sendMessage(data, 0);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        // The client id uses action 1 on the same EtcApplication channel as payloads, so receivers
        // tell the two apart by what.
        sendMessage(clientid, 1);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
    }

    /**
     * 向页面上显示通知
     */
    private void showNotification(Context context, JSONObject jsonObject) {
        // optString returns "" for a missing key, so an absent title or content fails the isEmpty
        // check below.
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        String type = jsonObject.optString("type");
        // The type is handled before the title and content check, so the EventBus message is
        // posted even when no notification is built.
        if (!TextUtils.isEmpty(type)) {
            dealNotifyMessage(type);
        }
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }
        // optInt returns 0 when pageNumber is missing, so 0 is what NotificationReceiver then
        // sees.
        int pageNum = jsonObject.optInt("pageNumber");
        String contentId = jsonObject.optString("contentId");
        Intent intent = new Intent(context, NotificationReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pageNumber", pageNum);
        bundle.putString("contentId", contentId);
        intent.putExtras(bundle);
        // With FLAG_UPDATE_CURRENT, a PendingIntent that matches an existing one overwrites its
        // extras. The request code is the only part that can set two of these broadcasts apart,
        // since the intent is otherwise the same.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationUtils.getRandowReqCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtils.showIntentNotification(context, title, content, title, pendingIntent, R.drawable.module_etc_ic_launcher, R.drawable.module_etc_ic_launcher);
    }

    /**
     * 处理通知栏接收的消息
     */
    private void dealNotifyMessage(String type) {
        Message msg = Message.obtain();
        // Only the exact string "666" maps to what 0. Every other non-empty type maps to what 1.
        if ("666".equals(type)) {
            msg.what = 0;
        } else {
            msg.what = 1;
        }
        // postSticky keeps the message after delivery, so a subscriber that registers later still
        // receives the latest one.
        EventBus.getDefault().postSticky(msg);
    }

    /**
     * 将消息发送到主界面进行处理
     *
     * @param action 0 透传消息   1  clientId
     */
    private void sendMessage(String msg, int action) {
        Message message = Message.obtain();
        message.what = action;
        message.obj = msg;
        EtcApplication.getInstance().sendMessage(message);
    }
}
