// Stand-in for Google Play Billing (not on Maven Central), written from its callers here.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails _skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            _skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(_skuDetails);
        }
    }
}
