/*
 * Drives one-key phone-number login through the Shanyan SDK for native code. init starts SDK
 * initialisation with retries on the main handler, and a successful init pre-fetches phone info.
 * openLoginAuth applies the landscape UI config and opens the authorisation page, fetching phone
 * info first if it is not ready. Results reach native code only through nativeLogin; failures from
 * opening the page and from fetching phone info carry code offsets so native code can tell them
 * apart from login failures.
 */
package com.branozo.cake;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanyanManager {
    static String TAG = "ShanyanManager";
    /**
     * Delay step in milliseconds; each delayed attempt waits the current retry count times this
     * value.
     */
    static int INIT_INTERVAL = 5 * 1000;

    /**
     * Lazily created singleton shared by the static init and openLoginAuth entry points.
     */
    private static ShanyanManager _instance;
    private OneKeyLoginManager _loginManager;
    private OpenLoginAuthListener _loginAuthListener = new OpenLoginAuthListener() {
        @Override
        public void getOpenLoginAuthStatus(int code, String result) {
            Log.i("TAG", "getOpenLoginAuthStatus:" + code);
            // 1000 means the page opened; any other status is reported as a failure offset by
            // 20000000, so 1001 arrives as 20001001.
            if (code == 1000) {
                Log.i(TAG, "授权页成功拉起");
            } else {
                LoginFail(code + 20000000, result);
            }
        }
    };

    private OneKeyLoginListener _loginListener = new OneKeyLoginListener() {
        @Override
        public void getOneKeyLoginStatus(int code, String result) {
            Log.i("TAG", "getOneKeyLoginStatus:" + code);
            // Even with code 1000, a login counts only if the result JSON holds a non-empty token;
            // otherwise the failure keeps code 1000 and carries the raw result and any parse
            // error.
            if (code == 1000) {
                String token = null;
                String error = null;
                try {
                    JSONObject json = new JSONObject(result);
                    token = json.optString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                if (!TextUtils.isEmpty(token)) {
                    LoginSuccess(token);
                } else {
                    LoginFail(code, String.format("result: %s, err: %s", result, error));
                }
            } else {
                // Other codes are reported unchanged, with the JSON message field, or an empty
                // string if the result is not JSON.
                String message = "";
                try {
                    JSONObject json = new JSONObject(result);
                    message = json.optString("message");
                } catch (JSONException e) {
                    message = "";
                }
                LoginFail(code, message);
            }
        }
    };

    private Handler _handler;
    private ShanyanManager() {
        _loginManager = OneKeyLoginManager.getInstance();
        // Taken from Main once, at construction; if it is null then, _init makes only a single
        // direct attempt.
        _handler = Main._handler;
    }

    static ShanyanManager getInstance() {
        if (_instance == null) {
            _instance = new ShanyanManager();
        }
        return _instance;
    }

    /**
     * Counts failed delayed attempts and is never reset, so once it reaches 3, every later init
     * call goes straight to the direct attempt.
     */
    private int times = 0;
    // Retries init with a growing delay up to three times, then makes one last direct attempt
    private void _init(final String appID) {
        if (_handler == null || times >= 3) {
            OneKeyLoginManager.getInstance().init(Main.getContext().getApplicationContext(), appID, new InitListener() {
                @Override
                public void getInitStatus(int code, String result) {
                    // Code 1022 marks success here and in the phone-info callbacks.
                    if (code == 1022) {
                        Log.i(TAG, "init success.");
                        _preGetPhone();
                    } else {
                        Log.e(TAG, String.format("Init error! code: %d, result: %s", code, result));
                    }
                }
            });
        } else {
            // Delays grow with the count: 0, 5000 and 10000 ms for the three handler-posted
            // attempts.
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OneKeyLoginManager.getInstance().init(Main.getContext().getApplicationContext(), appID, new InitListener() {
                        @Override
                        public void getInitStatus(int code, String result) {
                            if (code == 1022) {
                                Log.i(TAG, "init success.");
                                _preGetPhone();
                            } else {
                                Log.e(TAG, String.format("Init error! code: %d, result: %s", code, result));
                                times++;
                                _init(appID);
                            }
                        }
                    });
                }
            }, times * INIT_INTERVAL);
        }
    }



    /**
     * Makes one immediate attempt and, on failure, hands over to _init's retry schedule; unlike
     * _init, it does not pre-fetch phone info on success.
     */
    private void _startinit(final  String appID, boolean encode) {
        OneKeyLoginManager.getInstance().init(Main.getContext().getApplicationContext(), appID, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                if (code == 1022) {
                    Log.i(TAG, "init success.");
                } else {
                    Log.e(TAG, String.format("Init error! code: %d, result: %s", code, result));
                    _init(appID);
                }
            }
        });
    }


    /**
     * Pre-fetches phone info so a later login can open the page at once; the outcome is only
     * logged.
     */
    private void _preGetPhone() {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                if (code == 1022) {
                    Log.i(TAG, "getPhoneInfo success");
                } else {
                    Log.e(TAG, String.format("getPhoneInfo error: code=%d, result=%s", code, result));
                }
            }
        });

    }


    private void _openLoginAuth() {
        _loginManager.setAuthThemeConfig(ShanyanConfig.getCJSLandscapeUiConfig(Main.getContext().getApplicationContext()));
        // If the pre-fetch has already succeeded, the page opens directly; otherwise phone info is
        // fetched first, and a failure is reported offset by 30000000.
        if (_loginManager.getPreIntStatus()) {
            _loginManager.openLoginAuth(true, _loginAuthListener, _loginListener);
        } else {
            _loginManager.getPhoneInfo(new GetPhoneInfoListener() {
                @Override
                public void getPhoneInfoStatus(int code, String result) {
                    if (code == 1022) {
                        _loginManager.openLoginAuth(true, _loginAuthListener, _loginListener);
                    } else {
                        LoginFail(code + 30000000, result);
                    }
                }
            });
        }
    }


    public static void init(final String appID) {
        ShanyanManager.getInstance()._init(appID);
    }

    public static void openLoginAuth() {
        ShanyanManager.getInstance()._openLoginAuth();
    }

    /**
     * LoginSuccess always sends code 0, while failures carry the offset or raw SDK code chosen by
     * the caller.
     */
    static void LoginFail(int returnCode, String errMsg) {
        nativeLogin(false, errMsg, returnCode);
    }

    static void LoginSuccess(String loginToken) {
        nativeLogin(true, loginToken,  0);
    }


    static native void nativeLogin(boolean success, String msg,  int returnCode);
}
