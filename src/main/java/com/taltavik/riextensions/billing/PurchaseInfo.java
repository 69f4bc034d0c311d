/*
 * Identifies a purchase by product id, the key billing Service stores it under.
 */
package com.taltavik.riextensions.billing;

/**
 * A purchase the store holds for the player.
 */
public class PurchaseInfo {
    public final String productId;

    public PurchaseInfo(String productId) {
        this.productId = productId;
    }
}
