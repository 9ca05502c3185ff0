/*
 * Shadow of MainWithAd that records the ad load and show callbacks, each a success flag and a
 * message, in NativeCalls; ShadowMain builds on it.
 */
package com.branozo.cake;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MainWithAd.class)
public class ShadowMainWithAd extends ShadowLoginActivity {
    @Implementation
    protected static void nativeLoadCallback(boolean success, String msg) {
        NativeCalls.record("nativeLoadCallback", success, msg);
    }

    @Implementation
    protected static void nativeShowCallback(boolean success, String msg) {
        NativeCalls.record("nativeShowCallback", success, msg);
    }
}
