// Stand-in for Google Play Billing's Purchase (a billing service, not rebuilt here): read from its original
// JSON, {"purchaseToken": ..., "productIds": [...], "purchaseState": a PurchaseState value}, which
// its signature signs.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String originalJson_;
    private final String signature_;
    private final JSONObject json_;

    public Purchase(String originalJson, String signature) throws JSONException {
        originalJson_ = originalJson;
        signature_ = signature;
        json_ = new JSONObject(originalJson);
    }

    public String getPurchaseToken() {
        return json_.optString("purchaseToken");
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray productIds = json_.optJSONArray("productIds");
        for (int i = 0; productIds != null && i < productIds.length(); i++) {
            skus.add(productIds.optString(i));
        }
        return skus;
    }

    public int getPurchaseState() {
        // Returns the stored purchaseState unchanged, defaulting to UNSPECIFIED_STATE; Play
        // Billing instead maps its raw stored code onto these constants.
        return json_.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getOriginalJson() {
        return originalJson_;
    }

    public String getSignature() {
        return signature_;
    }

    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
