/*
 * Runs the game's main activity on top of MainWithAd: it owns a PurchaseController, forwards
 * lifecycle and permission callbacks to it, and turns purchase and init results into numeric codes
 * for native onPurchaseComplete and onInitComplete. Static entry points act on _instance, which is
 * set from onCreate until onDestroy, and the purchase calls are posted to _handler rather than run
 * inline. On resume and pause it records a session log through BIManager once a game uid is
 * stored. It also checks phone-state permission, registers WeChat auth, opens a web view and
 * starts APK installs.
 */
package com.branozo.cake;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.branozo.cake.utils.FileUtils;
import com.branozo.cake.utils.FullScreenUtil;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.bi.BIManager;
import com.branozo.onesdk.platform.permission.PermissionHelper;
import com.branozo.onesdk.platform.permission.RequestPermissionListener;
import com.branozo.onesdk.platform.wechat.WechatListener;
import com.branozo.onesdk.platform.wechat.WechatUtil;
import com.branozo.onesdk.purchase.PurchaseController;
import com.branozo.onesdk.purchase.PurchaseInitState;
import com.branozo.onesdk.purchase.PurchaseListener;
import com.branozo.onesdk.purchase.PurchaseResult;
import com.branozo.onesdk.purchase.PurchaseState;
import com.branozo.onesdk.utils.NotificationPermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class Main extends MainWithAd {
    private PurchaseController _iapHandler;
    /**
     * Set in onCreate and cleared in onDestroy. While it is null, the static entry points return
     * without reaching native code; exitGame returns false.
     */
    static Main _instance;

    /**
     * Read once in onCreate; an empty value leaves utype out of the session logs.
     */
    private String _uType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;

        FullScreenUtil.setFullScreen(this);

        BIManager.getInstance().init(this);
        // Only a run that finds LOCAL_UID empty creates a random UUID and gives the same value to
        // BIManager; later runs keep the stored one.
        if (TextUtils.isEmpty(Cocos2dxHelper.getStringForKey("LOCAL_UID", ""))) {
            String uid = UUID.randomUUID().toString();
            Cocos2dxHelper.setStringForKey("LOCAL_UID", uid);
            BIManager.getInstance().setStringForKey("onesdk.register.service.mfid", uid);
        }
        _uType = Cocos2dxHelper.getStringForKey("bi_user_type_key", "");

        _iapHandler = new PurchaseController(this,new PurchaseListener(){
            @Override
            public void payComplete(PurchaseResult result) {
                PurchaseState state = result.getState();
                // Success maps to 0, Cancel to 2, and any other or null state to 99; for example a
                // cancelled purchase reaches native code as 2.
                int purchaseState = state!= null && state.equals(PurchaseState.Success) ? 0 : state!= null && state.equals(PurchaseState.Cancel) ? 2 : 99;
                onPurchaseComplete(result.getPlatform().getChannel(), purchaseState ,result.getProductId(),result.getOrderId(), result.getReason(), result.getJsonData());
            }

            @Override
            public void initComplete(PlatformEnum platform, PurchaseInitState state) {
                // InitedSuccess gives 1, InitedFail gives -1, and any other state gives 0.
                int resultCode = state ==PurchaseInitState.InitedSuccess ? 1 : state ==PurchaseInitState.InitedFail ? -1 : 0;
                onInitComplete(platform.getChannel(), resultCode);
            }

            @Override
            public void updateProducts(String productData) {

            }

            @Override
            public void certificationCallback(String content) {
                // When result is false and isAdult is missing or empty, isAdult is set to -1, so
                // {"result":false} becomes {"result":false,"isAdult":-1}; content that is not
                // valid JSON is forwarded unchanged because the exception is ignored.
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean result = jsonObject.optBoolean("result");
                    if (!result) {
                        String isAdult = jsonObject.optString("isAdult");
                        if (isAdult.isEmpty()) {
                            jsonObject.putOpt("isAdult", -1);
                        }
                    }
                    content = jsonObject.toString();
                }catch (Exception e) {
                }

                PlatformInterface.nativeCallAction("onCertificationCallback", content);
            }
        });
        _iapHandler.onCreate();
    }

    /**
     * Stays null until _checkPermission runs, which is why the result callbacks check it.
     */
    private PermissionHelper _permissionHelper = null;
    private List<String> _permissionsNeeded;
    /**
     * Granted reports true; denied reports false and then requests the permissions still missing
     * again, so each denial leads to another request; any other code reports false with no retry.
     */
    private RequestPermissionListener _requestPermissionListener = new RequestPermissionListener() {
        @Override
        public void requestComplete(int requestCode, String message) {
            if (requestCode == PermissionHelper.CODE_GRANTED) {
                Main.nativeCheckPermissionCallback(true, requestCode);
            } else if (requestCode == PermissionHelper.CODE_DENIED) {
                Main.nativeCheckPermissionCallback(false, requestCode);
                _permissionsNeeded = _permissionHelper.checkPermission(_permissionsNeeded);
                _permissionHelper.requestPermission(_permissionsNeeded);
            } else {
                Main.nativeCheckPermissionCallback(false, requestCode);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission helper sees the result before the purchase controller and the superclass.
        if (_permissionHelper != null) {
            _permissionHelper.onActivityResult(requestCode, resultCode, data);
        }
        _iapHandler.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _iapHandler.onResume();
        // Logged only once BIManager holds a game uid; the event carries utype when known, the
        // stored level (1 if none) and the device model, and true marks the resume side of the
        // session.
        try {
            String uid = BIManager.getInstance().getStringForKey("onesdk.game.uid", null);
            if (!TextUtils.isEmpty(uid)) {
                JSONObject eventVal = new JSONObject();
                if (!TextUtils.isEmpty(_uType)) {
                    eventVal.putOpt("utype", _uType);
                }
                eventVal.putOpt("level", Cocos2dxHelper.getIntegerForKey("cake_local_level_key", 1));
                eventVal.putOpt("device_mode", Build.MODEL);

                BIManager.getInstance().recordSessionLog(eventVal, true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        _iapHandler.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        _iapHandler.onStart();
    }

    @Override
    protected void onPause() {
        _iapHandler.onPause();
        // Same event as in onResume but recorded with false, before super.onPause; any exception
        // is dropped so pausing continues.
        try {
            String uid = BIManager.getInstance().getStringForKey("onesdk.game.uid", null);
            if (!TextUtils.isEmpty(uid)) {
                JSONObject eventVal = new JSONObject();
                if (!TextUtils.isEmpty(_uType)) {
                    eventVal.putOpt("utype", _uType);
                }
                eventVal.putOpt("level", Cocos2dxHelper.getIntegerForKey("cake_local_level_key", 1));
                eventVal.putOpt("device_mode", Build.MODEL);

                BIManager.getInstance().recordSessionLog(eventVal, false);
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // onPause, onStop and onDestroy forward to the controller before the superclass, while
        // onStart, onRestart and onResume call the superclass first.
        _iapHandler.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        _iapHandler.onDestroy();
        super.onDestroy();
        // Cleared only if still this instance, so a newer Main's reference survives.
        if (_instance == this) {
            _instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        _iapHandler.onNewIntent(newIntent);
    }

    //init iap
    private void _initPurchase(String initPara) {
        final String para = initPara;
        // Posting puts the controller call on _handler's thread instead of the caller's; _purchase
        // and _finish do the same.
        _handler.post(new Runnable(){
           @Override
            public void run() {
               _iapHandler.initIAPs(para);
           }
        });

    }

    //start iap
    private void _purchase(String purchasePara) {
        final String para = purchasePara;
        _handler.post(new Runnable(){
            @Override
            public void run() {
                _iapHandler.purchase(para);
            }
        });
    }

    //finishPurchase in game-processing finish error
    private void _finish(String finishPara) {
        final String para = finishPara;
        _handler.post(new Runnable(){
            @Override
            public void run() {
                _iapHandler.finish(para);
            }
        });
    }

    /**
     * With no live activity the call is dropped and native code gets no callback.
     */
    private static void initPurchase(String initPara) {
        if (_instance != null) {
            _instance._initPurchase(initPara);
        }
    }

    private static void startPurchase(String purchasePara) {
        if (_instance != null) {
            _instance._purchase(purchasePara);
        }
    }

    private static void finishPurchase(String finishPara) {
        if (_instance != null) {
            _instance._finish(finishPara);
        }
    }

    /**
     * Unlike the purchase calls, certification runs on the caller's thread.
     */
    public static void getCertificationInfo(String userData) {
        if (_instance != null) {
            _instance._getCertificationInfo(userData);
        }
    }

    public void _getCertificationInfo(String userData) {
        if (_iapHandler != null) {
            _iapHandler.getCertificationInfo(userData);
        }
    }

    public static void checkCertification(String userData) {
        if (_instance != null) {
            _instance._checkCertification(userData);
        }
    }

    public void _checkCertification(String userData) {
        if (_iapHandler != null) {
            _iapHandler.checkCertification(userData);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (_permissionHelper != null) {
            _permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (_iapHandler != null) {
            _iapHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void checkPermission() {
        if (_instance != null) {
            _instance._checkPermission();
        }
    }

    public void _checkPermission() {
        // A new helper and list replace any left from an earlier call.
        _permissionHelper = new PermissionHelper(this, _requestPermissionListener);
        _permissionsNeeded = new ArrayList<String>();
        // On API 28 and below, READ_PHONE_STATE is requested only if not yet granted, else success
        // is reported with CODE_GRANTED; on newer versions success is reported with code 0 without
        // asking.
        if (Build.VERSION.SDK_INT <= 28) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                _permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
                _permissionHelper.requestPermission(_permissionsNeeded);
            } else {
                nativeCheckPermissionCallback(true, PermissionHelper.CODE_GRANTED);
            }
        } else {
            nativeCheckPermissionCallback(true, 0);
        }
    }

    protected static boolean exitGame() {
        if (_instance == null) {
            return false;
        }
        // The purchase controller is asked first; LoginActivity.exitGame runs only when that
        // returns false.
        return _instance._iapHandler.exitGame() || LoginActivity.exitGame();
    }

    public static void restoreProductData() {
        if (_instance != null) {
            _instance._restoreProductData();
        }
    }

    public void _restoreProductData() {
        if (_iapHandler != null) {
            _iapHandler.restore();
        }
    }

    private static void initWx(String appid) {
        // Registers against _instance directly and passes every auth result field to native code;
        // share results are ignored.
        WechatUtil.regToWx(_instance, new WechatListener() {
            @Override
            public void onAuthCallback(int retCode, String code, String state, String lang, String country) {
                // The auth code is a credential, so only the result code is logged
                Log.e("Tag", "onAuthCallback: " + retCode);
                PlatformInterface.nativeWechatAuthCallback(retCode, code, state, lang, country);
            }

            @Override
            public void onShareCallback(int retCode, Object data) {

            }
        }, null, appid);
    }

    public static void openWebView(String url) {
        if (_instance != null) {
            _instance._openWebView(url);
        }
    }

    public void _openWebView(String url) {
        // The url travels to CommonWebViewActivity as the "url" extra.
        Intent intent = new Intent(this, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        this.startActivity(intent);
    }

    /**
     * Returns false without trying when no activity exists.
     */
    public static boolean installApk(final String filePath) {
        if (_instance != null) {
            return _instance._installApk(filePath);
        } else {
            return false;
        }
    }

    /**
     * Returns false only when the copy on older versions fails; otherwise it starts the installer
     * and returns true.
     */
    public boolean _installApk(final String filePath) {
        File apkFile = new File(filePath);
        Uri dataUri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果在Android7.0的手机上，此处的Uri一定要使用FileProvider的方式
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
            // The authority is the package name plus ".installFileProvider", so a package named p
            // gives p.installFileProvider, and it has to match a provider the app declares.
            dataUri = FileProvider.getUriForFile(this, getPackageName() + ".installFileProvider", apkFile);
        } else {
            File externalFile = this.getExternalFilesDir("");
            if (externalFile == null) {
                Log.d(TAG, "复制失败！externalFile为null");
                return false;
            }
            // Older versions get a plain file Uri, so the APK is copied to update.apk in the app's
            // external files directory, deleting any earlier copy first.
            String updateApkPath = externalFile.getAbsolutePath() + "/update.apk";
            FileUtils.deleteFile(updateApkPath);
            int copyResult = FileUtils.copyFile(filePath, updateApkPath);
            // FileUtils.copyFile must return 1 for the copy to count as done.
            if (copyResult != 1) {
                Log.d(TAG, "复制失败！");
                return false;
            }
            dataUri = Uri.fromFile(new File(updateApkPath));
        }
        intent.setDataAndType(dataUri, "application/vnd.android.package-archive");
        startActivity(intent);
        return true;
    }

    private static void showNotificationPermissionDialog() {
        // Posts through LoginActivity's handler, so LoginActivity.onCreate must have run first.
        LoginActivity._handler.post(new Runnable() {
            @Override
            public void run() {
                NotificationPermissionUtil.getInstance().showNotificationPermissionDialog(getContext());
            }
        });
    }

    private static boolean isNotificationEnabled() {
        // Answers synchronously on the caller's thread.
        return NotificationPermissionUtil.getInstance().isNotificationEnabled(getContext());
    }

    /**
     * Native receivers for the channel and the numeric codes built in the purchase listener.
     */
    private static native void onInitComplete(int channel, int result);
    private static native void onPurchaseComplete(int channel ,int result, String item, String orderId, String error, String extra);
    static native void nativeCheckPermissionCallback(boolean result, int requestCode);
}
