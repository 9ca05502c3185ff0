/*
 * Wraps the AnyThink rewarded-video SDK as a process-wide singleton that works with one activity.
 * initAd stores the activity and listener, then posts SDK initialisation to the handler; isReady,
 * loadAd and showAd act only after a successful init. Ads are created per placement ID on first
 * use, cached in a static map and share one listener. That listener turns SDK events into load and
 * show results for the stored AdvertisementListener. Loading and showing run on the handler's
 * thread, and a watch-complete flag carried across playback callbacks decides whether a closed ad
 * counts as shown.
 */
package com.branozo.cake;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATSDKInitListener;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class MfpAdController {

    static  String          TAG = "MfpAdController";
    private AdvertisementListener _advertisementListener;
    private static MfpAdController mfpAdController;
    /**
     * Keyed by placement ID; because it is static, cached ads are shared by any controller
     * instance.
     */
    private static Map<String, ATRewardVideoAd> _rewardVideoAd = new HashMap<>();
    /**
     * Platform label passed with every listener result.
     */
    private String                adPlatform           = "mfpad";
    /**
     * Set only by a successful SDK init and never cleared; until then load and show do nothing and
     * isReady returns false.
     */
    private static boolean        _adInited            = false;
    /**
     * True once playback has ended or a reward was granted; reset when playback starts, when a
     * show begins and after close.
     */
    private boolean                 _bWatchComplete      = false;
    private Activity                _activity;

    public static MfpAdController getInstance(){
        if (mfpAdController == null){
            mfpAdController = new MfpAdController();
        }
        return mfpAdController;
    }

    /**
     * One listener instance is attached to every cached ad, so results from all placements report
     * through the same AdvertisementListener.
     */
    private ATRewardVideoListener rewardVideoAdListener = new ATRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            //视频加载完成回调
            Log.i(TAG, "onRewardedVideoAdLoaded");
            _advertisementListener.onLoadResult(true, adPlatform, "");
        }
        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            // 视频加载失败
            Log.i(TAG, "onRewardedVideoAdFailed:");
            _advertisementListener.onLoadResult(false, adPlatform, adError == null ? "加载广告失败" :  adError.getDesc());
        }
        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
            //视频播放开始
            Log.i(TAG, "onRewardedVideoAdPlayStart");
            _bWatchComplete = false;
        }
        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
            //视频播放结束
            Log.i(TAG, "onRewardedVideoAdPlayEnd");
            _bWatchComplete = true;


        }
        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
            //视频播放失败
            _advertisementListener.onShowResult(false, adPlatform, adError == null ? "播放失败" :  adError.getDesc());
        }
        @Override
        public void onRewardedVideoAdClosed(ATAdInfo entity) {
            //视频播放关闭，按是否看完上报展示结果
            Log.i(TAG, "onRewardedVideoAdClosed");
            // Example: play start clears the flag and onReward sets it, so closing then reports
            // success; closing before the end or the reward reports failure with an empty message.
            _advertisementListener.onShowResult(_bWatchComplete, adPlatform, "");
            _bWatchComplete = false;
        }
        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
            //视频播放点击回调
            Log.i(TAG, "onRewardedVideoAdPlayClicked");
        }

        @Override
        public void onReward(ATAdInfo entity) {
            //发放奖励回调
            Log.i(TAG, "onReward");
            _bWatchComplete = true;
        }
    };

    /**
     * new Handler() binds to the looper of the thread that constructs the controller, so posted
     * SDK calls run on that thread.
     */
    private Handler                 _handler = new Handler();

    public void initAd(Activity activity, String adAppId, String adAppKey, AdvertisementListener adListener){
        // Both fields are set before init is posted, and every later ad creation, show and
        // callback uses them.
        _activity              = activity;
        _advertisementListener = adListener;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                ATSDK.init(_activity, adAppId, adAppKey, new ATSDKInitListener() {
                    @Override
                    public void onSuccess() {
                        _adInited = true;
                        _advertisementListener.onInitResult(true, adPlatform);
                    }
                    @Override
                    public void onFail(String errorMessage) {
                        Log.d(TAG, "init failed:" + errorMessage);
                        _advertisementListener.onInitResult(false, adPlatform);
                    }
                });
            }
        });
    }

    public boolean isReady(String placementID){
        if(_adInited){
            ATRewardVideoAd adItem = getAdByPlacementId(placementID);
            // A not-ready result also triggers a load, so polling isReady keeps an ad loading.
            if(adItem.isAdReady()){
                return true;
            }else{
                loadAd(placementID);
            }
        }
        return false;
    }

    public void loadAd(String placementID){
        if(!_adInited) return;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoAd adItem = getAdByPlacementId(placementID);
                // An ad that is already ready is not loaded again.
                if(!adItem.isAdReady()){
                    adItem.load();
                }
            }
        });

    }

    public void showAd(String placementID){
        if(!_adInited) return;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before showing so a flag left from an earlier playback cannot mark this
                // one complete.
                _bWatchComplete = false;
                ATRewardVideoAd adItem = getAdByPlacementId(placementID);
                if(adItem.isAdReady()){
                    adItem.show(_activity);

                }else{
                    // An unloaded ad is reported at once as a failed show, and a load is started
                    // for the next attempt.
                    _advertisementListener.onShowResult(false, adPlatform, "广告未加载");
                    adItem.load();
                }
            }
        });
    }


    private ATRewardVideoAd getAdByPlacementId(String placementID){
        ATRewardVideoAd adItem = _rewardVideoAd.get(placementID);
        if(adItem == null){
            // Created with the activity stored by initAd; the first lookup for a placement creates
            // and caches the ad, and later lookups reuse it.
            adItem = new ATRewardVideoAd(_activity, placementID);
            adItem.setAdListener(rewardVideoAdListener);
            _rewardVideoAd.put(placementID, adItem);
        }
        return adItem;
    }

}
