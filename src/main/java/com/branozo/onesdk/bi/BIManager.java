/*
 * A lazily created singleton whose init must come before any other call, since every method uses
 * the application context it stores. init also starts MiitHelper's identifier lookup. The record
 * methods only pick an event name and pass it to record. record stamps the line and appends it
 * while holding the instance lock, so lines from two threads never interleave.
 */
package com.branozo.onesdk.bi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.branozo.onesdk.third.msa.MiitHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BI records. No BI server is configured, so each record is one JSON line appended to
 * LOG_FILE in the app's files dir: the event, the time, the stored game uid and mfid, and the
 * given fields under "data". Keys are kept across launches in SharedPreferences.
 */
public class BIManager {
    private static final String TAG = "BIManager";
    public static final String LOG_FILE = "onesdk_bi.log";
    private static final String PREFS_NAME = "onesdk_bi";
    /**
     * record reads these keys, so the uid and mfid must be stored through setStringForKey under
     * these exact strings.
     */
    private static final String KEY_GAME_UID = "onesdk.game.uid";
    private static final String KEY_MFID = "onesdk.register.service.mfid";

    private static BIManager instance;
    private Context _context;

    public static BIManager getInstance() {
        if (instance == null) {
            instance = new BIManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context means the singleton holds no Activity.
        _context = context.getApplicationContext();
        MiitHelper.start(_context);
    }

    /**
     * Looked up on each call; the framework caches the instance per file name.
     */
    private SharedPreferences prefs() {
        return _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void recordLog(JSONObject values) {
        record("log", values);
    }

    public void recordSessionLog(JSONObject values, boolean start) {
        record(start ? "session_start" : "session_end", values);
    }

    public void recordUserIdInstallLog(String uid) {
        JSONObject values = new JSONObject();
        try {
            values.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        record("user_id_install", values);
    }

    public void recordPurchaseLog(JSONObject values) {
        record("purchase", values);
    }

    private synchronized void record(String event, JSONObject values) {
        try {
            JSONObject line = new JSONObject();
            line.put("event", event);
            line.put("time", System.currentTimeMillis());
            // An unset uid or mfid is written as an empty string, so both keys appear on every
            // line.
            line.put("uid", getStringForKey(KEY_GAME_UID, ""));
            line.put("mfid", getStringForKey(KEY_MFID, ""));
            JSONObject data = new JSONObject();
            // The caller's fields are copied into a new object, so the caller's JSONObject is left
            // unchanged.
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, values.get(key));
            }
            line.put("data", data);
            // The file is opened for append, and the writer is closed after each line so the line
            // is written before record returns.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(_context.getFilesDir(), LOG_FILE), true), StandardCharsets.UTF_8)) {
                writer.write(line.toString());
                writer.write('\n');
            }
        } catch (JSONException | IOException e) {
            // A failed record is only logged; callers get no error.
            Log.e(TAG, "record " + event + " failed", e);
        }
    }
}
