// Stand-in for Google Play Billing (not on Maven Central), written from its callers here.
// A purchase on record, read from its JSON (productId, purchaseToken, purchaseState 0 unspecified,
// 1 purchased, 2 pending, quantity, acknowledged, autoRenewing) with the store's signature of it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String _originalJson;
    private final String _signature;
    private final JSONObject _json;

    public Purchase(String originalJson, String signature) throws JSONException {
        _originalJson = originalJson;
        _signature = signature;
        _json = new JSONObject(originalJson);
    }

    /**
     * Reads only productId; the real class also reads a productIds list.
     */
    public List<String> getSkus() {
        return Collections.singletonList(_json.optString("productId"));
    }

    public String getPurchaseToken() {
        return _json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return _json.optInt("purchaseState");
    }

    public int getQuantity() {
        return _json.optInt("quantity", 1);
    }

    public boolean isAcknowledged() {
        return _json.optBoolean("acknowledged");
    }

    public boolean isAutoRenewing() {
        return _json.optBoolean("autoRenewing");
    }

    public String getOriginalJson() {
        return _originalJson;
    }

    public String getSignature() {
        return _signature;
    }
}
