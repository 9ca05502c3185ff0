package com.branozo.cake;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformInterface.class)
public class ShadowPlatformInterface {
    @Implementation
    protected static void nativeWechatAuthCallback(int value, String str1, String str2, String str3, String str4) {
        NativeCalls.record("nativeWechatAuthCallback", value, str1, str2, str3, str4);
    }

    @Implementation
    protected static void nativeWechatShareCallback(int state, Object object) {
        NativeCalls.record("nativeWechatShareCallback", state, object);
    }

    @Implementation
    protected static void nativeCallAction(String sourceName, String actionName) {
        NativeCalls.record("nativeCallAction", sourceName, actionName);
    }

    @Implementation
    protected static void nativeWechatAuthFinished(int code, String extendedString) {
        NativeCalls.record("nativeWechatAuthFinished", code, extendedString);
    }

    @Implementation
    protected static void nativeWechatQrcodeScanned() {
        NativeCalls.record("nativeWechatQrcodeScanned");
    }

    @Implementation
    protected static void nativeWechatGetQrcode(int code, String location) {
        NativeCalls.record("nativeWechatGetQrcode", code, location);
    }
}
