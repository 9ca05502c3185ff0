/*
 * Callbacks from the login side to the game; LoginController calls onLogin, passing channel,
 * account id and token, and onExtra.
 */
package com.branozo.onesdk.platform.login;

public interface LoginListener {
    void onLogin(boolean result, int code, String message, String content);

    void onExtra(int code);

    void onUpdate(boolean result, int code, String content);

    void onGetUserInfo(String userInfo);

    void onAntiAddiction(String content);

    void onGetFirends(String friendsStr);

    void onShareResult(String content);
}
