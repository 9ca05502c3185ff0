/*
 * Robolectric shadow of LoginActivity whose static native login, user-info and friends callbacks
 * only record their arguments in NativeCalls.
 */
package com.branozo.cake;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Extends ShadowActivity so the rest of the activity keeps Robolectric's usual activity behaviour.
 */
@Implements(LoginActivity.class)
public class ShadowLoginActivity extends ShadowActivity {
    @Implementation
    protected static void nativeLoginComplete(boolean result, int channel, String account, String token) {
        NativeCalls.record("nativeLoginComplete", result, channel, account, token);
    }

    @Implementation
    protected static void nativeGetUserInfo(String jsonString) {
        NativeCalls.record("nativeGetUserInfo", jsonString);
    }

    @Implementation
    protected static void nativeGetFriends(String jsonString) {
        NativeCalls.record("nativeGetFriends", jsonString);
    }
}
