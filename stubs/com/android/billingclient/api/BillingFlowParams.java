// Stand-in for Google Play Billing's BillingFlowParams (a billing service, not rebuilt here).
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails_ = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params_ = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params_.skuDetails_ = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params_;
        }
    }
}
