/*
 * Static entry point for WeChat features that chooses between the WeChat SDK path and fallbacks.
 * regToWx stores the activity, listener and optional LoginController in static fields. It marks
 * the SDK usable only when the SDK class is present and an app id is found, and every other method
 * checks that flag. Sharing goes first to a LoginController that reports it can share, then to
 * WechatApi when registered, and otherwise shows a toast saying what is missing. onAuthResponse
 * and onShareCallback pass results to the stored listener.
 */
package com.branozo.onesdk.platform.wechat;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branozo.onesdk.R;
import com.branozo.onesdk.platform.login.LoginController;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.Utils;

/**
 * 基本接口
 */
public class WechatUtil {
    /**
     * Set by regToWx and used for toasts and the unregistered fallbacks; it stays null until a
     * regToWx call.
     */
    private static Activity activity;
    private static WechatListener listener;
    private static LoginController loginController;
    /**
     * Becomes true only after WechatApi.register has been called; no code here sets it back to
     * false.
     */
    private static boolean registered = false;

    /**
     * 打开微信,未注册则运行原生微信
     */
    public static void gotoWeixin() {
        // When unregistered and no activity is stored, the call does nothing.
        if (registered) {
            WechatApi.getInstance().openWXApp();
        } else if (null != activity) {
            AndroidUtil.openApp(activity, "com.tencent.mm");
        }
    }

    /**
     * 判断是否有安装微信,注册微信时用此方法获得反馈（不用isAppInstalled(Activity activity,String packageName)）,未注册则用原生方法检验
     * @see AndroidUtil#isAppInstalled(Activity, String);
     */
    public static boolean isWxAppInstalled() {
        if (registered) {
            return WechatApi.getInstance().isWXAppInstalled();
        }
        // Before any regToWx call, activity is still null when it is passed to the package check.
        return AndroidUtil.isAppInstalled(activity, "com.tencent.mm");
    }

    /**
     * 发起微信授权登录
     * @param scope
     * @param state
     * @return 请求发送结果
     */
    public static boolean sendAuthRequest(String scope, String state) {
        // Unlike sharing, auth has no LoginController route and no error toast; it simply returns
        // false when unregistered.
        if (registered) {
            return WechatApi.getInstance().sendAuthRequest(scope, state);
        }
        return false;
    }

    /**
     * 分享图片
     * @param scene
     * @param fileRelativePath
     * @return 请求发送结果
     */
    public static boolean sendImageFile(int scene, String fileRelativePath) {
        // A controller that can share takes over completely and receives the stored listener, even
        // when the WeChat SDK is registered.
        if (null != loginController && loginController.canShare()) {
            return loginController.shareImageFile(scene, fileRelativePath, listener);
        }
        if (registered) {
            return WechatApi.getInstance().shareImage(scene, fileRelativePath);
        } else {
            showInitError();
        }
        return false;
    }

    /**
     * 分享连接
     * @param scene
     * @param title
     * @param description
     * @param thumbIconRelativePath
     * @param url
     * @return 请求发送结果
     */
    public static boolean sendLinkContent(int scene, String title, String description, String thumbIconRelativePath,
            String url) {
        if (null != loginController && loginController.canShare()) {
            return loginController.shareLinkContent(scene, title, description, thumbIconRelativePath, url, listener);
        }
        if (registered) {
            return WechatApi.getInstance().shareWebpage(scene, title, description, thumbIconRelativePath, url);
        } else {
            showInitError();
        }
        return false;
    }

    /**
     * Reports a failed registration in the same order that regToWx checks it: a missing SDK class
     * first, then missing app id meta-data, and otherwise a general not-initialised message. Any
     * exception, such as one from a null activity before registration, is caught and printed so
     * the share call still returns false.
     */
    private static void showInitError() {
        try {
            if (!Utils.hasClass("com.tencent.mm.opensdk.openapi.IWXAPI")) {
                Toast.makeText(activity, activity.getString(R.string.onesdk_wechat_unloaded) , Toast.LENGTH_SHORT).show();
                return;
            }

            String wechatAppId = AndroidUtil.getMetaValue(activity, "wechat_app_id");
            if (TextUtils.isEmpty(wechatAppId)) {
                Toast.makeText(activity, activity.getString(R.string.onesdk_wechat_app_id_unconfigured) , Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(activity, activity.getString(R.string.onesdk_wechat_uninited) , Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册微信登陆
     * @param activity
     * @param listener
     */
    public static void regToWx(Activity activity, WechatListener listener) {
        // Same as the three-argument form with no LoginController, so sharing always goes through
        // WechatApi.
        regToWx(activity, listener, null);
    }

    /**
     * 注册微信登陆
     * @param activity
     * @param listener
     * @param loginController
     */
    public static void regToWx(Activity activity, WechatListener listener, LoginController loginController) {
        WechatUtil.activity = activity;
        WechatUtil.listener = listener;
        WechatUtil.loginController = loginController;
        String wechatAppId = AndroidUtil.getMetaValue(activity, "wechat_app_id");
        // Needs both the SDK class and a non-empty app id; otherwise registration is skipped
        // silently, whereas the four-argument form logs an error.
        if (Utils.hasClass("com.tencent.mm.opensdk.openapi.IWXAPI") && !TextUtils.isEmpty(wechatAppId)) {
            WechatApi.getInstance().register(activity, wechatAppId, listener);
            WechatUtil.registered = true;
        }
    }

    /**
     * 注册微信登陆
     * @param activity
     * @param listener
     * @param loginController
     * @param wechatAppId
     */
    public static void regToWx(Activity activity, WechatListener listener, LoginController loginController, String wechatAppId) {
        WechatUtil.activity = activity;
        WechatUtil.listener = listener;
        WechatUtil.loginController = loginController;
        // A null or empty id passed in falls back to the manifest meta-data value.
        if (TextUtils.isEmpty(wechatAppId)) {
            wechatAppId = AndroidUtil.getMetaValue(activity, "wechat_app_id");
        }
        if (Utils.hasClass("com.tencent.mm.opensdk.openapi.IWXAPI") && !TextUtils.isEmpty(wechatAppId)) {
            WechatApi.getInstance().register(activity, wechatAppId, listener);
            WechatUtil.registered = true;
        } else {
            Log.e("WechatUtil", "init wechat fail, wechatAppId is empty!");
        }
    }

    /**
     * Forwards to the listener stored by regToWx; nothing happens if none was stored.
     */
    public static void onAuthResponse(int error, String code, String state, String lang, String country) {
        if (null != listener) {
            listener.onAuthCallback(error, code, state, lang, country);
        }
    }

    public static void onShareCallback(int retCode, Object response) {
        if (null != listener) {
            listener.onShareCallback(retCode, response);
        }
    }

}
