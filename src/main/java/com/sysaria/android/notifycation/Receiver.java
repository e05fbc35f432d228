package com.sysaria.android.notifycation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysaria.android.miniwarriors.MiniWarriorsActivity;
import com.sysaria.android.miniwarriors.R;

/**
 * Fires for an alarm that NotifyEvent.PushNotification set: posts a notification with the app's
 * name and the alarm's text; tapping it opens the game.
 */
public class Receiver extends BroadcastReceiver {
    /**
     * Static, so ids go up for the life of the process and restart when it restarts.
     */
    private static int notificationId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent. Android 12 and later demand a mutability flag, hence FLAG_IMMUTABLE.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MiniWarriorsActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("text"))
                .setWhen(intent.getLongExtra("when", System.currentTimeMillis()))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pre-increment, so the first id is 1. A new id each time keeps earlier notifications from
        // being replaced.
        manager.notify(++notificationId, notification);
    }
}
