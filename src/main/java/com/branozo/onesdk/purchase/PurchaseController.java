/*
 * The wrapper is chosen once in the constructor and typed as IAPWrapper, and every method,
 * lifecycle hooks included, forwards to it unchanged. Only purchase does work of its own: it
 * parses the game's JSON into fields.
 */
package com.branozo.onesdk.purchase;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands every purchase call of Main to this build's wrapper, IAPNeteaseWrapper.
 */
public class PurchaseController {
    private final IAPWrapper _wrapper;

    public PurchaseController(Activity activity, PurchaseListener listener) {
        // This class never calls the listener itself; the listener is passed on to the wrapper.
        _wrapper = new IAPNeteaseWrapper(activity, listener);
    }

    public void initIAPs(String initPara) {
        _wrapper.init(initPara);
    }

    /**
     * The game's JSON: productId, productName, price, orderId, payload, userId, level, branch.
     */
    public void purchase(String purchasePara) {
        try {
            JSONObject json = new JSONObject(purchasePara);
            // optString gives an empty string for a missing key, so JSON that lacks any field
            // still purchases, with blanks.
            String productId = json.optString("productId");
            String productName = json.optString("productName");
            String price = json.optString("price");
            String orderId = json.optString("orderId");
            String payload = json.optString("payload");
            String userId = json.optString("userId");
            // setPurchase runs before purchase and gets the same six leading values plus level and
            // branch.
            _wrapper.setPurchase(productId, productName, price, orderId, payload, userId,
                    json.optString("level"), json.optString("branch"));
            _wrapper.purchase(productId, productName, price, orderId, payload, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void finish(String transactionId) {
        _wrapper.finish(transactionId);
    }

    public void restore() {
        _wrapper.restore();
    }

    public void getCertificationInfo(String userData) {
        _wrapper.getCertificationInfo(userData);
    }

    public void checkCertification(String userData) {
        _wrapper.checkCertification(userData);
    }

    public boolean exitGame() {
        return _wrapper.exitGame();
    }

    /**
     * The activity must forward these lifecycle calls in its own order; nothing is added between
     * them.
     */
    public void onCreate() {
        _wrapper.onCreate();
    }

    public void onStart() {
        _wrapper.onStart();
    }

    public void onRestart() {
        _wrapper.onRestart();
    }

    public void onResume() {
        _wrapper.onResume();
    }

    public void onPause() {
        _wrapper.onPause();
    }

    public void onStop() {
        _wrapper.onStop();
    }

    public void onDestroy() {
        _wrapper.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        _wrapper.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        _wrapper.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        _wrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
