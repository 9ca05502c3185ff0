/*
 * Static helpers that expose device, app and platform services, each built on the context returned
 * by Main.getContext. Most methods pass straight through to utility, analytics or identifier
 * helpers. A few compute their result here: the network code mapping, an MD5 hex string of the
 * signing certificate and the notch check. wechatQrAuth drives the WeChat QR-code login, saving
 * the QR image under the Cocos2d-x writable path and reporting each stage to native callbacks.
 */
package com.branozo.cake;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.branozo.onesdk.bi.BIManager;
import com.branozo.onesdk.third.msa.MiitHelper;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.ScreenAdaptationUtil;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterface {

    /**
     * Created on the first QR auth request and reused for every later one.
     */
    private static OAuthListener wechatAuthListner;


    public static String getIMEI() {
        return AndroidUtil.getIMEI(Main.getContext());
    }


    public static String getDeviceID() {
        return AndroidUtil.getAndroidID(Main.getContext());
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public static int getNetworkStatus() {
        // Remaps the helper's code: 0 becomes 2, 1 stays 1, and any other value, for example -1,
        // becomes 0.
        int networkTypeCode = AndroidUtil.getNetworkStatus(Main.getContext());
        if (networkTypeCode == 0) {
            return 2;
        } else if (networkTypeCode == 1) {
            return 1;
        }
        return 0;
    }

    public static String getMacInfo() {
        return AndroidUtil.getMacAddress(Main.getContext());
    }

    public static String getICCID() {
        return AndroidUtil.getICCID(Main.getContext());
    }

    public static String getPackagePath() {
        return Main.getContext().getPackageCodePath();
    }

    public static void openUrl(String url) {
        AndroidUtil.openUrl(Main.getContext(), url);
    }

    public static void setClipboardValue(String value) {
        // Clipboard access needs an Activity, so a null or non-Activity context makes this a
        // no-op.
        if (Main.getContext() != null && Main.getContext() instanceof Activity) {
            AndroidUtil.setClipboardValue((Activity) Main.getContext(), value);
        }
    }

    public static void biLog(String payload) {
        try {
            // A payload that is not valid JSON is logged and dropped without reaching the
            // analytics manager.
            JSONObject jsonObject = new JSONObject(payload);
            BIManager.getInstance().recordLog(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setUserID(int uid) {
        // The numeric ID is stored as a string under a fixed key and also sent in an install log
        // record.
        String str = String.valueOf(uid);
        BIManager.getInstance().setStringForKey("onesdk.game.uid", str);
        BIManager.getInstance().recordUserIdInstallLog(str);
    }

    public static void registerNotification(String params) {
        AndroidUtil.registerNotification(Main.getContext(), params);
    }

    public static void cancelNotification(int tag) {
        AndroidUtil.cancelNotification(Main.getContext(), tag);
    }

    public static String getOAID() {
        return MiitHelper.getOAID();
    }

    public static String getVAID() {
        return MiitHelper.getVAID();
    }

    public static String getAAID() {
        return MiitHelper.getAAID();
    }

    private static String getPackageName() {
        return Main.getContext().getPackageName();
    }

    private static String getSignMd5Str() {
        Context context = Main.getContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Only the first signing certificate is hashed.
            Signature sign = signs[0];
            return encryptionMD5(sign.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returned when the package lookup fails.
        return "";
    }

    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            // Each digest byte becomes two lowercase hex digits, giving 32 characters: byte 0x0A
            // gives "a", which is padded to "0a", and byte -1 masks to 255 and gives "ff".
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the buffer stays empty and an empty string is returned.
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    public static boolean hasNotch() {
        try {
            // The cast assumes the context is the Main activity; any other type throws, and the
            // catch turns that into false.
            Main activity = (Main) Main.getContext();
            // Vendor-specific notch checks come first, and any one of them answering true ends the
            // check.
            if (ScreenAdaptationUtil.isHuaweiSupport() || ScreenAdaptationUtil.isOppoSupport(activity) || ScreenAdaptationUtil.isVivoSupport() || ScreenAdaptationUtil.isLenovoSupport(activity) || ScreenAdaptationUtil.hasNotchXiaoMi(activity)) {
                return true;
            }
            // getRootWindowInsets exists from API 23, so older devices report no notch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // One brand is treated as notched without measuring insets.
                if ("OnePlus".equals(Build.BRAND)) {
                    return true;
                }
                // A positive top inset of the root window is taken to mean a notch.
                int safeInset = ScreenAdaptationUtil.getSafeInset(activity.getWindow().getDecorView().getRootWindowInsets(), "top");
                if (safeInset > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }


    public static boolean isAppInstalled(String packageName) {
        return AndroidUtil.isAppInstalled(Main.getContext(), packageName);
    }

    public static boolean openThirdApp(String packageName) {
        return AndroidUtil.openApp(Main.getContext(), packageName);
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The label resource ID is resolved through the app's resources; if the package is not
            // found, an empty string is returned instead.
            int id = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(id);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void wechatQrAuth(String appid, String deviceId, String signature) {
        // Any QR authorisation still running is stopped before a new one starts.
        DiffDevOAuthFactory.getDiffDevOAuth().stopAuth();
        if (wechatAuthListner == null) {
            wechatAuthListner = new OAuthListener() {
                @Override
                public void onAuthGotQrcode(String s, byte[] bytes) {
                    // Each QR image overwrites the same file; native code gets 0 with the path on
                    // success, or -3 with an empty path if saving fails.
                    String writablePath = Cocos2dxHelper.getCocos2dxWritablePath() + "/wechat_qr_code.png";
                    if (saveQrcodeImage(bytes, writablePath)) {
                        nativeWechatGetQrcode(0, writablePath);
                    } else {
                        nativeWechatGetQrcode(-3, "");
                    }
                }

                @Override
                public void onQrcodeScanned() {
                    nativeWechatQrcodeScanned();
                }

                @Override
                public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
                    int code = oAuthErrCode.getCode();
                    // Cancel and network errors are mapped to -2 and -6; every other result passes
                    // through the SDK's own code.
                    if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_Cancel) {
                        code = -2;
                    } else if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_NetworkErr) {
                        code = -6;
                    }
                    nativeWechatAuthFinished(code, authCode);
                }
            };
        }
        // deviceId fills two argument positions of the auth call, and the scope is fixed.
        DiffDevOAuthFactory.getDiffDevOAuth().auth(appid, "snsapi_userinfo", deviceId, deviceId, signature, wechatAuthListner);
    }

    private static boolean saveQrcodeImage(byte[] bytes, String fileName) {
        File file = new File(fileName);
        // Any existing file is removed before writing, and try-with-resources closes the stream.
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file.getPath())) {
            outputStream.write(bytes);
            return true;
        } catch (IOException e) {
            // Any write error returns false, which leads to the -3 callback.
            return false;
        }
    }

    static native void nativeWechatAuthCallback(int retCode, String code, String state, String lang, String country);

    static native void nativeWechatShareCallback(int state, Object object);

    static native void nativeCallAction(String actionName, String content);

    private static native void nativeWechatAuthFinished(int code, String extendedString);

    private static native void nativeWechatQrcodeScanned();

    private static native void nativeWechatGetQrcode(int code, String location);
}
