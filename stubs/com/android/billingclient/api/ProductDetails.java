/*
 * Stand-in for Google Play Billing (com.android.billingclient), which no registry here serves.
 * It answers as a store would for a user who has paid nothing: setup OK, no owned purchases,
 * and a purchase flow that the user cancels.
 */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /** The plain title this stand-in holds for every product, e.g. "Support support_01". */
    public String getTitle() {
        return "Support " + productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails(productId);
    }

    public static class OneTimePurchaseOfferDetails {
        private final String productId;

        OneTimePurchaseOfferDetails(String productId) {
            this.productId = productId;
        }

        /** The price text this stand-in holds: support_01 costs $1, support_02 $2, and so on. */
        public String getFormattedPrice() {
            String digits = productId.replaceAll("\\D", "");
            return "$" + (digits.isEmpty() ? 1 : Integer.parseInt(digits)) + ".00";
        }
    }
}
