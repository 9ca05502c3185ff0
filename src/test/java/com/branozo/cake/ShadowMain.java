/*
 * Shadow of Main that records the purchase-init, purchase-result and permission callbacks in
 * NativeCalls in place of native code, where the tests read them back.
 */
package com.branozo.cake;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Extends ShadowMainWithAd, and through it ShadowLoginActivity, so those shadows' recorders are
 * part of this shadow's hierarchy too.
 */
@Implements(Main.class)
public class ShadowMain extends ShadowMainWithAd {
    @Implementation
    protected static void onInitComplete(int channel, int result) {
        NativeCalls.record("onInitComplete", channel, result);
    }

    @Implementation
    protected static void onPurchaseComplete(int channel, int result, String item, String orderId, String error, String extra) {
        NativeCalls.record("onPurchaseComplete", channel, result, item, orderId, error, extra);
    }

    @Implementation
    protected static void nativeCheckPermissionCallback(boolean result, int requestCode) {
        NativeCalls.record("nativeCheckPermissionCallback", result, requestCode);
    }
}
