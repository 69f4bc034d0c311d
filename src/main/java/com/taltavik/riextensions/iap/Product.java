/*
 * Pairs a product id with the store's details text, which is returned exactly as given; splitting
 * it on "@" is left to the caller.
 */
package com.taltavik.riextensions.iap;

/**
 * A product as the store lists it. Its details read "title@id@description@price@currency".
 */
public class Product {
    public final String productId;
    private final String details;

    public Product(String productId, String details) {
        this.productId = productId;
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
