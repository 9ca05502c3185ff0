/*
 * Posts one notification per broadcast. It reads every setting from the Intent extras, with
 * defaults for the int ones, and first creates the channel on Android 8 and later. It then picks
 * icons by resource name, with fallbacks, and attaches a launch PendingIntent. Nothing is kept
 * between broadcasts.
 */
package com.branozo.onesdk.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

/**
 * Shows the notification that AndroidUtil.registerNotification scheduled, from the extras it
 * wrote. The notification id is the type; a tap opens the app.
 */
public class NotificationBroadcaster extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("notifyTitle");
        String content = intent.getStringExtra("notifyContent");
        String type = intent.getStringExtra("notifyType");
        String bigContentTitle = intent.getStringExtra("bigContentTitle");
        String channelID = intent.getStringExtra("channelID");
        String channelName = intent.getStringExtra("channelName");
        String description = intent.getStringExtra("description");
        // Defaults for missing extras are default importance, priority 0, auto cancel on and no
        // timestamp; only the value 1 turns either switch on.
        int important = intent.getIntExtra("notifyImport", NotificationManager.IMPORTANCE_DEFAULT);
        int priority = intent.getIntExtra("notifyPriority", 0);
        int autoCancel = intent.getIntExtra("notifyAutoCancel", 1);
        int showWhen = intent.getIntExtra("notifyShowWhen", 0);
        String largeIcon = intent.getStringExtra("notifyLargeIcon");
        // The small icon comes from the key spelled norifySmallIcon, so the sender must use that
        // same spelling.
        String smallIcon = intent.getStringExtra("norifySmallIcon");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null or empty channel name falls back to the channel id.
            NotificationChannel channel = new NotificationChannel(channelID,
                    TextUtils.isEmpty(channelName) ? channelID : channelName, important);
            channel.setDescription(description);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelID);
        } else {
            builder = new Notification.Builder(context);
        }

        int smallIconId = iconId(context, smallIcon);
        // A notification needs a small icon, so the app's own icon is used when the named one is
        // not found.
        builder.setSmallIcon(smallIconId != 0 ? smallIconId : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(priority)
                .setAutoCancel(autoCancel == 1)
                .setShowWhen(showWhen == 1);
        if (!TextUtils.isEmpty(bigContentTitle)) {
            // Big-text style is set only when there is a big title; its expanded body repeats the
            // content text.
            builder.setStyle(new Notification.BigTextStyle().setBigContentTitle(bigContentTitle).bigText(content));
        }
        int largeIconId = iconId(context, largeIcon);
        if (largeIconId != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
            // PendingIntent that is refreshed each time.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // type must parse as an int. A later broadcast with the same type replaces the
        // notification already shown under that id.
        manager.notify(Integer.parseInt(type), builder.build());
    }

    /**
     * A drawable or mipmap of that name in the app, else 0.
     */
    private static int iconId(Context context, String name) {
        // Drawable is tried before mipmap, so a drawable wins when both share the name.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        }
        return id;
    }
}
