// Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib), which cannot be had here.
// String and integer keys are kept in the app's SharedPreferences; the writable path is the app's
// files dir.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    /**
     * The file is named cocos2dx_prefs, unlike cocos2d-x's Cocos2dxPrefsFile, so values stored by
     * the real engine are not found.
     */
    private static final String PREFS_NAME = "cocos2dx_prefs";
    private static Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static String getCocos2dxWritablePath() {
        return sContext.getFilesDir().getAbsolutePath();
    }
}
