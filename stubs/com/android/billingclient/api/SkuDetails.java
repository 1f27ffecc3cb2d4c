// Stand-in for Google Play Billing's SkuDetails (a billing service, not rebuilt here).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku_;
    private final String price_;

    public SkuDetails(String sku, String price) {
        sku_ = sku;
        price_ = price;
    }

    public String getSku() {
        return sku_;
    }

    public String getPrice() {
        return price_;
    }
}
