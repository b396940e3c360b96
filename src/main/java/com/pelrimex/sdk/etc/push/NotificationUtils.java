/*
 * Posts a status-bar notification that runs a caller-supplied PendingIntent when tapped, and
 * supplies random request codes for such intents. On Android O and later, a default-importance
 * channel is registered before every post, because notifications without a channel are not shown
 * there. Each post gets a random notification id, so it normally adds a new entry instead of
 * replacing the previous one.
 */
package com.pelrimex.sdk.etc.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelrimex.sdk.etc.R;

import java.util.Random;

/**
 * 通知栏通知
 */
public class NotificationUtils {

    /**
     * The same id is used to create the channel and in the builder; on O and later the two must
     * match for the notification to appear.
     */
    private static final String CHANNEL_ID = "module_etc_push";

    private static final Random RANDOM = new Random();

    /**
     * 随机的请求码，使每条通知的PendingIntent各自保留自己的参数
     */
    public static int getRandowReqCode() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    /**
     * 显示一条点击后执行pendingIntent的通知
     *
     * @param smallIcon 状态栏小图标
     * @param largeIcon 通知大图标
     */
    public static void showIntentNotification(Context context, String title, String content, String ticker,
                                              PendingIntent pendingIntent, int smallIcon, int largeIcon) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.module_etc_app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Registering an id that already exists does not add a second channel, so repeating
            // this on every post is harmless.
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // A random id makes two posts rarely share an id; a post with the same id would replace
        // the earlier notification.
        notificationManager.notify(getRandowReqCode(), builder.build());
    }
}
