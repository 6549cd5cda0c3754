/*
 * Posts and cancels notifications through the system notification service. Each post picks one of
 * two channels by whether it is ongoing, and on API 26 and up it registers that channel before
 * posting.
 */
package com.studio.weather.util.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import mody.notepad.todolist.R;

/**
 * Posts the app's notifications, creating their channel where the system asks for one.
 */
public class NotificationHelper {

    /**
     * Ongoing notifications have their own channel, created with low importance.
     */
    private static final String CHANNEL_WEATHER = "weather";
    private static final String CHANNEL_ONGOING = "ongoing";

    public static void notify(Context context, int id, String title, String text, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service, nothing is posted and no error is raised.
        if (manager == null) return;
        String channelId = ongoing ? CHANNEL_ONGOING : CHANNEL_WEATHER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every post. Creating a channel that already exists is allowed, and it
            // does not change the importance the channel already has.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(ongoing ? R.string.channel_ongoing : R.string.channel_weather),
                    ongoing ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
        }
        // An ongoing notification stays until cancel is called with the same id. Other
        // notifications go away when tapped.
        manager.notify(id, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build());
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(id);
    }
}
