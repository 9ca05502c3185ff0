/*
 * Callbacks for auth and share results, each starting with a return code.
 */
package com.branozo.onesdk.platform.wechat;

public interface WechatListener {
    void onAuthCallback(int retCode, String code, String state, String lang, String country);

    void onShareCallback(int retCode, Object data);
}
