/*
 * Robolectric tests of the billing provider against a stub store stocked before each test. Results
 * are read from purchase-table log lines, engine events logged under GameState, and the table's
 * row states. Store answers appear only after the main looper idles, and engine events only after
 * the renderer queue is drained, so most steps idle and then drain.
 */
package com.welbelia.player;

import static com.welbelia.player.PlayerTestSupport.drainRenderer;
import static com.welbelia.player.PlayerTestSupport.idleMain;
import static com.welbelia.player.PlayerTestSupport.logs;
import static com.welbelia.player.PlayerTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welbelia.common.GSPurchaseTable;
import com.welbelia.common.IGSIAPProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingInAppPurchaseTest {
    private static final String COINS = "com.ahbgames.cultura22.coins100";
    private static final String NO_ADS = "com.ahbgames.cultura22.noads";
    private static final String PREMIUM = "com.ahbgames.cultura22.premium";
    /**
     * NO_ADS is asked for but never stocked, so the store has no details for it.
     */
    private static final String[] ALL = {COINS, NO_ADS, PREMIUM};

    /**
     * Engine event the provider raises after each store answer it applies.
     */
    private static final String DATA_RECEIVED = "RaiseExternalEvent: InAppPurchaseDataReceived";

    @Before
    public void stockTheStore() throws Exception {
        // Two products, COINS in-app at 990000 micros ($0.99) and PREMIUM as a subscription, plus
        // one earlier PREMIUM purchase that the restore test shows does not verify.
        BillingClient.setStoreForTesting(Arrays.asList(
                new SkuDetails("{\"productId\":\"" + COINS + "\",\"type\":\"inapp\",\"title\":\"100 Coins\","
                        + "\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":990000}"),
                new SkuDetails("{\"productId\":\"" + PREMIUM + "\",\"type\":\"subs\",\"title\":\"Premium\","
                        + "\"price\":\"$4.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":4990000}")),
                Collections.singletonList(new Purchase("{\"productId\":\"" + PREMIUM + "\",\"purchaseToken\":\"t1\","
                        + "\"purchaseState\":1,\"autoRenewing\":true}", "bm90IGEgc2lnbmF0dXJl")));
    }

    /**
     * Looks up the item's table row, then reads that row's state string.
     */
    private static String state(String itemId) {
        return GSPurchaseTable.GetItemState(GSPurchaseTable.GetRowForItemId(itemId));
    }

    private static GSGameWrapperActivity startWithProductData() throws Exception {
        GSGameWrapperActivity activity = start();
        // Requests all three products, then lets the store answer and the resulting engine events
        // run.
        activity.getIAPProvider().requestPurchaseData(ALL);
        idleMain();
        drainRenderer(activity);
        return activity;
    }

    @Test
    public void productDataReachesThePurchaseTable() throws Exception {
        GSGameWrapperActivity activity = startWithProductData();

        // Table log lines read id | title | price | state.
        assertTrue(logs("GSPurchaseTable").contains(COINS + " | 100 Coins | $0.99 | unpurchased"));
        assertTrue(logs("GSPurchaseTable").contains(PREMIUM + " | Premium | $4.99 | unpurchased"));
        // One answer for the in-app products, one for the subscriptions.
        assertEquals(Arrays.asList(DATA_RECEIVED, DATA_RECEIVED), logs("GameState"));
    }

    @Test
    public void productDataRequestedBeforeTheConnectionIsReadyIsReplayed() throws Exception {
        // Only created, so the billing connection has not completed yet.
        ActivityController<GSGameWrapperActivity> controller = Robolectric.buildActivity(GSGameWrapperActivity.class).create();
        IGSIAPProvider iap = controller.get().getIAPProvider();
        assertFalse(iap.getIsInitialized());

        // Asked before the connection is ready; the request is kept and sent once it connects.
        iap.requestPurchaseData(ALL);
        idleMain();
        drainRenderer(controller.get());

        assertTrue(iap.getIsInitialized());
        assertTrue(logs("GSPurchaseTable").contains(COINS + " | 100 Coins | $0.99 | unpurchased"));
        assertTrue(logs("GameState").contains(DATA_RECEIVED));
    }

    @Test
    public void buyingGoesPendingThenBackWhenTheStoreAnswersUnpaid() throws Exception {
        GSGameWrapperActivity activity = startWithProductData();

        // The row goes pending as soon as the renderer queue runs, before the store has answered.
        activity.getIAPProvider().buyItem(COINS);
        drainRenderer(activity);
        assertEquals("pending", state(COINS));

        // The stub store answers without a completed purchase, so the row returns to unpurchased.
        idleMain();
        drainRenderer(activity);
        assertEquals("unpurchased", state(COINS));

        // The store has no details for this item, so nothing happens.
        int tableUpdates = logs("GSPurchaseTable").size();
        activity.getIAPProvider().buyItem(NO_ADS);
        drainRenderer(activity);
        idleMain();
        drainRenderer(activity);
        assertEquals("unpurchased", state(NO_ADS));
        assertEquals(tableUpdates, logs("GSPurchaseTable").size());
    }

    @Test
    public void restoreAnswersOnceAndAPurchaseThatDoesNotVerifyChangesNoRow() throws Exception {
        GSGameWrapperActivity activity = startWithProductData();
        int events = logs("GameState").size();

        // Restore answers with exactly one data event, and the stored PREMIUM purchase fails
        // verification, so its row stays unpurchased.
        activity.getIAPProvider().restorePurchases();
        idleMain();
        drainRenderer(activity);

        assertEquals(Collections.singletonList(DATA_RECEIVED), logs("GameState").subList(events, logs("GameState").size()));
        assertEquals("unpurchased", state(PREMIUM));
    }

    @Test
    public void consumingWithNothingUnconsumedChangesNothing() throws Exception {
        GSGameWrapperActivity activity = startWithProductData();
        int tableUpdates = logs("GSPurchaseTable").size();

        // No unconsumed COINS purchase exists, so consuming only logs under GSIAP and leaves the
        // table untouched.
        activity.getIAPProvider().consumeItem(COINS);
        idleMain();
        drainRenderer(activity);

        assertTrue(logs("GSIAP").contains("Could not find unconsumed purchase for " + COINS));
        assertEquals(tableUpdates, logs("GSPurchaseTable").size());
        assertEquals("unpurchased", state(COINS));
    }
}
