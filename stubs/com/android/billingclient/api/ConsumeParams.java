// Stand-in for Google Play Billing's ConsumeParams (a billing service, not rebuilt here).
package com.android.billingclient.api;

public class ConsumeParams {
    private String purchaseToken_ = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken_;
    }

    public static class Builder {
        private final ConsumeParams params_ = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params_.purchaseToken_ = purchaseToken;
            return this;
        }

        /**
         * Builds even with no token set; Play Billing's builder throws then.
         */
        public ConsumeParams build() {
            return params_;
        }
    }
}
