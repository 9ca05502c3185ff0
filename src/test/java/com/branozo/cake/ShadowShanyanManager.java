/*
 * Shadow of ShanyanManager that records each nativeLogin result, with its flag, message and return
 * code, in NativeCalls for ShanyanTest.
 */
package com.branozo.cake;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ShanyanManager.class)
public class ShadowShanyanManager {
    @Implementation
    protected static void nativeLogin(boolean success, String msg, int returnCode) {
        NativeCalls.record("nativeLogin", success, msg, returnCode);
    }
}
