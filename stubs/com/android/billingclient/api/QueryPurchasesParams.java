// Stand-in for Google Play Billing (not on Maven Central), written from its callers here.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String _productType;

        public Builder setProductType(String productType) {
            _productType = productType;
            return this;
        }

        /**
         * Unlike the real builder, accepts an unset product type.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(_productType);
        }
    }
}
