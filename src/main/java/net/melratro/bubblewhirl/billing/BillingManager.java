/*
 * Wraps a Play Billing client for one activity and turns its callbacks into calls on a
 * BillingUpdatesListener. The constructor starts connecting at once, and the listener hears
 * onBillingClientSetupFinished only when setup answers OK. Detail queries, purchase flows and
 * consumes pass through to the client. Every purchase outcome comes back through
 * onPurchasesUpdated, which checks each purchase's signature before sorting it into failed, bought
 * or pending.
 */
package net.melratro.bubblewhirl.billing;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play Billing for GooglePlayIABManager. A purchase reaches the listener as bought
 * or pending only when its signature verifies with the app's public key.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String DEBUG_TAG = "BillingManager";
    private final Activity activity_;
    private final BillingUpdatesListener updatesListener_;
    private final String base64PublicKey_;
    private final BillingClient billingClient_;
    /**
     * Overwritten by the setup callback with whatever code it reports, OK or not; nothing resets
     * it later.
     */
    private int billingClientResponseCode_ = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    /**
     * The failure and cancel callbacks carry product IDs rather than purchases, and that list can
     * be null when the result named no purchase.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onPurchasesSuccess(List<Purchase> purchases);

        void onPurchasesPending(List<Purchase> pendingPurchases);

        void onPurchaseFailed(List<String> failedProductIDs);

        void onPurchaseCanceled(List<String> canceledProductIDs);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener, String base64PublicKey) {
        activity_ = activity;
        updatesListener_ = updatesListener;
        base64PublicKey_ = base64PublicKey;
        // Registers this object for purchase updates; enabling pending purchases is what lets Play
        // report the PENDING purchases that onPurchasesUpdated sorts out.
        billingClient_ = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient_.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Recorded before the check, so a failed setup such as BILLING_UNAVAILABLE can
                // still be read through the getter even though the listener hears nothing.
                billingClientResponseCode_ = billingResult.getResponseCode();
                Log.d(DEBUG_TAG, "Setup finished. Response code: " + billingClientResponseCode_);
                if (billingClientResponseCode_ == BillingClient.BillingResponseCode.OK) {
                    updatesListener_.onBillingClientSetupFinished();
                }
            }
        });
    }

    /** The setup's response code; SERVICE_DISCONNECTED until setup has finished. */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode_;
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        // The answer goes to the caller's listener, not to updatesListener_.
        billingClient_.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails, String billingType) {
        // Only opens the purchase screen; the outcome arrives later through onPurchasesUpdated.
        billingClient_.launchBillingFlow(activity_, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void consumeAsync(ConsumeParams consumeParams) {
        // The client gives the result first, but the listener receives the token first.
        billingClient_.consumeAsync(consumeParams,
                (billingResult, purchaseToken) -> updatesListener_.onConsumeFinished(purchaseToken, billingResult));
    }

    /**
     * Example: an OK result holds three purchases. One fails the signature check and has SKUs a
     * and b, one is PURCHASED and one is PENDING. This calls onPurchaseFailed([a, b]), then
     * onPurchasesSuccess and then onPurchasesPending, each with one purchase. A verified purchase
     * in any other state reaches no callback. An OK result with a null list falls to the last
     * branch and fails with null.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            List<String> invalidSkus = new ArrayList<>();
            List<Purchase> bought = new ArrayList<>();
            List<Purchase> pending = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (!isSignatureValid(purchase)) {
                    // A failed check condemns every SKU of that purchase, and its state is never
                    // looked at.
                    invalidSkus.addAll(purchase.getSkus());
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    bought.add(purchase);
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    pending.add(purchase);
                }
            }
            // Each list is sent only if it is non-empty, so an OK result with an empty list calls
            // nothing.
            if (!invalidSkus.isEmpty()) {
                updatesListener_.onPurchaseFailed(invalidSkus);
            }
            if (!bought.isEmpty()) {
                updatesListener_.onPurchasesSuccess(bought);
            }
            if (!pending.isEmpty()) {
                updatesListener_.onPurchasesPending(pending);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            updatesListener_.onPurchaseCanceled(skusOf(purchases));
        } else {
            Log.w(DEBUG_TAG, "Purchase failed. Response code: " + responseCode);
            updatesListener_.onPurchaseFailed(skusOf(purchases));
        }
    }

    // The SKUs of all the purchases, or null when there are none.
    private static List<String> skusOf(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return null;
        }
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases) {
            skus.addAll(purchase.getSkus());
        }
        return skus;
    }

    // Verifies the SHA1withRSA signature of the purchase's original JSON with the public key. A key
    // or signature that can't be read makes the purchase invalid.
    private boolean isSignatureValid(Purchase purchase) {
        try {
            // The key is decoded and parsed again for each purchase; bad Base64 or a malformed key
            // throws into the catch below.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey_, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            // These bytes must equal the ones Play signed; String.getBytes uses the default
            // charset, which is UTF-8 on Android.
            signature.update(purchase.getOriginalJson().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "Purchase signature can't be verified: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
