/*
 * Drives Main and PlatformInterface through Game.call inside Robolectric and checks the Android
 * side effects they leave. These are alarms and notifications built from a JSON request, the
 * notification-settings dialog, permission results forwarded to nativeCheckPermissionCallback,
 * install intents built through the file provider, and URL and clipboard handling. Each test
 * starts from Game.reset and a freshly set-up Main. Results are read from Robolectric shadows of
 * system services or from the NativeCalls log.
 */
package com.branozo.cake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.branozo.onesdk.platform.permission.PermissionHelper;
import com.branozo.onesdk.utils.AndroidUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notifications, permissions, APK install, URL and clipboard. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private ActivityController<Main> controller;
    private Main main;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Reset comes before Main is built so that Main's setup runs against the reset state.
        Game.reset();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends the raw JSON string to registerNotification; the tests vary its fields to see which
     * ones lead to a scheduled alarm.
     */
    private void register(String json) {
        Game.call(PlatformInterface.class, "registerNotification", json);
    }

    @Test
    public void scheduledNotificationFiresAndCanBeCancelled() {
        // Type "7" becomes the notification id and time 60 is in seconds. The alarm is therefore
        // expected at elapsedRealtime + 60 * 1000 = 60000 ms ahead, with the wakeup
        // elapsed-realtime type.
        register("{\"content\":\"Cakes are ready\",\"title\":\"Bakery\",\"type\":\"7\",\"time\":60,\"channelID\":\"daily\",\"channelName\":\"Daily\"}");
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());

        // Firing the alarm delivers its PendingIntent, and idling lets the resulting notification
        // with id 7 be posted before it is looked up.
        shadowOf(alarms).fireAlarm(alarm);
        Game.idle();
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Bakery", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cakes are ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("daily", shown.getChannelId());
        // The channel named in the JSON is expected to exist afterwards, with channelName as its
        // visible name.
        assertEquals("Daily", notifications.getNotificationChannel("daily").getName());

        // Cancelling id 7 must remove the pending alarm; the second call, with 0, must leave no
        // notification shown at all.
        Game.call(PlatformInterface.class, "cancelNotification", 7);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        Game.call(PlatformInterface.class, "cancelNotification", 0);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void noContentOrNoNumericTypeSchedulesNothingAndNoTitleTakesTheAppName() {
        // Without content nothing is scheduled, and a non-numeric type such as "daily" schedules
        // nothing either.
        register("{\"title\":\"Bakery\",\"type\":\"8\",\"time\":5}");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        register("{\"content\":\"Cakes\",\"type\":\"daily\",\"time\":5}");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // With content and a numeric type but no title or channelID, the alarm's saved intent
        // carries the app name "Cake" as notifyTitle and the package name as channelID.
        register("{\"content\":\"Cakes\",\"type\":\"8\",\"time\":5}");
        // The two assertNull checks above guarantee this alarm belongs to the third request.
        Intent fired = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Cake", fired.getStringExtra("notifyTitle"));
        assertEquals(main.getPackageName(), fired.getStringExtra("channelID"));
    }

    @Test
    public void notificationPermissionStateAndDialog() {
        // The shadow starts with notifications enabled, so the first answer is true; disabling
        // them in the shadow flips it to false.
        assertEquals(true, Game.call(Main.class, "isNotificationEnabled"));
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(false, Game.call(Main.class, "isNotificationEnabled"));

        // Idling after the call and after the click lets queued UI work run before the dialog and
        // the started settings activity are read.
        Game.call(Main.class, "showNotificationPermissionDialog");
        Game.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void permissionResultsReachTheGameThroughMain() throws Exception {
        // checkPermission is expected to answer at once with true and request code 0.
        Game.call(Main.class, "checkPermission");
        assertArrayEquals(new Object[]{true, 0}, NativeCalls.last("nativeCheckPermissionCallback"));

        // The request code is read from PermissionHelper so the simulated result matches the code
        // that was asked for.
        int code = (int) Game.getStatic(PermissionHelper.class, "REQUEST_CODE");
        String phone = Manifest.permission.READ_PHONE_STATE;
        String[] asked = {phone};
        // A grant reaches the game as (true, 100).
        main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new Object[]{true, 100}, NativeCalls.last("nativeCheckPermissionCallback"));

        // The log is cleared so that this one denial's answers start at index 0.
        NativeCalls.clear();
        // A denial while a rationale may still be shown gives two answers in order: (false, 301)
        // first, then (true, 100).
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(phone, true);
        main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        List<Object[]> answers = NativeCalls.of("nativeCheckPermissionCallback");
        assertArrayEquals(new Object[]{false, 301}, answers.get(0));
        assertArrayEquals(new Object[]{true, 100}, answers.get(1));

        // A denial with the rationale turned off gives (false, 200).
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(phone, false);
        main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new Object[]{false, 200}, NativeCalls.last("nativeCheckPermissionCallback"));
    }

    @Test
    public void installApkOffersTheFileThroughTheProvider() throws Exception {
        // The test expects a file under getFilesDir to appear under the provider's files/ segment,
        // so the URI ends in files/update.apk.
        File apk = new File(main.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        assertEquals(true, Game.call(Main.class, "installApk", apk.getPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("content://com.branozo.cake.installFileProvider/files/update.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the read-grant bit is required here; other flags on this intent are not checked.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A path under no provider root must fail. Game.call is expected to surface it as a
        // RuntimeException whose cause is IllegalArgumentException, and no activity may have been
        // started.
        try {
            Game.call(Main.class, "installApk", "/data/other/app.apk");
            fail("a path outside the provider's roots was offered");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        assertNull(shadowOf(main).getNextStartedActivity());

        // AndroidUtil's own installer, called with the application's context
        File archive = new File(main.getFilesDir(), "game.apk");
        // installApp is given an existing archive copied from target/resources.ap_, and on this
        // path it returns the string "0".
        Files.copy(Paths.get("target", "resources.ap_"), archive.toPath());
        assertEquals("0", AndroidUtil.installApp(main.getApplicationContext(), archive.getPath(), "com.branozo.cake.installFileProvider"));
        // Started from the application context, the intent is recorded on the Application's
        // shadow. It must carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
        // started from a non-activity context.
        install = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("content://com.branozo.cake.installFileProvider/files/game.apk", install.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void openUrlAndClipboard() {
        // openUrl is expected to start an ACTION_VIEW intent carrying exactly the given URL.
        Game.call(PlatformInterface.class, "openUrl", "https://example.org/event");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/event", view.getDataString());

        // An idle step is needed after setClipboardValue before the value is visible on the
        // clipboard and through AndroidUtil.
        Game.call(PlatformInterface.class, "setClipboardValue", "GIFT-123");
        Game.idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("GIFT-123", AndroidUtil.getClipboardValue());

        // The clip is changed from outside the game, and Main is paused and resumed before
        // getClipboardValue is expected to return the new text.
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "INVITE-9"));
        controller.pause().resume();
        assertEquals("INVITE-9", AndroidUtil.getClipboardValue());
    }
}
