// Stand-in for the AnyThink ad SDK (an ad service that cannot be had here): one rewarded video per
// placement. load() makes the placement's ad ready (an empty placement id fails); show() plays it
// through to the reward and the close, and uses it up.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready = false;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (TextUtils.isEmpty(placementId)) {
            listener.onRewardedVideoAdFailed(new AdError("placement id is empty"));
            return;
        }
        ready = true;
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo();
        if (!ready) {
            listener.onRewardedVideoAdPlayFailed(new AdError("ad is not ready"), info);
            return;
        }
        ready = false;
        // Load, start, end, reward and close all fire at once on the calling thread, unlike
        // AnyThink, where they follow the user watching and closing the ad.
        listener.onRewardedVideoAdPlayStart(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onReward(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
