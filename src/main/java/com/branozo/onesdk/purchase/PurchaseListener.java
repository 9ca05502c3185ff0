/*
 * Callbacks to the game for pay results, init outcome, product data and certification replies.
 */
package com.branozo.onesdk.purchase;

import com.branozo.onesdk.PlatformEnum;

public interface PurchaseListener {
    void payComplete(PurchaseResult result);

    void initComplete(PlatformEnum platform, PurchaseInitState state);

    void updateProducts(String productData);

    void certificationCallback(String content);
}
