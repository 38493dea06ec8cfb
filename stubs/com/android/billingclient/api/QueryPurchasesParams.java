/* Stand-in for Google Play billing, which is not rebuilt here (see README). */
package com.android.billingclient.api;

/** The builder is the params object itself. */
public class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
