/*
 * Reads the app's notification state from AndroidUtil and, when asked, shows a dialog whose
 * confirm button opens the system settings screen for this app's notifications. The lazily created
 * instance holds no state, so every caller gets the same behavior.
 */
package com.branozo.onesdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the app may post notifications and asks the user to turn them on.
 */
public class NotificationPermissionUtil {
    private static NotificationPermissionUtil instance;

    public static NotificationPermissionUtil getInstance() {
        if (instance == null) {
            instance = new NotificationPermissionUtil();
        }
        return instance;
    }

    public boolean isNotificationEnabled(Context context) {
        // Only a result of exactly 1 counts as enabled; any other value from AndroidUtil reads as
        // off.
        return AndroidUtil.getNotificationsEnabled(context) == 1;
    }

    public void showNotificationPermissionDialog(final Context context) {
        // The context must be able to host a dialog window, such as an Activity; the negative
        // button has no listener and only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("开启通知")
                .setMessage("开启通知，及时收到游戏消息")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(notificationSettingsIntent(context));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The app's notification settings from API 26, its details page before.
     */
    private static Intent notificationSettingsIntent(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        // NEW_TASK lets the settings screen start even when the given context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
