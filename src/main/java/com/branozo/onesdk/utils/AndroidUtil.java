/*
 * Static helpers over Android APIs. They read device, locale, SIM, network and package details and
 * the app's signing-certificate digest; launch, install and uninstall apps; reach the AndroidX or
 * support-library compat classes by reflection, whichever is present; schedule and cancel alarms
 * that fire NotificationBroadcaster; and keep a copy of clipboard text. Most methods catch
 * failures and return a fallback, such as an empty string or a negative code, instead of throwing.
 * The only shared state is clipboardValue. It is written by setClipboardValue and
 * setClipboardValueOnResume and read by getClipboardValue. registerNotification and
 * cancelNotification(context, uid) are paired through the PendingIntent request code.
 */
package com.branozo.onesdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.branozo.onesdk.android.NotificationBroadcaster;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtil {
    /**
     * Cached clipboard text, starting as "". It is not synchronized, and setClipboardValue writes
     * it on the caller's thread before the UI-thread post runs.
     */
    private static String clipboardValue = "";

    public static String getProxy() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port))
            return "";
        return (host + ":" + port);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "1.0.0" is returned only when looking up the app's own package throws. If the package exists
     * but has no versionName, null is returned instead.
     */
    public static String getVersionName(Context context) {
        String result = "1.0.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Normalises the secure-settings ID to "" when it is null, equals one specific literal value,
     * or is shorter than 15 characters, so callers can treat "" as meaning no usable ID.
     */
    public static String getAndroidID(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null || androidID.equals("9774d56d682e549c") || androidID.length() < 15)
            androidID = "";
        return androidID;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getICCID(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // String concatenation turns a null serial into the text "null" rather than "". Any
            // exception, such as a SecurityException or a null manager, yields "".
            return "" + telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same pattern as getICCID: a null subscriber ID becomes "null", and any thrown
            // exception becomes "".
            return "" + telephonyManager.getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // Passes -1 so the overload takes its no-argument getDeviceId branch.
        return getIMEI(context, -1);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context, int simIndex) {
        String deviceID = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (simIndex < 0)
                deviceID = telephonyManager.getDeviceId();
            else {
                Method method = telephonyManager.getClass().getMethod("getDeviceId", int.class);
                deviceID = String.valueOf(method.invoke(telephonyManager, simIndex));
            }
        } catch (Exception e) {
        }
        return deviceID;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static boolean isChinaMobile(String imsi) {
        // Compares the whole argument for exact equality with each listed code, so only a string
        // that is exactly one of them returns true. A null argument returns false because the
        // literal is the receiver of equals.
        if ("46000".equals(imsi) || "46002".equals(imsi) || "46007".equals(imsi) || "46008".equals(imsi))
            return true;
        return false;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static boolean isChinaUnicom(String imsi) {
        // Same exact-match rule as isChinaMobile, with its own list of codes.
        if ("46001".equals(imsi) || "46006".equals(imsi) || "46009".equals(imsi))
            return true;
        return false;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static boolean isChinaTelecom(String imsi) {
        // Same exact-match rule as isChinaMobile, with its own list of codes.
        if ("46003".equals(imsi) || "46005".equals(imsi) || "46011".equals(imsi) || "20404".equals(imsi))
            return true;
        return false;
    }

    /**
     * Looks in application-level meta-data first. Only if that gives nothing and the context is an
     * Activity does it look in that activity's own meta-data. Bundle.getString returns null for a
     * value stored as a non-string, such as an integer, so such entries read as missing.
     */
    public static String getMetaValue(Context context, String key) {
        String metaValue = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null)
                metaValue = applicationInfo.metaData.getString(key);
            if (metaValue == null && context instanceof Activity) {
                Activity activity = (Activity) context;
                ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                if (activityInfo != null && activityInfo.metaData != null)
                    metaValue = activityInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaValue;
    }

    /**
     * From API 16, finishAffinity closes every activity in the task that shares this one's
     * affinity; before that, only this activity is finished. The process is then killed either
     * way, so code after a call to quit should not be expected to run.
     */
    public static void quit(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= 16)
            activity.finishAffinity();
        else
            activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void quit() {
        // Kills the current process without finishing any activity first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void uninstallApp(final Activity activity, final String packageName) {
        // Posted to the UI thread because startActivityForResult is called on the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                uninstallIntent.setData(Uri.parse("package:" + packageName));
                // EXTRA_RETURN_RESULT makes the system report the uninstall outcome back to the
                // activity's onActivityResult under request code 0x5f1. The system shows its own
                // confirmation before removing anything.
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                activity.startActivityForResult(uninstallIntent, 0x5f1);
            }
        });
    }

    /**
     * Tries an exact package lookup first. On NameNotFoundException it scans every installed
     * package and accepts a case-insensitive equal name or any name starting with the argument.
     * For example, "com.example" matches an installed "com.example.game". A null context returns
     * false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
            if (packageInfos != null) {
                for (PackageInfo packageInfo : packageInfos) {
                    String name = packageInfo.packageName;
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equalsIgnoreCase(packageName)) {
                            return true;
                        }
                        if (name.startsWith(packageName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same fallback matching as isAppInstalled and launches the first installed package
     * that matches and has a launch intent.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // A null launch intent means the exact package is either not installed or has no launcher
        // activity; in both cases the scan below runs.
        Intent open = manager.getLaunchIntentForPackage(packageName);
        if (open != null) {
            context.startActivity(open);
            return true;
        }
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (PackageInfo packageInfo : packageInfos) {
                String name = packageInfo.packageName;
                if (!TextUtils.isEmpty(name)) {
                    if (name.equalsIgnoreCase(packageName)) {
                        open = manager.getLaunchIntentForPackage(name);
                        if (open != null) {
                            context.startActivity(open);
                            return true;
                        }
                    }
                    // A name that already matched case-insensitively but had no launch intent also
                    // reaches this prefix check when it starts with the argument. It is then
                    // looked up again and fails the same way, so the loop simply moves on.
                    if (name.startsWith(packageName)) {
                        open = manager.getLaunchIntentForPackage(name);
                        if (open != null) {
                            context.startActivity(open);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void openUrl(Context context, String url) {
        // Any exception, including the case where no app handles the URI, is printed and ignored,
        // so callers get no signal of failure.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPlayStoreApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        PackageManager packageManager = context.getPackageManager();
        // Resolves which activities can handle the market-scheme URI. Only the one belonging to
        // com.android.vending is used; other handlers are skipped.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        boolean isOpenOK = false;
        for (ResolveInfo info : list) {
            if (info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo activity = info.activityInfo;
                ComponentName cn = new ComponentName(activity.applicationInfo.packageName, activity.name);
                // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TOP with
                // RESET_TASK_IF_NEEDED brings that app's task forward. setComponent pins the
                // intent so the system does not show a chooser.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(cn);
                context.startActivity(intent);
                isOpenOK = true;
                break;
            }
        }
        // When no matching handler exists, the web store page is opened through openUrl, so its
        // failures are swallowed as well.
        if (!isOpenOK) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }

    }

    public static String getCpuTime() {
        // Time since boot, including deep sleep. Integer division truncates to whole seconds, so
        // 125900 ms gives "125".
        long elapsedRealtime = SystemClock.elapsedRealtime();
        return "" + (elapsedRealtime / 1000);
    }

    public static int getNetworkStatus(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Returns the ConnectivityManager type constant, such as TYPE_WIFI or TYPE_MOBILE,
            // only for a network that is connected or connecting and available. In every other
            // case, including exceptions, the result is -1.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && activeNetworkInfo.isAvailable()) {
                return activeNetworkInfo.getType();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    @SuppressLint({"HardwareIds"})
    public static String getMacAddress(Context context) {
        String ret = "";
        try {
            StringBuffer sb = new StringBuffer();
            // eth1 is tried before wlan0. The first interface that exists is used even if it
            // reports no hardware address.
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null)
                networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface != null) {
                byte[] macBuffer = networkInterface.getHardwareAddress();
                // Formatter treats a negative byte with %X as unsigned, so -1 prints as "FF". A
                // null hardware address throws here, is caught, and leaves ret as "".
                for (byte byteValue : macBuffer) {
                    sb.append(String.format("%02X:", byteValue));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                ret = sb.toString();
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(ret))
            ret = ret.toLowerCase();
        return ret;
    }

    public static String getName() {
        return Build.USER;
    }

    /**
     * Digests the DER encoding of the first signing certificate only, using
     * MD5Util.getMessageDigest. Failures return distinct codes: "-1" if the own package is not
     * found, "-2" if there is no X.509 factory, "-3" if the bytes cannot be parsed, and "-4" if
     * the certificate cannot be re-encoded.
     */
    public static String getCertificateFingerprint(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "-1";
        }
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
            return "-2";
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
            return "-3";
        }
        try {
            return MD5Util.getMessageDigest(c.getEncoded());
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return "-4";
    }

    public static boolean shouldShowRequestPermissionRationale4ActivityCompat(Activity activity, String permission) {
        String className;
        // Prefers the AndroidX class when it is present, otherwise names the support-library
        // class. If neither exists, Class.forName throws and the method returns false.
        boolean isAndroidX = Utils.hasClass("androidx.core.app.ActivityCompat");
        if (isAndroidX) {
            className = "androidx.core.app.ActivityCompat";
        } else {
            className = "android.support.v4.app.ActivityCompat";
        }
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod("shouldShowRequestPermissionRationale", Activity.class, String.class);
            method.setAccessible(true);
            // The static compat method is invoked with a null receiver, and its Boolean result is
            // unboxed.
            return (boolean) method.invoke(null, activity, permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same class choice as shouldShowRequestPermissionRationale4ActivityCompat. On any
     * failure the exception is only printed, so no request is made and no permission callback will
     * arrive.
     */
    public static void requestPermissions4ActivityCompat(Activity activity, String[] permissions, int requestCode) {
        String className;
        boolean isAndroidX = Utils.hasClass("androidx.core.app.ActivityCompat");
        if (isAndroidX) {
            className = "androidx.core.app.ActivityCompat";
        } else {
            className = "android.support.v4.app.ActivityCompat";
        }
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod("requestPermissions", Activity.class, String[].class, int.class);
            method.setAccessible(true);
            method.invoke(null, activity, permissions, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the compat method's result, PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). The
     * failure fallback is also -1, so a reflection failure reads the same as a denial.
     */
    public static int checkSelfPermission4ContextCompat(Context context, String permission) {
        String className;
        boolean isAndroidX = Utils.hasClass("androidx.core.content.ContextCompat");
        if (isAndroidX) {
            className = "androidx.core.content.ContextCompat";
        } else {
            className = "android.support.v4.content.ContextCompat";
        }
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod("checkSelfPermission", Context.class, String.class);
            method.setAccessible(true);
            return (int) method.invoke(null, context, permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void cancelNotification(Context context) {
        // Passes -1, which takes the cancelAll branch of the overload.
        cancelNotification(context, -1);
    }

    /**
     * A uid above 0 cancels a pending alarm whose broadcast PendingIntent has request code uid;
     * registerNotification uses the parsed "type" as that code. Extras are not part of
     * PendingIntent matching, so an intent with only the component is enough. This branch does not
     * remove a notification already posted. A uid of 0 or below cancels all notifications this app
     * has posted but leaves any pending alarms.
     */
    public static void cancelNotification(Context context, int uid) {
        if (uid > 0) {
            try {
                Intent intent = new Intent(context, NotificationBroadcaster.class);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, uid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmIntent != null) {
                    alarmManager.cancel(alarmIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }

    /**
     * Parses a JSON object of notification settings, copies them into extras on a broadcast intent
     * for NotificationBroadcaster, and schedules that broadcast with AlarmManager. On malformed
     * JSON every field keeps its default, so content stays empty and the method returns without
     * scheduling.
     */
    public static void registerNotification(Context context, String params) {
        String uid = "";
        String type = "";
        String key = "";
        String url = "";
        String title = "";
        String content = "";
        String generateParams = "";
        String bigContentTitle = "";
        String channelName = "";
        String channelID = "";
        String description = "";
        int important = NotificationManager.IMPORTANCE_DEFAULT;
        int priority = 0;
        int time = 0;
        int showWhen = 0;

        String smallIcon = "";
        String largeIcon = "";

        int autoCancel = 1;
        try {
            JSONObject jsonObject = new JSONObject(params);
            uid = jsonObject.optString("uid");
            type = jsonObject.optString("type");
            key = jsonObject.optString("key");
            url = jsonObject.optString("url");
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            bigContentTitle = jsonObject.optString("bigContentTitle");
            time = jsonObject.optInt("time");
            generateParams = jsonObject.optString("generateParams");
            channelName = jsonObject.optString("channelName");
            channelID = jsonObject.optString("channelID");
            description = jsonObject.optString("description");
            // The importance is read from the key "import" and defaults to IMPORTANCE_DEFAULT.
            important = jsonObject.optInt("import", NotificationManager.IMPORTANCE_DEFAULT);
            priority = jsonObject.optInt("priority", 0);
            // optInt returns 0 for a missing key, so the initial value of 1 only survives a JSON
            // parse failure, and that case returns early anyway.
            autoCancel = jsonObject.optInt("autoCancel");
            showWhen = jsonObject.optInt("canShowWhen");
            largeIcon = jsonObject.optString("largeIcon");
            smallIcon = jsonObject.optString("smallIcon");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Content is the one required field. Nothing is scheduled without it.
        if (TextUtils.isEmpty(content))
            return;

        Intent notifyIntent = new Intent(context, NotificationBroadcaster.class);
        if (TextUtils.isEmpty(title))
            title = context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
        notifyIntent.putExtra("notifyTitle", title);
        notifyIntent.putExtra("notifyContent", content);
        notifyIntent.putExtra("notifyUID", uid);
        notifyIntent.putExtra("notifyType", type);
        notifyIntent.putExtra("notifyKey", key);
        notifyIntent.putExtra("notifyURL", url);
        notifyIntent.putExtra("bigContentTitle", bigContentTitle);
        notifyIntent.putExtra("generateParams", generateParams);
        // An empty channelID is replaced by the package name, so the receiver always gets a
        // non-empty channel ID.
        notifyIntent.putExtra("channelID", TextUtils.isEmpty(channelID) ? context.getPackageName() : channelID);
        notifyIntent.putExtra("channelName", channelName);
        notifyIntent.putExtra("description", description);
        notifyIntent.putExtra("notifyImport", important);
        notifyIntent.putExtra("notifyPriority", priority);
        notifyIntent.putExtra("notifyAutoCancel", autoCancel);
        notifyIntent.putExtra("notifyShowWhen", showWhen);
        notifyIntent.putExtra("notifyLargeIcon", largeIcon);
        // The key is spelled exactly as written here, so the receiver must read this same spelling
        // to find the small icon.
        notifyIntent.putExtra("norifySmallIcon", smallIcon);
        // "type" must be a decimal integer string; any other type sets no alarm. It is the request
        // code, so a second call with the same type replaces the earlier alarm's extras.
        int requestCode;
        try {
            requestCode = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(context, requestCode, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // "time" is a delay in seconds from now on the elapsed-since-boot clock; the 1000L keeps
        // the multiplication in long. For example, time 90 triggers 90000 ms later. A missing or 0
        // time triggers immediately.
        long triggerTime = SystemClock.elapsedRealtime() + (time * 1000L);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            // From KITKAT, set() may be delayed and batched, so setExact is used to keep the
            // trigger time. ELAPSED_REALTIME_WAKEUP wakes the device if it is asleep. If
            // scheduling throws, the exception is printed and no alarm is set.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, notifyPendingIntent);
            else
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, notifyPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setClipboardValue(final Activity activity, final String value) {
        // The cache is updated synchronously, so getClipboardValue returns the new text even
        // before the posted clipboard write has run.
        AndroidUtil.clipboardValue = value;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                try {
                    // From HONEYCOMB the content.ClipboardManager with ClipData is used; earlier
                    // levels use the text.ClipboardManager setter. Both write plain text.
                    if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            android.content.ClipData clip = android.content.ClipData.newPlainText("branozo", value);
                            clipboard.setPrimaryClip(clip);
                        }
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setText(value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getClipboardValue() {
        // Returns the cached copy, not the live clipboard. It reflects whichever ran last:
        // setClipboardValue or setClipboardValueOnResume.
        return clipboardValue;
    }

    /**
     * Copies the text of the primary clip's first item into the cache. The cache is left unchanged
     * when the clipboard is empty or that item has no text, and any exception is printed and
     * ignored.
     */
    public static void setClipboardValueOnResume(Context context) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasPrimaryClip()) {
                    android.content.ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null && clip.getItemAt(0) != null && clip.getItemAt(0).getText() != null) {
                        clipboardValue = clip.getItemAt(0).getText().toString();
                    }
                }
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasText()) {
                    clipboardValue = clipboard.getText().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void moreGame(Activity activity) {
        try {
            // Checks two optional third-party classes in order and invokes a static method on the
            // first one present. If neither is present, nothing happens. Reflection failures are
            // printed, and other runtime exceptions propagate.
            if (Utils.hasClass("cn.egame.terminal.paysdk.EgamePay")) {
                Class<?> clazz = Class.forName("cn.egame.terminal.paysdk.EgamePay");
                Method method = clazz.getMethod("moreGame", Activity.class);
                method.invoke(null, activity);
            } else if (Utils.hasClass("cn.cmgame.billing.api.GameInterface")) {
                Class<?> clazz = Class.forName("cn.cmgame.billing.api.GameInterface");
                Method method = clazz.getMethod("viewMoreGames", Context.class);
                method.invoke(null, activity);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code, an MCC+MNC string, is returned only when the SIM state is READY.
        // Otherwise, or with no telephony service, the result is "".
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {  // 有SIM卡
            return telephonyManager.getSimOperator();
        }
        return "";
    }

    public static String getExternalStoragePublicDirectory() {
        // Appends a separator so callers can concatenate a file name directly; for example, a
        // pictures directory path followed by "img.png".
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator;
    }

    /**
     * Result codes: -1 for a null context, 1 when enabled, 0 when disabled, and -2 when the
     * reflective check fails on API 19 to 23. Below API 19 no check is made and the result is 1.
     */
    public static int getNotificationsEnabled(Context context) {
        if (context == null)
            return -1;

        int result = 1;
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= 24) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // From API 24 the public areNotificationsEnabled is used, and a missing manager counts
            // as disabled.
            result = (manager != null && manager.areNotificationsEnabled()) ? 1 : 0;
        } else if (version >= 19) {
            try {
                AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(
                        "checkOpNoThrow",
                        Integer.TYPE,
                        Integer.TYPE,
                        String.class
                );
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // OP_POST_NOTIFICATION is a static field, so the argument to get is ignored. Its
                // int value is the op code passed to checkOpNoThrow.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // A mode of 0 (MODE_ALLOWED) maps to 1; any other mode maps to 0.
                result = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == 0) ? 1 : 0;

            } catch (Exception e) {
                return -2;
            }
        }
        return result;
    }

    /**
     * Same AndroidX-then-support choice as the permission helpers. It returns null when the class
     * or method is missing, the call throws, or the result is not a Uri; installApp treats null as
     * a cue to keep the file URI.
     */
    public static Uri getUriForFile4FileProvider(Context context, String authority, File file) {
        String className;
        boolean isAndroidX = Utils.hasClass("androidx.core.content.FileProvider");
        if (isAndroidX) {
            className = "androidx.core.content.FileProvider";
        } else {
            className = "android.support.v4.content.FileProvider";
        }
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod("getUriForFile", Context.class, String.class, File.class);
            method.setAccessible(true);
            Object obj = method.invoke(null, context, authority, file);
            if (obj instanceof Uri)
                return (Uri) obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String installApp(Context context, String filePath) {
        return installApp(context, filePath, "");
    }

    /**
     * Return codes: "-1" for an empty path, "-2" if no file exists, "-3" if the file does not
     * parse as a package archive (the file is deleted first), and "0" once the installer activity
     * is started. Any exception returns its message, which can be null.
     */
    public static String installApp(Context context, String filePath, String authority) {
        if (TextUtils.isEmpty(filePath))
            return "-1";
        File file = new File(filePath);
        try {
            if (file.exists()) {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
                if (info == null) {
                    file.delete();
                    return "-3";
                }
                Intent localIntent = new Intent("android.intent.action.VIEW");
                Uri data = Uri.fromFile(file);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && !TextUtils.isEmpty(authority)) {
                    Uri uri = AndroidUtil.getUriForFile4FileProvider(context, authority, file);
                    if (uri == null)
                        uri = data;
                    localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    data = uri;
                }
                // The package-archive MIME type routes the VIEW intent to the system installer.
                // NEW_TASK lets a non-Activity context start it.
                localIntent.setDataAndType(data, "application/vnd.android.package-archive");
                context.startActivity(localIntent);
                return "0";
            }
            return "-2";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

}
