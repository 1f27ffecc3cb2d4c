// Stand-in for Google Play Billing's BillingClient (a billing service, not rebuilt here). It answers on the
// main looper. Setup succeeds unless a test sets another code; details come from the product list
// that a test or a run fills; a purchase flow answers unpaid (USER_CANCELED, no purchase) unless a
// test sets the result of the next flow; consume answers OK for the token given.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** In-app products on sale: SKU to price. */
    public static final Map<String, String> products = new LinkedHashMap<>();
    public static int setupResponseCode = BillingResponseCode.OK;
    private static BillingResult nextFlowResult_ = null;
    private static List<Purchase> nextFlowPurchases_ = null;
    private final PurchasesUpdatedListener listener_;
    private final Handler handler_ = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        listener_ = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Sets what the next purchase flow ends in; the one after it answers unpaid again. */
    public static void setNextPurchaseFlowResult(int responseCode, List<Purchase> purchases) {
        nextFlowResult_ = new BillingResult(responseCode);
        nextFlowPurchases_ = purchases;
    }

    public void startConnection(BillingClientStateListener listener) {
        BillingResult result = new BillingResult(setupResponseCode);
        handler_.post(() -> listener.onBillingSetupFinished(result));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (SkuType.INAPP.equals(params.getSkuType()) && products.containsKey(sku)) {
                details.add(new SkuDetails(sku, products.get(sku)));
            }
        }
        handler_.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = nextFlowResult_ != null ? nextFlowResult_ : new BillingResult(BillingResponseCode.USER_CANCELED);
        List<Purchase> purchases = nextFlowPurchases_;
        nextFlowResult_ = null;
        nextFlowPurchases_ = null;
        handler_.post(() -> listener_.onPurchasesUpdated(result, purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        handler_.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener_ = null;

        public Builder setListener(PurchasesUpdatedListener listener) {
            listener_ = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener_);
        }
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
    }
}
