/*
 * The single callback through which PermissionHelper reports one code and its message per request.
 */
package com.branozo.onesdk.platform.permission;

/**
 * Codes: 100 all granted, 301 denied but may be asked again, 200 denied for good.
 */
public interface RequestPermissionListener {
    void requestComplete(int requestCode, String message);
}
