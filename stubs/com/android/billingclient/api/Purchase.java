/* Stand-in for Google Play billing, which is not rebuilt here (see README). */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Only test code creates purchases: the stand-in owns none of its own. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String productId;
    final String productType;
    boolean acknowledged;

    Purchase(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return "token:" + productType + ":" + productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
