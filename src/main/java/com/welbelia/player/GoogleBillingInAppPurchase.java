/*
 * Connects to Google Play Billing and keeps the game's GSPurchaseTable rows in step with it, using
 * the states "unpurchased", "pending", "purchased" and "expiring". The constructor starts an
 * asynchronous connection. requestPurchaseData asks for product details, and if the client is not
 * ready it stores the request for onBillingSetupFinished to replay. Details land in _skuDetailMap
 * through onSkuDetailsResponse, and buyItem needs them there before it can launch a purchase.
 * Results from buyItem and restorePurchases pass through handlePurchases, which verifies
 * signatures and then either acknowledges a purchase or holds it in _purchaseMap for consumeItem
 * and onConsumeResponse. Table changes are handed to the renderer through threadSafeRaiseEvent
 * runnables.
 */
package com.welbelia.player;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GSPurchaseTable;
import com.welbelia.common.GameRenderer;
import com.welbelia.common.IGSAnalyticsProvider;
import com.welbelia.common.IGSIAPProvider;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementing every billing listener interface lets this one object receive all callbacks, which
 * is why this is passed to setListener, startConnection, querySkuDetailsAsync, acknowledgePurchase
 * and consumeAsync.
 */
public class GoogleBillingInAppPurchase implements IGSIAPProvider,
        PurchasesUpdatedListener,
        BillingClientStateListener,
        SkuDetailsResponseListener,
        AcknowledgePurchaseResponseListener,
        ConsumeResponseListener
{
    private static final String LOG_TAG = "GSIAP";

    /**
     * Built once in the constructor; every query, purchase, acknowledge and consume call goes
     * through this client.
     */
    private BillingClient _billingClient;
    /**
     * Set only after a setup result of OK. getIsInitialized also checks isReady, so after a
     * disconnect it reports false even though this flag stays true.
     */
    private boolean _isInitialized = false;
    private int _connectLimit = 5;
    /**
     * Read from resources. Together with _subsSupported it decides whether subscription details
     * and subscription purchases are queried.
     */
    private boolean _hasSubscriptions = true;
    /**
     * Recomputed from isFeatureSupported after each successful setup.
     */
    private boolean _subsSupported = false;
    /**
     * Base64 text of the public key that verifyPurchase checks receipts against; read once from
     * resources.
     */
    private String  _googleLicenseKey = null;
    /**
     * Once restorePurchases has run, onResume repeats it whenever the client is already ready.
     */
    private boolean _restoreCalled  = false;
    /**
     * Product list from a requestPurchaseData call made before setup finished. Only the latest
     * such call is kept, and onBillingSetupFinished replays it and then clears it.
     */
    private String[] _pendingPurchaseDataRequest = null;

    private PurchasesUpdatedListener _purchaseUpdateListener;
    private BillingClientStateListener _connectListener;

    /**
     * Product details keyed by product id and filled by onSkuDetailsResponse. buyItem needs an
     * entry here, and the purchase and consume paths read price, currency and type from it.
     */
    private Map<String, SkuDetails> _skuDetailMap = new ConcurrentHashMap<String, SkuDetails>();
    /**
     * Unacknowledged consumable purchases keyed by product id, held by handlePurchases until
     * consumeItem. An entry is removed once a consume for its token succeeds.
     */
    private Map<String, Purchase> _purchaseMap = new ConcurrentHashMap<String, Purchase>();

    //Queries are asynchronous in new IAP Library, so we need to make sure both queries have completed.
    private boolean pendingIapQuery = false;
    /**
     * Both flags are set by restorePurchases and cleared by the matching query callback, and
     * notifyEngine raises its event only when both are false. When subscriptions are off, this
     * flag starts false, so the in-app callback alone triggers the event.
     */
    private boolean pendingSubQuery = false;

    /**
     * Needs GSPlayerActivity.Instance to exist already, since both the resources and the billing
     * client come from it.
     */
    public GoogleBillingInAppPurchase(){
        Resources resources = GSPlayerActivity.Instance.getResources();
        _googleLicenseKey = resources.getString(R.string.IAPKey);
        _hasSubscriptions = resources.getBoolean(R.bool.IAPHasSubscriptions);
        _billingClient = BillingClient.newBuilder(GSPlayerActivity.Instance)
            .enablePendingPurchases()
            .setListener(this)
            .build();
        // The connection completes later in onBillingSetupFinished. Until then,
        // requestPurchaseData only stores its request.
        _billingClient.startConnection(this);
    }

    @Override
    public void onPause(){

    }

    @Override
    public void onResume(){
        // onBillingServiceDisconnected does not reconnect, so resuming is where a lost connection
        // is restarted. A successful reconnect goes through onBillingSetupFinished rather than
        // restoring here.
        if(!_billingClient.isReady()){
            _billingClient.startConnection(this);
        }else{
            // Re-syncs ownership each time the app returns while connected, but only after the
            // game has asked for a restore at least once.
            if(_restoreCalled){
                restorePurchases();
            }
        }
    }

    @Override
    public void onStop(){

    }

    @Override
    public void onDestroy(){

    }

    /**
     * Receives purchase-flow results in three ways. An OK result with a list goes to
     * handlePurchases. A user cancel reverts pending rows. Any other result reverts the rows of
     * the products named in the list, if there is one.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "onPurchasesUpdated: " + Integer.toString(responseCode) + ":" + billingResult.getDebugMessage());
        }

        // An OK code with a null list falls through to the error branch below.
        if(responseCode == BillingResponseCode.OK && purchases != null){
            //Do the work to figure out what is and is not a purchase
            handlePurchases(purchases);
        }else{
            if(responseCode == BillingResponseCode.USER_CANCELED){
                Log.d(LOG_TAG, "onPurchasesUpdated: 'User Cancelled'");
                GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(new Runnable(){
                    @Override
                    public void run() {
                        Log.d(LOG_TAG, "onPurchasesUpdated: Processing Cancellations");
                        int numRows = GSPurchaseTable.NumberOfRows();
                        // The loop ignores the purchase list, so every row still in "pending" goes
                        // back to "unpurchased", whichever product was being bought.
                        for(int i = 0; i < numRows; i++){
                            if(GSPurchaseTable.GetItemState(i).equals("pending")){
                                GSPurchaseTable.SetItemState(i, "unpurchased");
                            }
                        }
                        GSPurchaseTable.UpdatePurchaseTable();
                    }
                });
            }else{
                Log.e(LOG_TAG, "onPurchasesUpdated Other:" + Integer.toString(billingResult.getResponseCode()));
                GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(new Runnable(){
                    @Override
                    public void run() {
                        // The purchase list may be null on failures
                        if(purchases != null){
                            Log.d(LOG_TAG, "onPurchasesUpdated: Processing Purchases: " + Integer.toString(purchases.size()));
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purch = purchases.get(i);
                                List<String> skus = purch.getSkus();
                                for(int j = 0; j < skus.size(); j++){
                                    String sku = skus.get(j);
                                    // Product ids with no table row return a negative row and are
                                    // skipped.
                                    int rowNumber = GSPurchaseTable.GetRowForItemId(sku);
                                    if(rowNumber >= 0){
                                        GSPurchaseTable.SetItemState(rowNumber, "unpurchased");
                                    }
                                }
                            }
                        }
                        // The table is refreshed even when the list is null, so the engine still
                        // receives the current states.
                        GSPurchaseTable.UpdatePurchaseTable();
                    }
                });
            }
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "onBillingSetupFinished: " + Integer.toString(billingResult.getResponseCode()));
        }

        if(billingResult.getResponseCode() == BillingResponseCode.OK){
            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "onBillingSetupFinished: OK");
            }

            // Checked after every successful connection, because requestPurchaseData and
            // restorePurchases skip subscription queries unless this reports OK.
            BillingResult subsSupportedResult = _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "subsSupportedResult: " + Integer.toString(subsSupportedResult.getResponseCode()) + ":" + billingResult.getDebugMessage());
            }

            if(subsSupportedResult.getResponseCode() == BillingResponseCode.OK){
                _subsSupported = true;
            }else{
                _subsSupported = false;
            }
            _isInitialized = true;

            // _isInitialized is already true here, so the replay takes the query path instead of
            // storing the request again. Clearing the field afterwards stops a second replay on
            // the next reconnect.
            if(_pendingPurchaseDataRequest != null){
                requestPurchaseData(_pendingPurchaseDataRequest);
                _pendingPurchaseDataRequest = null;
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "onBillingServiceDisconnected");
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {

        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "onSkuDetailsResponse: " + Integer.toString(billingResult.getResponseCode()) + ":" + billingResult.getDebugMessage());
            Log.d(LOG_TAG, "Items Found: " + (skuDetailsList != null ? String.valueOf(skuDetailsList.size()) : "null"));
        }

        final GameRenderer renderer = GSPlayerActivity.Instance.getRenderer();
        // An OK code with a null list is treated the same as a failure.
        if(billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null){
            renderer.threadSafeRaiseEvent(new Runnable() {
                @Override
                public void run() {
                    for(SkuDetails sku : skuDetailsList){
                        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                            Log.d(LOG_TAG, "Updating Sku Details For: " + sku.getSku());
                        }

                        //Do we want to filter list by type at all?
                        _skuDetailMap.put(sku.getSku(), sku);
                        // Products without a row are still cached, so buyItem can start them, but
                        // no row shows their title or price.
                        int rowNumber = GSPurchaseTable.GetRowForItemId(sku.getSku());
                        if(rowNumber >= 0){
                            String title = sku.getTitle();
                            String price = sku.getPrice();
                            GSPurchaseTable.SetItemName(rowNumber,  title);
                            GSPurchaseTable.SetItemPrice(rowNumber, price);
                        }
                    }
                    // One table refresh after all rows of this response are written.
                    GSPurchaseTable.UpdatePurchaseTable();
                }
            });

            // Raised for this response alone, without waiting for the other query.
            renderer.threadSafeRaiseEvent("InAppPurchaseDataReceived", null, 0);
        }else{
            Log.e(LOG_TAG, "requestPurchaseData: DATA NOT AVAILABLE");
            renderer.threadSafeRaiseEvent("InAppPurchaseDataNotAvailable", null, 0);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.i(LOG_TAG, "onAcknowledgePurchaseResponse");
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, final String purchaseToken) {

        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "onConsumeResponse: " + Integer.toString(billingResult.getResponseCode()) + ":" + billingResult.getDebugMessage());
        }

        if(billingResult.getResponseCode() == BillingResponseCode.OK){
            // The six lists stay index-aligned: entry i of each list belongs to the same product
            // id.
            final ArrayList<String> consumedSkus = new ArrayList<String>();
            final ArrayList<Integer> consumedQtys = new ArrayList<Integer>();
            final ArrayList<String> consumedReceipt = new ArrayList<String>();
            final ArrayList<String> consumedSig = new ArrayList<String>();
            final ArrayList<String> consumedCurrency= new ArrayList<String>();
            final ArrayList<Integer> consumedPrice = new ArrayList<Integer>();

            for (Purchase purch : _purchaseMap.values()) {
                // Matching is by token, because the callback identifies the purchase only by its
                // token.
                if (TextUtils.equals(purch.getPurchaseToken(), purchaseToken)) {
                    for(String sku : purch.getSkus()){
                        consumedSkus.add(sku);
                        consumedQtys.add(purch.getQuantity());
                        consumedReceipt.add(purch.getOriginalJson());
                        consumedSig.add(purch.getSignature());
                        SkuDetails skuDetails = _skuDetailMap.get(sku);
                        consumedCurrency.add(skuDetails.getPriceCurrencyCode());
                        int micros = (int)skuDetails.getPriceAmountMicros();
                        // Micros to cents: 1,990,000 micros / 10000 = 199 cents, a price of 1.99.
                        // Integer division drops any fraction of a cent.
                        Integer cents = micros / 10000;
                        consumedPrice.add(cents);
                    }
                }
            }


            final GameRenderer renderer = GSPlayerActivity.Instance.getRenderer();
            // If the token matches no held purchase, nothing is removed and no event is raised.
            if(consumedSkus.size() > 0){
                //Release for future consumption anyway
                for(String sku : consumedSkus){
                    _purchaseMap.remove(sku);
                }

                renderer.threadSafeRaiseEvent(new Runnable() {
                    @Override
                    public void run() {
                        IGSAnalyticsProvider tracker = GSPlayerActivity.Instance.getAnalyticsManager();

                        for(int i = 0; i < consumedSkus.size(); i++){
                            String sku = consumedSkus.get(i);
                            int rowNumber = GSPurchaseTable.GetRowForItemId(sku);
                            if(rowNumber >= 0){
                                // The row returns to "unpurchased" so the consumable can be bought
                                // again.
                                GSPurchaseTable.SetItemState(rowNumber, "unpurchased");
                                GSPurchaseTable.UpdatePurchaseTable();
                                int quantity = consumedQtys.get(i).intValue();
                                String originalJson = consumedReceipt.get(i);
                                String signature = consumedSig.get(i);
                                String currency = consumedCurrency.get(i);
                                int cents = consumedPrice.get(i).intValue();
                                String itemType = GSPurchaseTable.ItemType(rowNumber);
                                tracker.trackPurchase(itemType, sku, currency, cents, "IAP", "google_play", signature, originalJson);
                                // The minted amount is the purchase quantity times the row's
                                // per-unit quantity. For example, a quantity of 3 with
                                // ItemConsumableQty 100 reports 300.
                                tracker.trackMintConsumable(GSPurchaseTable.ItemConsumableType(rowNumber), quantity * GSPurchaseTable.ItemConsumableQty(rowNumber), itemType, sku);
                            }
                        }
                    }
                });
            }
        }else{
            // A failed consume leaves the purchase in _purchaseMap, so consumeItem can be called
            // again for the same product.
            Log.e(LOG_TAG, "Consume failed: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.i(LOG_TAG, "onActivityResult called. no longer in use.");
        return true;
    }

    @Override
    public boolean getIsInitialized() {
        if(_isInitialized && _billingClient != null && _billingClient.isReady()){
            return true;
        }
        return false;
    }

    @Override
    public void buyItem(final String itemId) {
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "buyItem:" + itemId);
        }
        final SkuDetails sku = _skuDetailMap.get(itemId);
        if(sku != null){

            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "Sku Item Found for " + itemId);
            }

            GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(new Runnable(){
                @Override
                public void run(){
                    int rowNumber = GSPurchaseTable.GetRowForItemId(itemId);
                    if(rowNumber >= 0){
                        // The row is marked "pending" before the flow is launched.
                        // onPurchasesUpdated or handlePurchases later moves it on.
                        GSPurchaseTable.SetItemState(rowNumber, "pending");
                        GSPurchaseTable.UpdatePurchaseTable();
                    }

                    // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(sku)
                            .build();

                    BillingResult result = _billingClient.launchBillingFlow(GSPlayerActivity.Instance, flowParams);

                    int responseCode = result.getResponseCode();
                    // If the flow cannot be launched, the row is put back to "unpurchased" at
                    // once.
                    if(responseCode != BillingResponseCode.OK){
                        Log.e(LOG_TAG, "Error in launchBillingFlow:" + Integer.toString(responseCode));
                        if(rowNumber >= 0){
                            GSPurchaseTable.SetItemState(rowNumber, "unpurchased");
                            GSPurchaseTable.UpdatePurchaseTable();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void consumeItem(final String itemId) {
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "consumeItem:" + itemId);
        }

        final Purchase purch = _purchaseMap.get(itemId);
        if(purch != null){
            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "asyncConsume:" + itemId);
            }
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purch.getPurchaseToken())
                    .build();
            _billingClient.consumeAsync(consumeParams, this);
        }else{
            Log.e(LOG_TAG, "Could not find unconsumed purchase for " + itemId);
        }
    }

    @Override
    public void requestPurchaseData(String[] products) {
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            // products must not be null, since its length is read before anything else.
            Log.d(LOG_TAG, "requestPurchaseData: " + Integer.toString(products.length));
        }

        if(getIsInitialized()){
            List<String> subList = new ArrayList<String>();
            for(String prod : products){
                subList.add(prod);
            }

            //Get IAP purchase items
            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "requestPurchaseData: IAP");
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(subList).setType(BillingClient.SkuType.INAPP);
            _billingClient.querySkuDetailsAsync(params.build(), this);

            //Get Subscription Items
            if(_hasSubscriptions && _subsSupported){
                if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                    Log.d(LOG_TAG, "requestPurchaseData: SUBS");
                }
                params = SkuDetailsParams.newBuilder();
                params.setSkusList(subList).setType(BillingClient.SkuType.SUBS);
                _billingClient.querySkuDetailsAsync(params.build(), this);
            }
        }else{
            // Replaces any request stored earlier.
            _pendingPurchaseDataRequest = products;
        }
    }

    /**
     * Raises one data event once both restore queries have answered. With both pending, the first
     * callback finds the other flag still set and raises nothing. The second callback raises the
     * event using its own success value.
     */
    private void notifyEngine(boolean success){
        if(!pendingSubQuery && !pendingIapQuery){
            final GameRenderer renderer = GSPlayerActivity.Instance.getRenderer();
            if(success){
                renderer.threadSafeRaiseEvent("InAppPurchaseDataReceived", null, 0);
            }else{
                renderer.threadSafeRaiseEvent("InAppPurchaseDataNotAvailable", null, 0);
            }
        }
    }

    @Override
    public void restorePurchases() {
        _restoreCalled = true;
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "restorePurchases");
        }

        pendingIapQuery = true;
        // This flag follows the same condition that decides whether the subscription query below
        // is sent, so notifyEngine is not left waiting for a callback that never comes.
        pendingSubQuery = _hasSubscriptions && _subsSupported;

        _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                        // The flag is cleared before notifyEngine so that this query counts as
                        // answered.
                        pendingIapQuery = false;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchases(list);
                            notifyEngine(true);
                        } else {
                            Log.i(LOG_TAG, "restorePurchases error: " + billingResult.getDebugMessage());
                            notifyEngine(false);
                        }
                    }
                });

        if(_hasSubscriptions && _subsSupported) {
            _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
                            pendingSubQuery = false;
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                handlePurchases(list);
                                notifyEngine(true);
                            } else {
                                Log.i(LOG_TAG, "restorePurchases error: " + billingResult.getDebugMessage());
                                notifyEngine(false);
                            }
                        }
                    });
        }
    }

    /**
     * For each product id in each purchase that has a table row and a valid signature, maps the
     * Play purchase state onto the row's state on the renderer. Product ids with no row, or whose
     * signature fails, keep their row as it was. A single table refresh follows the whole pass.
     */
    private void handlePurchases(final List<Purchase> purchases){
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "handlePurchases: " + Integer.toString(purchases.size()));
        }

        // For an empty list nothing is queued, not even a table refresh.
        if(purchases.size() < 1){
            return;
        }
        // Inside the anonymous Runnable, this refers to the runnable, so the outer object is
        // captured here to serve as the acknowledge listener.
        final GoogleBillingInAppPurchase self = this;
        GSPlayerActivity.Instance.getRenderer().threadSafeRaiseEvent(
                new Runnable(){
                    @Override
                    public void run(){
                        for(Purchase purch : purchases){
                            for(String sku : purch.getSkus()){

                                int rowNumber = GSPurchaseTable.GetRowForItemId(sku);
                                int state = purch.getPurchaseState();

                                if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                    Log.d(LOG_TAG, "handling SKU:" + sku + " / row:" + Integer.toString(rowNumber) + " / state: " + Integer.toString(state));
                                }
                                if(rowNumber >= 0){
                                    // The check runs once per product id, so a purchase covering
                                    // several products is verified several times.
                                    boolean verified = verifyPurchase(purch.getOriginalJson(), purch.getSignature());
                                    if(verified){
                                        // Purchase states other than the three below leave the row
                                        // unchanged.
                                        switch(state){
                                            case 2: // Pending
                                                if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                                    Log.d(LOG_TAG, "marking pending...");
                                                }
                                                GSPurchaseTable.SetItemState(rowNumber, "pending");
                                            break;

                                            case 1: // purchase completed
                                                IGSAnalyticsProvider aTracker = GSPlayerActivity.Instance.getAnalyticsManager();
                                                if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                                    Log.d(LOG_TAG, "Gettng sku details");
                                                }
                                                SkuDetails skuDetails =  _skuDetailMap.get(sku);

                                                if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                                    Log.d(LOG_TAG, "marking purchased...");
                                                }
                                                // Purchases that are already acknowledged skip both
                                                // branches and only get their row state set, so
                                                // restoring them sends no analytics.
                                                if(!purch.isAcknowledged()){
                                                    // Consumables are not acknowledged here. They are
                                                    // completed later through consumeItem and
                                                    // consumeAsync.
                                                    if(GSPurchaseTable.IsConsumable(rowNumber)){
                                                        //Hang on to the purchase obj for later on
                                                        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                                            Log.d(LOG_TAG, "setting up for future consumption...");
                                                        }
                                                        // Keyed by product id, so a later purchase of the
                                                        // same product replaces the one held here.
                                                        _purchaseMap.put(sku, purch);
                                                    }else{
                                                        //Otherwise acknowledge for now
                                                        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                                            Log.d(LOG_TAG, "acknowledging purchase...");
                                                        }
                                                        // To be acknowledged
                                                        AcknowledgePurchaseParams ackPurchase = AcknowledgePurchaseParams.newBuilder()
                                                                .setPurchaseToken(purch.getPurchaseToken())
                                                                .build();
                                                        _billingClient.acknowledgePurchase(ackPurchase, self);

                                                        if(aTracker != null){
                                                            String itemType = GSPurchaseTable.ItemType(rowNumber);
                                                            int micros = (int)skuDetails.getPriceAmountMicros();
                                                            // Same micros-to-cents conversion as
                                                            // onConsumeResponse; for example, 4,990,000 micros
                                                            // becomes 499.
                                                            int cents = micros / 10000;
                                                            // When the row has no item type, the store title is
                                                            // used instead.
                                                            if(itemType == null){
                                                                itemType = skuDetails.getTitle();
                                                            }
                                                            aTracker.trackPurchase(itemType, sku, skuDetails.getPriceCurrencyCode(), cents, "IAP", "google_play", purch.getOriginalJson(), purch.getSignature());
                                                        }
                                                    }
                                                }

                                                // The product type comes from the cached details.
                                                // Only a subscription that will not auto-renew
                                                // becomes "expiring"; every other completed
                                                // purchase, consumables included, becomes
                                                // "purchased".
                                                if(BillingClient.SkuType.SUBS.equals(skuDetails.getType()) && !purch.isAutoRenewing()){
                                                    if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                                        Log.d(LOG_TAG, "Setting as expiring");
                                                    }
                                                    GSPurchaseTable.SetItemState(rowNumber, "expiring");
                                                }else{
                                                    if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                                        Log.d(LOG_TAG, "Setting as purchased");
                                                    }
                                                    GSPurchaseTable.SetItemState(rowNumber, "purchased");
                                                }

                                            break;

                                            case 0: // Unspecified state
                                                if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                                                    Log.d(LOG_TAG, "Setting as unpurchased");
                                                }
                                                GSPurchaseTable.SetItemState(rowNumber, "unpurchased");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        GSPurchaseTable.UpdatePurchaseTable();
                    }
                }
        );
    }

    /**
     * Decodes the Base64 key into an X.509 RSA public key, then checks the Base64 signature over
     * the receipt JSON bytes with SHA1withRSA. An exception in either stage, or a signature that
     * does not match, gives false.
     */
    private boolean verifyPurchase(String originalJson, String signature){
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "verifyPurchase");
        }
        byte[] keyBytes = null;
        PublicKey publicKey = null;

        try{
            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "Getting Public Key");
            }
            // The key is decoded and rebuilt on every call; nothing is cached between purchases.
            keyBytes = Base64.decode(_googleLicenseKey, Base64.DEFAULT);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(spec);
        }catch(Exception e){
            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "verifyPurchase: false");
            }
            Log.e(LOG_TAG, e.toString());
            return false;
        }

        try{
            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "Checking Signature");
            }
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(originalJson.getBytes());
            boolean verified = sig.verify(Base64.decode(signature, Base64.DEFAULT));
            if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
                Log.d(LOG_TAG, "verifyPurchase: " + Boolean.toString(verified));
            }
            return verified;
        }catch(Exception e){
            Log.e(LOG_TAG, e.toString());
        }

        // Reached only when the signature check above threw an exception.
        if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
            Log.d(LOG_TAG, "verifyPurchase: false");
        }
        return false;
    }
}
