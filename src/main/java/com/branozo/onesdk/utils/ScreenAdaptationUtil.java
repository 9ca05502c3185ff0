/*
 * Each check asks one vendor hook: a hidden class found by reflection, a system feature flag, a
 * framework bool resource or a system property. Any failure in these checks turns into false.
 * getSafeInset instead reads the standard DisplayCutout from WindowInsets.
 */
package com.branozo.onesdk.utils;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * Notch checks through each vendor's public API; false where the vendor's API is absent.
 */
public class ScreenAdaptationUtil {

    public static boolean isHuaweiSupport() {
        try {
            Class<?> cls = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            Method method = cls.getMethod("hasNotchInScreen");
            // A missing class or method, a non-Boolean result or a null result all end in the
            // catch and give false.
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOppoSupport(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isVivoSupport() {
        try {
            Class<?> cls = Class.forName("android.util.FtFeature");
            Method method = cls.getMethod("isFeatureSupport", int.class);
            return (Boolean) method.invoke(null, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLenovoSupport(Context context) {
        // getIdentifier returns 0 for an absent resource, so the id check keeps getBoolean from
        // throwing Resources.NotFoundException.
        int id = context.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    public static boolean hasNotchXiaoMi(Context context) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("getInt", String.class, int.class);
            // The default 0 comes back when the property is unset, so only a stored value of 1
            // means a notch.
            return (Integer) method.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The display cutout's safe inset on "top", "bottom", "left" or "right"; 0 without a cutout.
     */
    public static int getSafeInset(WindowInsets insets, String side) {
        // DisplayCutout exists only from API 28, hence the version check.
        if (insets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // Names are case-sensitive, so "Top" returns 0, and a null side throws
        // NullPointerException from the string switch.
        switch (side) {
            case "top":
                return cutout.getSafeInsetTop();
            case "bottom":
                return cutout.getSafeInsetBottom();
            case "left":
                return cutout.getSafeInsetLeft();
            case "right":
                return cutout.getSafeInsetRight();
            default:
                return 0;
        }
    }
}
