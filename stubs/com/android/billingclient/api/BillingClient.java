// Stand-in for Google Play Billing (not on Maven Central), written from its callers here.
// It connects at once and answers only from the Play account that a test gives it with
// setStoreForTesting: products and purchases on record, none by default. A billing flow always
// answers unpaid: onPurchasesUpdated with USER_CANCELED. Every answer comes on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<SkuDetails> _products = new ArrayList<>();
    private static final List<Purchase> _purchases = new ArrayList<>();

    private final Handler _main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener _listener;
    private volatile boolean _ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        _listener = listener;
    }

    /** Only a test's own call gives the store products and purchases; it replaces what was there. */
    public static synchronized void setStoreForTesting(List<SkuDetails> products, List<Purchase> purchases) {
        _products.clear();
        _products.addAll(products);
        _purchases.clear();
        _purchases.addAll(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener _listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        /**
         * Unlike the library, whose build throws when enablePendingPurchases was not called or no
         * listener was set, this stub builds a client in either case.
         */
        public BillingClient build() {
            return new BillingClient(_listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "response " + responseCode);
    }

    public void startConnection(final BillingClientStateListener listener) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                _ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return _ready;
    }

    /**
     * Answers OK for subscriptions and FEATURE_NOT_SUPPORTED for any other feature, whatever the
     * device supports, whereas the library asks the Play Store.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                if (!_ready) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                List<SkuDetails> found = new ArrayList<>();
                synchronized (BillingClient.class) {
                    for (SkuDetails product : _products) {
                        if (params.type.equals(product.getType()) && params.skus.contains(product.getSku())) {
                            found.add(product);
                        }
                    }
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                if (!_ready) {
                    listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
                    return;
                }
                List<Purchase> found = new ArrayList<>();
                synchronized (BillingClient.class) {
                    for (Purchase purchase : _purchases) {
                        if (params.productType.equals(typeOf(purchase.getSkus().get(0)))) {
                            found.add(purchase);
                        }
                    }
                }
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    /** A purchase of a product the store does not list counts as in-app. */
    private static String typeOf(String sku) {
        for (SkuDetails product : _products) {
            if (product.getSku().equals(sku)) {
                return product.getType();
            }
        }
        return SkuType.INAPP;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!_ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        _main.post(new Runnable() {
            @Override
            public void run() {
                _listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * Answers OK for any token, even before the connection is ready, and the purchase's
     * acknowledged flag stays as its JSON gives it; the library reports SERVICE_DISCONNECTED when
     * not connected.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        _main.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the library, no readiness check is made, so a consume before the
                // connection is ready still runs against the recorded purchases.
                boolean owned = false;
                synchronized (BillingClient.class) {
                    for (int i = 0; i < _purchases.size() && !owned; i++) {
                        if (_purchases.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                            _purchases.remove(i);
                            owned = true;
                        }
                    }
                }
                listener.onConsumeResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
            }
        });
    }
}
