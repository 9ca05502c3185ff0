// Stand-in for the AnyThink ad SDK (an ad service that cannot be had here): init succeeds when both
// the app id and the app key are given, and fails otherwise.
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;

public class ATSDK {
    public static void init(Context context, String appId, String appKey, ATSDKInitListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            listener.onFail("appId or appKey is empty");
        } else {
            listener.onSuccess();
        }
    }
}
