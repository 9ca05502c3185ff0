/*
 * Shadow of PlatformInterface whose static native callbacks for WeChat auth, share, QR login and
 * generic actions only log their arguments in NativeCalls, in the order they arrive. WechatTest
 * and PurchaseTest read these entries by callback name.
 */
package com.branozo.cake;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformInterface.class)
public class ShadowPlatformInterface {
    @Implementation
    protected static void nativeWechatAuthCallback(int retCode, String code, String state, String lang, String country) {
        NativeCalls.record("nativeWechatAuthCallback", retCode, code, state, lang, country);
    }

    /**
     * object is stored as the same reference in the log entry, so a test reading it gets back that
     * reference.
     */
    @Implementation
    protected static void nativeWechatShareCallback(int state, Object object) {
        NativeCalls.record("nativeWechatShareCallback", state, object);
    }

    @Implementation
    protected static void nativeCallAction(String actionName, String content) {
        NativeCalls.record("nativeCallAction", actionName, content);
    }

    @Implementation
    protected static void nativeWechatAuthFinished(int code, String extendedString) {
        NativeCalls.record("nativeWechatAuthFinished", code, extendedString);
    }

    /**
     * Takes no arguments, so each entry holds only the name and of returns an empty array for each
     * call.
     */
    @Implementation
    protected static void nativeWechatQrcodeScanned() {
        NativeCalls.record("nativeWechatQrcodeScanned");
    }

    @Implementation
    protected static void nativeWechatGetQrcode(int code, String location) {
        NativeCalls.record("nativeWechatGetQrcode", code, location);
    }
}
