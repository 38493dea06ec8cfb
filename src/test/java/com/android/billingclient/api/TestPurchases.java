package com.android.billingclient.api;

/** Test code alone gives the billing stand-in a purchase. */
public final class TestPurchases {
    public static Purchase give(String productId, String productType) {
        Purchase purchase = new Purchase(productId, productType);
        BillingClient.owned.add(purchase);
        return purchase;
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
