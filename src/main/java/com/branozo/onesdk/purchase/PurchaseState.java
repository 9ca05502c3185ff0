/*
 * Purchase stages and outcomes, written into PurchaseResult's JSON by their names.
 */
package com.branozo.onesdk.purchase;

public enum PurchaseState {
    Success,
    Cancel,
    Fail,
    Start,
    Purchasing
}
