// Stand-in for Google Play Billing (not on Maven Central), written from its callers here.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> _skus;
        private String _type;

        public Builder setSkusList(List<String> skus) {
            _skus = skus;
            return this;
        }

        public Builder setType(String type) {
            _type = type;
            return this;
        }

        /**
         * Builds with nulls where the library throws for an unset type or list.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(_skus, _type);
        }
    }
}
