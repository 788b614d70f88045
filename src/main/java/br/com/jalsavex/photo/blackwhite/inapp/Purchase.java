/*
 * Holds one purchase's raw JSON and its signature, and pulls the sku and token out at
 * construction. Inventory is keyed by getSku, and getToken is what consuming sends.
 */
package br.com.jalsavex.photo.blackwhite.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, as Play describes it in its purchase JSON.
 */
public class Purchase {
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string for a missing key, not null or an exception. Invalid
        // JSON throws from the JSONObject constructor.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }

    @Override
    public String toString() { return "PurchaseInfo: " + mOriginalJson; }
}
