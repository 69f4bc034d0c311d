/*
 * Front for the game's purchases: the startup restore walks the store's purchases, ad removal
 * checks both the store and a stored flag, and buying hands the product id to the platform object.
 */
package com.taltavik.bitmap;

import com.taltavik.newgameproject.shop.ShopManager;
import com.taltavik.riextensions.billing.PurchaseInfo;
import com.taltavik.riextensions.billing.Service;

/**
 * The game's billing front: a purchase goes to the platform's payment (AndroidPlatform's, through
 * the channel SDK), while restoring and ownership are asked of the store's billing.
 */
public class PurchaseManager {
    /**
     * Restores the purchases the store holds for the player, granting each of them again.
     */
    public static void initialize() {
        for (PurchaseInfo purchase : Service.getPurchases()) {
            // Each owned product is passed to ShopManager.consumeProduct, once per entry the store
            // returns.
            ShopManager.consumeProduct(purchase.productId);
        }
    }

    /**
     * Ads stay removed once the store has the purchase, or once a paid pack removed them
     * (StorePopUp.removeAds stores ADS_REMOVED).
     */
    public static boolean isAdsRemoved() {
        // Either source is enough; the stored flag counts only when it reads exactly TRUE, and a
        // missing key reads as FALSE.
        return Service.isPurchased("remove_ads") || Storage.read("ADS_REMOVED", "FALSE").equals("TRUE");
    }

    /**
     * The payment's answer comes back through the channel SDK's listener.
     */
    public static void purchase(String productId, String payload, boolean oneTime) {
        GameApp.instance.platform.removeKey(productId);
    }
}
