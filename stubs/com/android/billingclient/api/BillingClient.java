/* Stand-in for Google Play billing, which is not rebuilt here (see README). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once, describes any product it is asked for and answers on the main looper. It owns
 * no purchases: only test code adds to {@link #owned}. A billing flow for a product that is not
 * owned ends with USER_CANCELED. The builder is the client itself.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    static final List<Purchase> owned = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "OK");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Marks the client ready and reports OK at once, unlike Play billing, which must bind to the
     * Play Store service and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    /**
     * Describes any product asked for, whereas Play billing returns details only for products set
     * up for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            details.add(new ProductDetails(p.productId, p.productType));
        }
        main.post(() -> l.onProductDetailsResponse(ok(), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : owned) {
            if (p.productType.equals(params.productType)) result.add(p);
        }
        main.post(() -> l.onQueryPurchasesResponse(ok(), result));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
        }
        main.post(() -> l.onAcknowledgePurchaseResponse(ok()));
    }

    /**
     * Shows no purchase screen and answers only from the owned list, unlike Play billing, which
     * shows its purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams d : params.productDetailsParamsList) {
            for (Purchase p : owned) {
                if (p.productId.equals(d.productDetails.productId)) bought.add(p);
            }
        }
        main.post(() -> listener.onPurchasesUpdated(bought.isEmpty()
                ? new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled")
                : ok(), bought.isEmpty() ? null : bought));
        return ok();
    }
}
