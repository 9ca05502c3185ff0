/*
 * Hosts a LoginController inside a Cocos2dx activity, forwarding each lifecycle callback to it and
 * passing its login, user info and friend results to native methods. The static signin, signout
 * and exitGame act on the activity stored in _activity, so they depend on onCreate having run.
 * Signin and signout post their work to _handler, while exitGame runs on the caller's thread. A
 * platform logout extra is sent on to PlatformInterface as an onPlatformLogout action.
 */
package com.branozo.cake;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.branozo.cake.utils.AndroidBug5497Workaround;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.platform.login.LoginController;
import com.branozo.onesdk.platform.login.LoginListener;
import com.branozo.onesdk.utils.AndroidUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LoginActivity extends Cocos2dxActivity {
    private LoginController _loginController;
    /**
     * Replaced on every onCreate, so the static entry points act on the most recently created
     * activity; cleared when that activity is destroyed.
     */
    private static LoginActivity _activity;
    /**
     * Created in onCreate with the current thread's Looper, so posted Runnables run on the thread
     * that created the activity; Main also posts through it, and it is not cleared on destroy.
     */
    public static Handler _handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        LoginActivity._activity = this;
        ELvaChatServiceSdk.setHostActivity(this);
        LoginActivity._handler = new Handler();

        // Each result is forwarded as received; onUpdate, onAntiAddiction and onShareResult are
        // ignored.
        _loginController = new LoginController(this, new LoginListener() {
            @Override
            public void onLogin(boolean result, int code, String message, String content) {
                nativeLoginComplete(result, code, message, content);
            }

            @Override
            public void onExtra(int code) {
                //code: 3001 子渠道登出操作
                if (code == LoginController.EXTRA_PLATFORM_LOGOUT) {
                    PlatformInterface.nativeCallAction("onPlatformLogout", "");
                }
            }

            @Override
            public void onUpdate(boolean result, int code, String content) {
            }

            @Override
            public void onGetUserInfo(String userInfo) {
                nativeGetUserInfo(userInfo);
            }

            @Override
            public void onAntiAddiction(String content) {

            }

            @Override
            public void onGetFirends(String friendsStr) {
                nativeGetFriends(friendsStr);
            }

            @Override
            public void onShareResult(String content) {

            }
        });
        _loginController.onCreate();
    }

    /**
     * With no live activity, native code hears a failed login on the Null channel at once;
     * otherwise the login runs later on _handler's thread, and the Runnable reads _activity when
     * it runs, not when it is posted.
     */
    private static void signin(String parameter) {
        if (_activity == null) {
            nativeLoginComplete(false, PlatformEnum.Null.getChannel(), "", "");
            return;
        }
        LoginActivity._handler.post(new Runnable() {
            @Override
            public void run() {
                LoginActivity._activity._loginController.login(parameter);
            }
        });
    }

    /**
     * A missing activity is reported through nativeLoginComplete as a failed login, the same as in
     * signin.
     */
    private static void signout() {
        if (_activity == null) {
            nativeLoginComplete(false, PlatformEnum.Null.getChannel(), "", "");
            return;
        }
        LoginActivity._handler.post(new Runnable() {
            @Override
            public void run() {
                LoginActivity._activity._loginController.logout();
            }
        });
    }

    /**
     * Synchronous, unlike signin and signout; false when no activity exists, otherwise whatever
     * the controller returns.
     */
    protected static boolean exitGame() {
        if (_activity == null) {
            return false;
        }
        return _activity._loginController.exitGame();
    }

    @Override
    protected  void onStart() {
        super.onStart();
        _loginController.onStart();
    }

    @Override
    protected  void onStop() {
        super.onStop();
        _loginController.onStop();
    }

    @Override
    protected  void onRestart() {
        super.onRestart();
        _loginController.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _loginController.onResume();
        AndroidUtil.setClipboardValueOnResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _loginController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        _loginController.onNewIntent(newIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _loginController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from the controller are swallowed so the static reference below is still cleared.
        try {
            _loginController.onDestroy();
        } catch (Exception e) {
        }
        // Only this instance's own reference is cleared, so a newer activity created before this
        // one is destroyed stays reachable.
        if (_activity == this) {
            _activity = null;
        }
    }

    static native void nativeLoginComplete(boolean result, int channel, final String account, final String token);
    static native void nativeGetUserInfo(String jsonString);
    static native void nativeGetFriends(String jsonString);
}
