/*
 * Reads and writes one boolean, the first-launch flag, in a private preferences file; each
 * getInstance call wraps the same file anew.
 */
package com.branozo.cake.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The splash's stored flags.
 */
public class SharedPreferencesUtil {
    private static final String PREFS_NAME = "cake_splash";
    private static final String KEY_FIRST = "first_flag";

    private final SharedPreferences _prefs;

    private SharedPreferencesUtil(Context context) {
        // The application context is taken so no Activity is held.
        _prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    /**
     * True until the user has agreed to the agreement.
     */
    public boolean getFirstFlag() {
        return _prefs.getBoolean(KEY_FIRST, true);
    }

    public void putFirstFlag(boolean first) {
        // apply writes to disk later, but a read on this file right after already sees the new
        // value.
        _prefs.edit().putBoolean(KEY_FIRST, first).apply();
    }
}
