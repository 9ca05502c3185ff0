/*
 * Base for payment-platform purchase wrappers: it holds the current order's details and builds
 * PurchaseResult objects. It passes results and certification replies to the PurchaseListener.
 * setPurchase marks a purchase as in progress, and building any result other than Start or
 * Purchasing through getPurchaseResult clears that mark and cancels pending handler work. The
 * activity lifecycle hooks drive a timeout: onPause cancels it, and onResume schedules a failure
 * report if no result arrives first. Subclasses supply init and purchase, and the other hooks do
 * nothing by default.
 */
package com.branozo.onesdk.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;

import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.R;
import com.branozo.onesdk.bi.BIManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IAPWrapper {

    /**
     * Wait before the timeout scheduled in onResume runs; it is not final, so it can be changed at
     * run time.
     */
    protected static int PURCHASING_DELAY_MILLISECONDS = 3000;
    protected static final String TYPE_CERTIFICATION_CHECK = "check";
    protected static final String TYPE_CERTIFICATION_INFO = "info";
    protected static final int CERTIFICATION_FAIL_AND_RESUME_GAME = -1012;
    protected static String UNHANDLE_CALLBACK_CODE = "-33333";

    /**
     * isInited treats only InitedSuccess as initialised.
     */
    protected PurchaseInitState _initState = PurchaseInitState.UnInited;
    protected PlatformEnum _platform;
    protected Activity _activity = null;
    protected PurchaseListener _listener = null;
    protected String _productId;
    protected String _productName;
    protected String _orderId;
    protected String _payload;
    protected String _notifyUrl = null;

    protected String _userId;
    protected String _level;
    protected String _branch;
    /**
     * Revenue used by the no-argument sendPurchaseLog until setPurchase replaces it.
     */
    protected String _price = "30.0";

    /**
     * Created in the constructor with new Handler(), which binds to the constructing thread's
     * Looper, so the timeout runnable runs on that thread.
     */
    protected Handler _handler = null;
    protected boolean _purchasing = false;

    IAPWrapper(Activity activity, PurchaseListener listener) {
        _activity = activity;
        _listener = listener;
        _handler = new Handler();
    }

    /**
     * Builds the JSON text by concatenation. The info type carries isAdult and age, and any other
     * type carries result. For example, ("check", -1, 0, "x") gives
     * {"type":"check","result":-1,"msg":"x"}.
     */
    protected static String getCertificationResultString(String type, int result, int age, String msg) {
        if (TYPE_CERTIFICATION_INFO.equals(type)) {
            return "{\"type\":\"" + type + "\",\"isAdult\":" + result + ",\"age\":" + age + ",\"msg\":\"" + msg + "\"}";
        }
        return "{\"type\":\"" + type + "\",\"result\":" + result + ",\"msg\":\"" + msg + "\"}";
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions,
                                              int[] grantResults) {

    }

    /**
     * Default reply reports isAdult -1 with no age field; callBackFun is not used.
     */
    protected void getCertificationInfo(final String callBackFun) {
        _listener.certificationCallback("{\"type\":\"info\",\"isAdult\":-1,\"msg\":\"" + _platform.getPlatform()
                + " is not support getCertificationInfo\"}");
    }

    protected void checkCertification(final String callBackFun) {
        // Default reply is a check result of -1 with the platform name in msg.
        _listener.certificationCallback(getCertificationResultString(TYPE_CERTIFICATION_CHECK, -1, 0, _platform.getPlatform() + " is not support checkCertification"));
    }

    protected PurchaseResult getPurchaseResult(PurchaseState state, String productId) {
        return getPurchaseResult(state, productId, "");
    }

    protected PurchaseResult getPurchaseResult(PurchaseState state, String productId, String orderId) {
        return getPurchaseResult(state, productId, orderId, "");
    }

    /**
     * The shorter overloads land here with empty strings for orderId and originData.
     */
    protected PurchaseResult getPurchaseResult(PurchaseState state, String productId, String orderId, String originData) {
        PurchaseResult result = new PurchaseResult(_platform, state);
        result.setProductId(productId);
        result.setOrderId(orderId);
        result.setOriginalData(originData);
        result.setPackageName(_activity.getPackageName());
        // A terminal state such as Success or Fail ends the purchase here, when the result is
        // built rather than when it is delivered. Clearing the flag and removing every handler
        // callback stops a pending timeout from reporting a second, failing result.
        if (!PurchaseState.Start.equals(state) && !PurchaseState.Purchasing.equals(state)) {
            _purchasing = false;
            _handler.removeCallbacksAndMessages(null);
        }

        if (PurchaseState.Success.equals(state)) {

        }

        return result;
    }

    protected boolean isInited() {
        return _initState == PurchaseInitState.InitedSuccess;
    }

    protected abstract void init(String... strings);

    protected void restore() {

    }

    protected abstract void purchase(String productId, String productName,
                                     String price, String orderId, String payload, String userId);

    protected void finish(String transactionId) {

    }

    /**
     * Stores the order for later results and logs, and sets the flag that the onResume timeout
     * depends on.
     */
    protected void setPurchase(String productId, String productName,
                               String price, String orderId, String payload, String userId, String level, String branch) {
        _productId = productId;
        _productName = productName;
        _price = price;
        _orderId = orderId;
        _payload = payload;
        _userId = userId;
        _level = level;
        _branch = branch;
        _purchasing = true;
    }

    protected void checkOrderAndReturnResult() {
        // Building a Fail result through getPurchaseResult also clears _purchasing and the
        // handler, so the timeout reports only once.
        PurchaseResult purchaseResult = getPurchaseResult(PurchaseState.Fail, _productId, _orderId);
        purchaseResult.setReason(_activity.getString(R.string.onesdk_error_time_out_error));
        _listener.payComplete(purchaseResult);
    }

    /**
     * Passes the result straight to the listener without touching the purchasing flag or the
     * handler.
     */
    protected void checkOrderAndReturnResult(PurchaseResult purchaseResult) {
        _listener.payComplete(purchaseResult);
    }

    protected void onCreate() {

    }

    protected void onStart() {

    }

    protected void onStop() {

    }

    protected void onDelegate(Intent target, Activity stubActivity) {

    }

    protected void onDestroy() {

    }

    protected void onNewIntent(Intent intent) {

    }

    protected void onRestart() {

    }

    protected void onPause() {
        // Drops the pending timeout while paused; onResume schedules a new one if the purchase is
        // still open.
        _handler.removeCallbacksAndMessages(null);
    }

    protected void onResume() {
        // still purchasing after resuming: report a timeout unless a result arrives first
        if (_purchasing) {
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when it runs, so a result built during the wait stops the
                    // report. For example, resuming at time 0 runs this check at 3000 ms.
                    if (_purchasing) {
                        checkOrderAndReturnResult();
                    }
                }
            }, PURCHASING_DELAY_MILLISECONDS);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void onWindowFocusChanged(boolean isFocus) {

    }

    protected void onConfigurationChanged(boolean isLandscape) {
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected boolean exitGame() {
        return false;
    }

    protected void jumpGameCentter() {

    }

    protected void sendPurchaseLog() {
        // Logs an empty platform order id in currency CNY, with revenue taken from _price.
        sendPurchaseLog("", "CNY", _price);
    }

    /**
     * The user, level, branch, order and product come from the last setPurchase call, and amount
     * is always 1.
     */
    protected void sendPurchaseLog(String platformOrderId, String currency, String revenue) {
        JSONObject purchaseLog = new JSONObject();
        try {
            purchaseLog.put("userid", _userId);
            purchaseLog.put("level", _level);
            purchaseLog.put("branch", _branch);
            purchaseLog.put("currency", currency);
            purchaseLog.put("revenue", revenue);
            purchaseLog.put("amount", 1);
            purchaseLog.put("order_id", _orderId);
            purchaseLog.put("platform_order_id", platformOrderId);
            purchaseLog.put("purchase_channel", _platform.getChannel());
            purchaseLog.put("itemid", _productId);
        } catch (JSONException e) {
            // A failed put is only printed, and the partly filled object is still recorded below.
            e.printStackTrace();
        }
        BIManager.getInstance().recordPurchaseLog(purchaseLog);
    }

}
