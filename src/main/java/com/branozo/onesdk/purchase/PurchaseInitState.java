/*
 * The init outcome that PurchaseListener.initComplete reports with its platform.
 */
package com.branozo.onesdk.purchase;

public enum PurchaseInitState {
    UnInited,
    InitedSuccess,
    InitedFail
}
