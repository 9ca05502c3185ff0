/*
 * Starts Main under Robolectric and checks the BI records read back from the log file. It also
 * calls PlatformInterface's device entry points by reflection after shaping the shadow device's
 * network, brand, installed packages and signatures. AndroidUtil's helpers are called directly.
 */
package com.branozo.cake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.branozo.onesdk.bi.BIManager;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.MD5Util;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Main's start and BI logs, PlatformInterface's device calls and AndroidUtil's helpers. */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceTest {
    /**
     * The Robolectric application, shared by the shadow services each test adjusts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Game.reset();
    }

    @Test
    public void mainStartKeepsOneLocalUidAndLogsSessionsOnceAUidIsSet() throws Exception {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // Main's start stores a local uid under LOCAL_UID and stores the same value under
        // BIManager's mfid key.
        String uid = Cocos2dxHelper.getStringForKey("LOCAL_UID", "");
        assertFalse(uid.isEmpty());
        assertEquals(uid, BIManager.getInstance().getStringForKey("onesdk.register.service.mfid", null));
        // Before a user id is set, pausing and resuming write no session records.
        main.pause().resume();
        assertTrue(Game.biRecords("session_end").isEmpty());
        assertTrue(Game.biRecords("session_start").isEmpty());

        // The int 42 is logged as the string "42" under user_id_install's data.
        Game.call(PlatformInterface.class, "setUserID", 42);
        assertEquals("42", Game.biRecords("user_id_install").get(0).getJSONObject("data").getString("uid"));
        // With a uid set, one pause and resume give exactly one session_end, carrying uid, mfid,
        // level 1 and Build.MODEL, and exactly one session_start.
        main.pause().resume();
        JSONObject end = Game.biRecords("session_end").get(0);
        assertEquals("42", end.getString("uid"));
        assertEquals(uid, end.getString("mfid"));
        assertEquals(1, end.getJSONObject("data").getInt("level"));
        assertEquals(Build.MODEL, end.getJSONObject("data").getString("device_mode"));
        assertEquals(1, Game.biRecords("session_start").size());

        // A second Main start reuses the stored uid instead of making a new one.
        Game.startMain();
        assertEquals(uid, Cocos2dxHelper.getStringForKey("LOCAL_UID", ""));
    }

    @Test
    public void biLogRecordsJsonObjectsOnly() throws Exception {
        Game.startMain();
        // A JSON object string becomes one "log" record with its fields under data; plain text is
        // dropped.
        Game.call(PlatformInterface.class, "biLog", "{\"event_name\":\"level_up\",\"level\":3}");
        Game.call(PlatformInterface.class, "biLog", "level_up 3");
        List<JSONObject> logs = Game.biRecords("log");
        assertEquals(1, logs.size());
        assertEquals(3, logs.get(0).getJSONObject("data").getInt("level"));
    }

    /**
     * A negative type means no active network; any other type installs a connected NetworkInfo of
     * that type.
     */
    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void deviceCallsAnswerFromTheDevice() throws Exception {
        Game.startMain();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The mapping checked here is mobile 2, wifi 1 and none 0.
        assertEquals(2, Game.call(PlatformInterface.class, "getNetworkStatus"));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, Game.call(PlatformInterface.class, "getNetworkStatus"));
        setNetwork(-1);
        assertEquals(0, Game.call(PlatformInterface.class, "getNetworkStatus"));

        assertEquals(false, Game.call(PlatformInterface.class, "hasNotch"));
        // ReflectionHelpers rewrites the static final Build.BRAND, and this brand alone turns
        // hasNotch to true on the shadow device.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "OnePlus");
        assertEquals(true, Game.call(PlatformInterface.class, "hasNotch"));

        // The digest is the MD5 of the three bytes "abc", written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", PlatformInterface.encryptionMD5("abc".getBytes("UTF-8")));
        assertEquals("Cake", PlatformInterface.getAppName(context));
        assertEquals("com.branozo.cake", Game.call(PlatformInterface.class, "getPackageName"));
        // OAID must be non-empty and differ from AAID; VAID only needs to be non-empty.
        String oaid = (String) Game.call(PlatformInterface.class, "getOAID");
        assertFalse(oaid.isEmpty());
        assertNotEquals(oaid, Game.call(PlatformInterface.class, "getAAID"));
        assertFalse(((String) Game.call(PlatformInterface.class, "getVAID")).isEmpty());

        assertEquals(false, Game.call(PlatformInterface.class, "isAppInstalled", "com.other.game"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(context.getPackageManager()).installPackage(other);
        ComponentName launcher = new ComponentName("com.other.game", "com.other.game.Start");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // "com.other" matches the installed "com.other.game", so the check accepts a package-name
        // prefix; openThirdApp then starts the launcher filter registered above.
        assertEquals(true, Game.call(PlatformInterface.class, "isAppInstalled", "com.other"));
        assertEquals(true, Game.call(PlatformInterface.class, "openThirdApp", "com.other.game"));
        // The start goes through the application context, so it is recorded on the application's
        // shadow.
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        PackageInfo data = new PackageInfo();
        data.packageName = "com.other.data";
        shadowOf(context.getPackageManager()).installPackage(data);
        // "com.other.dat" matches only "com.other.data", which has no launcher activity, so
        // openThirdApp returns false and starts nothing.
        assertEquals(false, Game.call(PlatformInterface.class, "openThirdApp", "com.other.dat"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void androidUtilHelpersFollowTheirRules() throws Exception {
        // The manifest gives version name "1.0" and a wechat_app_id meta entry, while private_key
        // yields null.
        assertEquals("1.0", AndroidUtil.getVersionName(context));
        assertEquals("wx0000000000000000", AndroidUtil.getMetaValue(context, "wechat_app_id"));
        assertNull(AndroidUtil.getMetaValue(context, "private_key"));

        // This ANDROID_ID value yields "", and so does the short "12345"; the 16-hex-digit id
        // comes back unchanged.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("", AndroidUtil.getAndroidID(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "12345");
        assertEquals("", AndroidUtil.getAndroidID(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", AndroidUtil.getAndroidID(context));

        // Each operator check accepts the codes asserted true here and rejects 46001 and 46000
        // respectively.
        assertTrue(AndroidUtil.isChinaMobile("46007"));
        assertFalse(AndroidUtil.isChinaMobile("46001"));
        assertTrue(AndroidUtil.isChinaUnicom("46009"));
        assertTrue(AndroidUtil.isChinaTelecom("20404"));
        assertFalse(AndroidUtil.isChinaTelecom("46000"));

        // a real X.509 certificate: the one the WeChat SDK checks WeChat's signature against
        String certHex = (String) Game.getStatic(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        // The Signature is built from the hex-encoded certificate and installed as the app's only
        // signing signature.
        Signature signature = new Signature(certHex);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{signature};
        // The fingerprint is the MD5 hex of the raw certificate bytes, matching what getSignMd5Str
        // returns once Main is started.
        assertEquals(MD5Util.getMessageDigest(signature.toByteArray()), AndroidUtil.getCertificateFingerprint(context));
        Game.startMain();
        assertEquals(MD5Util.getMessageDigest(signature.toByteArray()), Game.call(PlatformInterface.class, "getSignMd5Str"));
    }
}
