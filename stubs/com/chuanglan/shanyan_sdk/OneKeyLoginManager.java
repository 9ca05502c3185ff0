// Stand-in for the Shanyan one-key login SDK (a sign-in service that cannot be had here).
// init answers 1022 when an app id is given; phone info is fetched (1022) once initialised; the
// auth page opens (1000) once phone info is there, and the user's one-key login answers 1000 with
// a token made for this login.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginManager {
    public static final int INIT_SUCCESS = 1022;
    public static final int PHONE_INFO_SUCCESS = 1022;
    public static final int FAIL = 1023;
    public static final int AUTH_SUCCESS = 1000;

    private static OneKeyLoginManager instance;

    private String appId;
    private boolean phoneInfoFetched = false;
    private ShanYanUIConfig uiConfig;

    public static OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    public void init(Context context, String appId, InitListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.getInitStatus(FAIL, message("appId is empty"));
            return;
        }
        this.appId = appId;
        listener.getInitStatus(INIT_SUCCESS, message("init success"));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (appId == null) {
            listener.getPhoneInfoStatus(FAIL, message("not initialised"));
            return;
        }
        phoneInfoFetched = true;
        listener.getPhoneInfoStatus(PHONE_INFO_SUCCESS, message("getPhoneInfo success"));
    }

    public boolean getPreIntStatus() {
        return phoneInfoFetched;
    }

    /**
     * The config is only kept and never applied, unlike Shanyan, which uses it to style its auth
     * page.
     */
    public void setAuthThemeConfig(ShanYanUIConfig config) {
        uiConfig = config;
    }

    public void openLoginAuth(boolean finishOnLogin, OpenLoginAuthListener authListener, OneKeyLoginListener loginListener) {
        if (!phoneInfoFetched) {
            authListener.getOpenLoginAuthStatus(FAIL, message("phone info not fetched"));
            return;
        }
        // Login answers at once with a random token and no user tap, unlike Shanyan, where the
        // user taps login on the auth page and the token comes back from the carrier.
        authListener.getOpenLoginAuthStatus(AUTH_SUCCESS, message("auth page opened"));
        phoneInfoFetched = false;
        try {
            JSONObject result = new JSONObject();
            result.put("token", UUID.randomUUID().toString().replace("-", ""));
            loginListener.getOneKeyLoginStatus(AUTH_SUCCESS, result.toString());
        } catch (JSONException e) {
            loginListener.getOneKeyLoginStatus(FAIL, message(e.getMessage()));
        }
    }

    private static String message(String text) {
        try {
            return new JSONObject().put("message", text).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
