// Stand-in for Google Play Billing's BillingResult (a billing service, not rebuilt here).
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode_;

    public BillingResult(int responseCode) {
        responseCode_ = responseCode;
    }

    public int getResponseCode() {
        return responseCode_;
    }
}
