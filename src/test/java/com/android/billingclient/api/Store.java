package com.android.billingclient.api;

/**
 * Test-only access to the billing stand-in: the one place that may make the user a payer.
 */
public final class Store {
    public static void reset() {
        BillingClient.owned.clear();
        BillingClient.completing = null;
    }

    /** The user already owns the product. */
    public static void own(String productId) {
        BillingClient.owned.add(new Purchase(productId, "token-" + productId));
    }

    /** The next purchase flow completes with the product bought. */
    public static void completeNextPurchase(String productId) {
        BillingClient.completing = new Purchase(productId, "token-" + productId);
    }

    public static boolean isAcknowledged(String productId) {
        for (Purchase purchase : BillingClient.owned) {
            if (purchase.getProducts().contains(productId)) return purchase.isAcknowledged();
        }
        return false;
    }
}
