/*
 * Logs how many ids were asked for and returns an empty array, never null, so callers simply
 * iterate over nothing.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.utilities.Log2;

/**
 * The store's product listing. Stand-in for the store, which is not to be had here: it lists no
 * products, so the game keeps its own product texts.
 */
public class Service {
    public static Product[] fetchProducts(String[] productIds) {
        Log2.log("Store asked for " + productIds.length + " products, lists none");
        return new Product[0];
    }
}
