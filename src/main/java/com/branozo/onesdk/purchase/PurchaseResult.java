/*
 * A mutable record. Platform and state come in through the constructor, and the other fields are
 * set one by one. getJsonData serializes the fields that are set. Platform is final and also
 * supplies the channel number.
 */
package com.branozo.onesdk.purchase;

import com.branozo.onesdk.PlatformEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of one purchase, as the wrapper reports it to the game.
 */
public class PurchaseResult {
    /**
     * Must not be null, as getJsonData always reads its name and channel.
     */
    private final PlatformEnum _platform;
    private PurchaseState _state;
    private String _productId;
    private String _orderId;
    /**
     * originalData, packageName and code have setters but no getters, so they leave this object
     * only through getJsonData.
     */
    private String _originalData;
    private String _packageName;
    private String _reason;
    private String _code;

    public PurchaseResult(PlatformEnum platform, PurchaseState state) {
        _platform = platform;
        _state = state;
    }

    public PlatformEnum getPlatform() {
        return _platform;
    }

    public PurchaseState getState() {
        return _state;
    }

    public void setState(PurchaseState state) {
        _state = state;
    }

    public String getProductId() {
        return _productId;
    }

    public void setProductId(String productId) {
        _productId = productId;
    }

    public String getOrderId() {
        return _orderId;
    }

    public void setOrderId(String orderId) {
        _orderId = orderId;
    }

    public void setOriginalData(String originalData) {
        _originalData = originalData;
    }

    public void setPackageName(String packageName) {
        _packageName = packageName;
    }

    public String getReason() {
        return _reason;
    }

    public void setReason(String reason) {
        _reason = reason;
    }

    public void setCode(String code) {
        _code = code;
    }

    /**
     * The result's fields as JSON text; fields not set are left out.
     */
    public String getJsonData() {
        // Example: Netease with state Cancel and only the order id set gives platform, channel 1,
        // state "Cancel" and orderId.
        JSONObject json = new JSONObject();
        try {
            json.put("platform", _platform.getPlatform());
            json.put("channel", _platform.getChannel());
            // putOpt skips null values, so an unset field leaves no key, while an empty string is
            // still written.
            json.putOpt("state", _state == null ? null : _state.name());
            json.putOpt("productId", _productId);
            json.putOpt("orderId", _orderId);
            json.putOpt("originalData", _originalData);
            json.putOpt("packageName", _packageName);
            json.putOpt("reason", _reason);
            json.putOpt("code", _code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
