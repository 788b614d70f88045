package br.com.jalsavex.photo.blackwhite.inapp;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned items found by IabHelper.queryInventory, by sku.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Returns the purchase of the sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
