/*
 * Builds the ShanYanUIConfig for the one-key login page with one setting: the page follows the
 * sensor between both landscape orientations.
 */
package com.branozo.cake;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * The one-key login auth page's UI config.
 */
public class ShanyanConfig {
    public static ShanYanUIConfig getCJSLandscapeUiConfig(Context context) {
        return new ShanYanUIConfig.Builder()
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                .build();
    }
}
