/*
 * Keeps the purchases held for the player in insertion order, keyed by product id, behind the
 * class lock. A later purchase with the same id replaces the earlier one, and getPurchases returns
 * a new list, so callers can change it without touching what is held. handlePurchase removes the
 * id, so isPurchased turns false for it.
 */
package com.taltavik.riextensions.billing;

import com.taltavik.riextensions.utilities.Log2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The purchases the store holds for the player. Stand-in for the store, which is not to be had
 * here: it answers unpaid, holding nothing, and only a test's own call (setPurchasedForTest) may
 * set a purchase.
 */
public class Service {
    private static final LinkedHashMap<String, PurchaseInfo> purchases = new LinkedHashMap<String, PurchaseInfo>();

    /** For tests only: the store holds this purchase from now on. */
    public static synchronized void setPurchasedForTest(PurchaseInfo purchase) {
        purchases.put(purchase.productId, purchase);
    }

    public static synchronized boolean isPurchased(String productId) {
        return purchases.containsKey(productId);
    }

    public static synchronized ArrayList<PurchaseInfo> getPurchases() {
        return new ArrayList<PurchaseInfo>(purchases.values());
    }

    /**
     * Consumes a delivered purchase at the store, so that it can be bought again.
     */
    public static synchronized void handlePurchase(PurchaseInfo purchase) {
        // Removing an id that is not held changes nothing but is still logged.
        purchases.remove(purchase.productId);
        Log2.log("Purchase consumed: " + purchase.productId);
    }
}
