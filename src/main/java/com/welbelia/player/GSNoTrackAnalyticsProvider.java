/*
 * Each of the three calls writes one info line under the GSAnalytics tag, so the tests can read
 * back exactly what the game reported.
 */
package com.welbelia.player;

import android.util.Log;

import com.welbelia.common.IGSAnalyticsProvider;

/**
 * The analytics provider of the notrack flavor: nothing is sent anywhere, each call is logged.
 */
public class GSNoTrackAnalyticsProvider implements IGSAnalyticsProvider {
    private static final String LOG_TAG = "GSAnalytics";

    @Override
    public void trackEvent(String name, String value) {
        // A missing value prints as null, so trackEvent("level", null) logs "trackEvent: level =
        // null".
        Log.i(LOG_TAG, "trackEvent: " + name + " = " + value);
    }

    @Override
    public void trackPurchase(String itemType, String itemId, String currency, int cents, String cartType,
                              String store, String receipt, String signature) {
        // Receipt and signature are left out, and the price stays in integer cents, so 99 with USD
        // logs as "99 USD".
        Log.i(LOG_TAG, "trackPurchase: " + itemType + " " + itemId + " " + cents + " " + currency
                + " (" + cartType + ", " + store + ")");
    }

    @Override
    public void trackMintConsumable(String consumableType, int amount, String itemType, String itemId) {
        Log.i(LOG_TAG, "trackMintConsumable: " + amount + " " + consumableType + " from " + itemType + " " + itemId);
    }
}
