/*
 * Analytics sink for named events, for purchases priced in integer cents with a store receipt and
 * signature, and for consumables granted from an item.
 */
package com.welbelia.common;

public interface IGSAnalyticsProvider {
    void trackEvent(String name, String value);

    void trackPurchase(String itemType, String itemId, String currency, int cents, String cartType,
                       String store, String receipt, String signature);

    void trackMintConsumable(String consumableType, int amount, String itemType, String itemId);
}
