/*
 * onCreate must run first, because it creates the YXGameApi every later method uses and registers
 * one callback. login either reports the existing session at once or starts the platform's login
 * UI. That UI's outcome comes back through the same callback. Success becomes onLogin with the
 * account id and token, failure becomes an onLogin with empty ones, and a platform logout becomes
 * onExtra.
 */
package com.branozo.onesdk.platform.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.platform.wechat.WechatListener;

import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;

/**
 * Platform login of this build: Netease, through the Yixin game API. Login results and
 * platform-side logouts reach the game through the LoginListener.
 */
public class LoginController {
    private static final String TAG = "LoginController";
    /** A logout made on the platform's side. */
    public static final int EXTRA_PLATFORM_LOGOUT = 3001;

    private final Activity _activity;
    private final LoginListener _listener;
    private YXGameApi _api;

    public LoginController(Activity activity, LoginListener listener) {
        _activity = activity;
        _listener = listener;
    }

    public void onCreate() {
        _api = YXGameApiFactory.init(_activity, new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int type, Void data) {
                // The callback data is Void, so on success the account id and token are read from
                // the API.
                if (type == YXGameApi.LOGIN_SUCCESS) {
                    reportLogin();
                } else if (type == YXGameApi.LOGIN_FAIL) {
                    // A failed login still carries the channel, with empty strings for id and
                    // token.
                    _listener.onLogin(false, PlatformEnum.Netease.getChannel(), "", "");
                } else if (type == YXGameApi.LOGOUT) {
                    _listener.onExtra(EXTRA_PLATFORM_LOGOUT);
                } else {
                    Log.i(TAG, "yixin status:" + type);
                }
            }
        });
    }

    private void reportLogin() {
        _listener.onLogin(true, PlatformEnum.Netease.getChannel(), _api.getAccountId(), _api.getToken());
    }

    public void login(String parameter) {
        // An existing session gives the same onLogin as a new login, without any UI; the parameter
        // is not used.
        if (_api.isLogin()) {
            reportLogin();
        } else {
            _api.login(_activity);
        }
    }

    public void logout() {
        _api.logout();
    }

    /**
     * This platform's exit dialog is the pay SDK's, which Main asks first.
     */
    public boolean exitGame() {
        return false;
    }

    /**
     * Sharing goes through WechatApi in this build.
     */
    public boolean canShare() {
        return false;
    }

    /**
     * Both share methods always return false and never call the listener.
     */
    public boolean shareImageFile(int scene, String fileRelativePath, WechatListener listener) {
        return false;
    }

    public boolean shareLinkContent(int scene, String title, String description, String thumbIconRelativePath,
            String url, WechatListener listener) {
        return false;
    }

    /**
     * The lifecycle hooks have no work to do for this platform.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }
}
