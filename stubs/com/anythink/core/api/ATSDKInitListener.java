// Stand-in for the AnyThink ad SDK: the init callback.
package com.anythink.core.api;

public interface ATSDKInitListener {
    void onSuccess();

    void onFail(String errorMessage);
}
