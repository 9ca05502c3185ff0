/*
 * Wraps the platform Base64 codec with NO_WRAP, so encoded output never carries line breaks.
 */
package com.branozo.onesdk.utils;

import android.util.Base64;

public class Base64Util {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
