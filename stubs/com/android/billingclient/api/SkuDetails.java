// Stand-in for Google Play Billing (not on Maven Central), written from its callers here.
// A product as the store lists it, read from its JSON: productId, type, title, price,
// price_currency_code, price_amount_micros.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject _json;

    public SkuDetails(String json) throws JSONException {
        _json = new JSONObject(json);
    }

    public String getSku() {
        return _json.optString("productId");
    }

    public String getType() {
        return _json.optString("type");
    }

    public String getTitle() {
        return _json.optString("title");
    }

    public String getPrice() {
        return _json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return _json.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return _json.optLong("price_amount_micros");
    }
}
