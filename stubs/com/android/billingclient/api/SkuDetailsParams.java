// Stand-in for Google Play Billing's SkuDetailsParams (a billing service, not rebuilt here).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> skusList_ = null;
    private String skuType_ = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList_;
    }

    public String getSkuType() {
        return skuType_;
    }

    public static class Builder {
        private final SkuDetailsParams params_ = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params_.skusList_ = skusList;
            return this;
        }

        public Builder setType(String type) {
            params_.skuType_ = type;
            return this;
        }

        /**
         * Nothing is checked here; Play Billing's build throws when the SKU type or list is unset.
         */
        public SkuDetailsParams build() {
            return params_;
        }
    }
}
