/*
 * Connects native game code to Google Play in-app billing through a BillingManager, handling
 * prices and purchases for a fixed set of consumable products. The constructor restores the public
 * key, fills the product list and creates the billing manager with an UpdateListener; when setup
 * finishes, product details are queried, and DetailsResponseListener stores each product's details
 * and price. A purchase started from native code runs on the UI thread and is launched from the
 * stored details; its outcome comes back through UpdateListener, which consumes successful
 * purchases and maps each token to its product. Results reach native code on the GL thread, and
 * purchasingProductID_ tracks the purchase in progress and is cleared after each reported result.
 */
package net.melratro.bubblewhirl;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melratro.bubblewhirl.billing.BillingManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GooglePlayIABManager {
    private static final String DEBUG_TAG = "GooglePlayIABManager";
    /**
     * Scrambled form of the billing public key; encryptAndDecryptKey turns it into key_ by
     * swapping characters.
     */
    private final String encryptedKey_ = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzweImiC2isQtlinqSDeWmPROalyrx8KUBub7AeG0AtbFCIdtqsbErcrNLaSMKGdnE/YdovIlUMBQCnMrMuOx5KcSRwr0pzr2jYvjzXPCjBDoeL+aTe6rJGt1BiNt5UPgvQH8Bcj9HXSzlSVgcQNVF5B1bdxEaEooTZfOU1cb9eKyHp4EUWaDD4AKWwdupzZSLmhbiUSpUO/ap++EWHR81SIuaEHGqz5necO+aj/L0JKxuj+oOhxJhoMdSv4WJS+5NQs22xca0qIWAsnrUsDYJK/xjJ48k/AV5mB+ZpPHRniR9095ScW25ZBZyCoEf3U56lKiDfmaDaVroBIkDgEYnwIDAQAB";
    private String key_ = null;
    private BillingManager billingManager_ = null;
    private UpdateListener updateListener_ = null; // updateListener for BillingManager.
    private DetailsResponseListener detailsListener = null;
    private List<String> skuList_ = null;
    private Map<String , SkuDetails> skuDetails_ = null;
    private Map<String , String > skuPriceMap_ = null;
    /**
     * Product of the purchase in progress, or empty when there is none; callbacks compare against
     * it to decide which results belong to the current purchase.
     */
    private String purchasingProductID_ = "";
    private Activity activity_;


    /**
     * Last constructed instance; the static JNI methods forward to it, and while it is null they
     * do nothing or return "".
     */
    private static GooglePlayIABManager instance_ = null;


    public GooglePlayIABManager(Activity activity) {
        // The decrypted key does not appear in the source; it is derived from the encrypted one here.
        instance_ = this;
        activity_ = activity;
        // The key is restored before BillingManager is created, because it is passed to that
        // constructor.
        key_ = encryptAndDecryptKey(encryptedKey_);
        // skuList_ and skuDetails_ are built before the billing manager exists, because finishing
        // setup triggers querySkuDetails, which passes skuList_.
        initializeSKUList();
        skuPriceMap_ = new HashMap<>();
        updateListener_ = new UpdateListener(this);
        detailsListener = new DetailsResponseListener(this);
        billingManager_ = new BillingManager(activity_, updateListener_, key_);
    }

    /**
     * Returns the cached price text, or "" when there is no instance, when the price has not been
     * fetched yet, or when the lookup throws.
     */
    public static String getSkuPriceJNI(String productID) {
        try {
            if (instance_ != null) {
                return instance_.getSkuPrice(productID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void startPurchaseJNI(String productID) {
        Log.d(DEBUG_TAG, "Java start purchase:" + productID);
        try {
            if (instance_ != null) {
                instance_.startPurchase(productID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Product details, and with them prices and purchasable items, are only requested once the
     * billing client reports that setup has finished.
     */
    private void onBillingManagerSetupFinished() {
        querySkuDetails();
    }

    private void querySkuDetails() {
        billingManager_.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList_, detailsListener);
    }

    private void updateProductPrice(String skuID, String price) {
        Log.d(DEBUG_TAG, skuID + ":" + price);
        skuPriceMap_.put(skuID, price);
    }

    /**
     * Prices are only present after a successful details query; until then every product gives "".
     */
    private String getSkuPrice(String productID) {
        if (skuPriceMap_.containsKey(productID)) {
            return skuPriceMap_.get(productID);
        }
        return "";
    }

    public void startPurchase(String productID) {
        if (billingManager_ != null) {
            // The purchase flow and the toast run on the UI thread, while native callbacks are
            // posted to the GL thread.
            activity_.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (billingManager_.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Recorded before launching so that later callbacks can match their
                        // results to this product.
                        purchasingProductID_ = productID;
                        // skuDetails_ holds null for a listed product until its details arrive.
                        // When they are missing a new query is made, and DetailsResponseListener
                        // restarts this purchase once matching details come back, because
                        // purchasingProductID_ is already set.
                        if (skuDetails_.get(purchasingProductID_) != null) {
                            billingManager_.initiatePurchaseFlow(skuDetails_.get(purchasingProductID_),
                                    BillingClient.SkuType.INAPP);
                        } else {
                            querySkuDetails();
                        }
                    } else {
                        // For any non-OK code native code is told the purchase failed; only
                        // BILLING_UNAVAILABLE also shows a message.
                        if (billingManager_.getBillingClientResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                            // This error occurs when Google play service needs update or clean.
                            Toast.makeText(Cocos2dxActivity.getContext(), "Something is wrong with the market. Please check your Google Play account setting and keep Google play service update to date.", Toast.LENGTH_LONG).show();
                        }
                        ((Cocos2dxActivity)activity_).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeOnPurchaseFailed(productID);
                            }
                        });
                    }
                }
            });
        } else {
            ((Cocos2dxActivity)activity_).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnPurchaseFailed(productID);
                }
            });
        }
    }

    public void onPurchaseFailed(List<String> productIDList) {
        // A null list reports a failure with an empty product ID; otherwise only IDs equal to the
        // current purchase are reported, each with a toast.
        if (productIDList == null) {
            ((Cocos2dxActivity)activity_).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnPurchaseFailed("");
                    purchasingProductID_ = "";
                }
            });
        } else {
            // productID is final so the posted Runnable can pass it to native code after the loop
            // has moved on.
            for (final String productID : productIDList) {
                if (purchasingProductID_.equals(productID)) {
                    Toast.makeText(Cocos2dxActivity.getContext(),
                            "Purchase failed, please try again later.", Toast.LENGTH_LONG).show();
                    ((Cocos2dxActivity)activity_).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeOnPurchaseFailed(productID);
                            purchasingProductID_ = "";
                        }
                    });
                }
            }
        }
    }

    /**
     * Unlike onPurchaseFailed, the Runnables read purchasingProductID_ when they run on the GL
     * thread rather than capturing a value. With a null or empty list the current purchase is
     * reported as failed with no matching.
     */
    public void onPurchaseCanceled(List<String> productIDList) {
        if (productIDList != null && !productIDList.isEmpty()) {
            for (String productID : productIDList) {
                if (purchasingProductID_.equals(productID)) {
                    ((Cocos2dxActivity)activity_).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeOnPurchaseFailed(purchasingProductID_);
                            purchasingProductID_ = "";
                        }
                    });
                }
            }
        } else {
            ((Cocos2dxActivity)activity_).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnPurchaseFailed(purchasingProductID_);
                    purchasingProductID_ = "";
                }
            });
        }
    }

    /**
     * receipt is the purchase token passed in by onConsumeFinished.
     */
    public void onConsumeSuccess(final String productID, final String receipt) {
        Log.d(DEBUG_TAG, "on consume success:" + productID);
        ((Cocos2dxActivity)activity_).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPurchaseSuccess(productID, receipt);
                // Cleared after native code is notified, on the same GL thread as the other places
                // that clear it.
                purchasingProductID_ = "";
            }
        });
    }


    /**
     * Lists the twelve product IDs queried from Google Play; each starts mapped to null in
     * skuDetails_ until its details arrive.
     */
    private void initializeSKUList() {
        skuList_ = new ArrayList<String>();

        skuList_.add("one_lollipop");
        skuList_.add("lollipop_pack1");
        skuList_.add("lollipop_pack2");
        skuList_.add("lollipop_pack3");
        skuList_.add("lollipop_pack4");
        skuList_.add("target_pack1");
        skuList_.add("target_pack2");
        skuList_.add("target_pack3");
        skuList_.add("target_pack4");
        skuList_.add("tiny_powerup_pack");
        skuList_.add("little_powerup_pack");
        skuList_.add("deluxe_powerup_pack");

        skuDetails_ = new HashMap<String , SkuDetails>();
        for (String sku : skuList_) {
            skuDetails_.put(sku, null);
        }
    }

    /**
     * Receives billing events from BillingManager and keeps a token-to-product map across calls,
     * so a later consume result can be traced back to its product.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {
        private GooglePlayIABManager iabManager_ = null;
        private Map<String , String > tokenToSkuMap_ = null;
        /**
         * Tokens of purchases that were pending; when one of them is consumed later, the player
         * gets extra toasts about the delayed delivery.
         */
        private List<String> pendingPurchaseTokens_ = new ArrayList<>();

        public UpdateListener (GooglePlayIABManager iabManager) {
            iabManager_ = iabManager;
            tokenToSkuMap_ = new HashMap<>();
        }

        @Override
        public void onBillingClientSetupFinished() {
            Log.d(DEBUG_TAG, "on billing client setup finished.");
            iabManager_.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, BillingResult result) {
            Log.d(DEBUG_TAG, "Consumption finished. Response code: " + result.getResponseCode());
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Looks up the product recorded in onPurchasesSuccess; the token itself is passed
                // on as the receipt.
                String productID = tokenToSkuMap_.get(token);
                Log.d(DEBUG_TAG, "Consumption successful. sku:" + productID);
                iabManager_.onConsumeSuccess(productID, token);
                if (pendingPurchaseTokens_.contains(token)) {
                    pendingPurchaseTokens_.remove(token);
                    Toast.makeText(Cocos2dxActivity.getContext(), "Your recent purchase has been processed.", Toast.LENGTH_LONG).show();
                    // The second message is shown 4000 ms after the first one.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Toast.makeText(Cocos2dxActivity.getContext(), "Re-enter the game to refresh the purchased items.", Toast.LENGTH_LONG).show();
                        }
                    }, 4000);
                }
            } else {
                Log.d(DEBUG_TAG, "Consumption failed, code:" + result.getResponseCode());
                // A consumption failure is reported as a purchase failure for the product mapped
                // to this token.
                iabManager_.onPurchaseFailed(Arrays.asList(tokenToSkuMap_.get(token)));
            }
            Log.d(DEBUG_TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesSuccess(List<Purchase> purchases) {
            // Each purchase token is mapped to its products before consuming, since
            // onConsumeFinished only receives the token. If one purchase has several SKUs, the
            // last one overwrites the earlier ones in the map.
            for (Purchase purchase : purchases) {
                Log.d(DEBUG_TAG, "on purchases updated, size:" + purchase.getSkus().size());
                for (String sku : purchase.getSkus()) {
                    tokenToSkuMap_.put(purchase.getPurchaseToken(), sku);
                }

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // Consuming lets the product be bought again; the game is told of the purchase
                // only after consumption succeeds, in onConsumeFinished.
                billingManager_.consumeAsync(consumeParams);
            }
        }

        @Override
        public void onPurchasesPending(List<Purchase> pendingPurchases) {
            // The empty list makes onPurchaseCanceled report the current purchase to native code
            // as failed and clear it, before the pending tokens are recorded.
            iabManager_.onPurchaseCanceled(new ArrayList<String>());
            for (Purchase purchase : pendingPurchases) {
                // Stored so that onConsumeFinished can recognise this purchase when it completes
                // later.
                pendingPurchaseTokens_.add(purchase.getPurchaseToken());
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(purchasingProductID_)) {
                        Toast.makeText(Cocos2dxActivity.getContext(),
                                "We will process your purchase when payment is finished.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void onPurchaseFailed(List<String> failedProductIDs) {
            iabManager_.onPurchaseFailed(failedProductIDs);
        }

        @Override
        public void onPurchaseCanceled(List<String> canceledProductIDs) {
            iabManager_.onPurchaseCanceled(canceledProductIDs);
        }
    }

    private class DetailsResponseListener implements SkuDetailsResponseListener {
        private GooglePlayIABManager iabManager_ = null;

        public DetailsResponseListener (GooglePlayIABManager iabManager) {
            iabManager_ = iabManager;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // A failed query is only logged; prices stay as they were and no purchase is retried.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.w(DEBUG_TAG, "Unsuccessful query, Error code: " + billingResult.getResponseCode());
            } else {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Replaces the null placeholder for this product, so startPurchase can
                        // launch it directly next time.
                        skuDetails_.put(skuDetails.getSku(), skuDetails);
                        iabManager_.updateProductPrice(skuDetails.getSku(), skuDetails.getPrice());
                        // Resumes a purchase that was waiting on this query; for example,
                        // startPurchase("target_pack2") without details makes a query, and when
                        // the target_pack2 details arrive here the purchase starts again with
                        // them.
                        if (skuDetails.getSku().equals(purchasingProductID_)) {
                            startPurchase(purchasingProductID_);
                        }
                    }
                }
            }
        }
    }
    private static native void nativeOnPurchaseSuccess(String productID, String receipt);
    private static native void nativeOnPurchaseFailed(String productID);


    // Restores the Google Play public key from its scrambled form.
    private String encryptAndDecryptKey(String encryptedKey) {
        // Copies the characters into a mutable array so positions can be exchanged in place.
        char [] decrypted = new char[encryptedKey.length()];
        for (int i = 0; i < encryptedKey.length(); i++) {
            decrypted[i] = encryptedKey.charAt(i);
        }
        // Some characters of the public key are swapped so that the key cannot be found as-is
        // in the executable. The swap is its own inverse, so the same loop encrypts and decrypts.
        for (int i = 44; i < encryptedKey.length(); i++) {
            // Pairs position i with its mirror j, counting inward from index 365; for example 44
            // pairs with 365 and 45 with 364. The loop stops once i reaches j, so positions 44 to
            // 204 are each swapped once with 365 to 205, and characters before 44 or after 365
            // stay in place.
            int j = 365 - (i - 44);
            if (i >= j) {
                break;
            }
            char swap = decrypted[i];
            decrypted[i] = decrypted[j];
            decrypted[j] = swap;
        }
        return String.copyValueOf(decrypted);
    }
}
