/*
 * Application subclass that connects the app to Google Play Billing and also tracks whether the
 * screen is on and shows toasts. A subclass calls setupSkus with space-separated product ids. That
 * builds the query lists, creates the BillingClient and connects, and a successful connection
 * fills two maps of product details keyed by product id. purchase launches the buy flow from the
 * cached in-app details, and Play reports the outcome to purchaseListener. restorePurchases sends
 * owned-purchase queries to queryListener. Both listeners pass their results to handlePurchases,
 * which acknowledges new purchases, matches product ids against the configured lists and reports
 * the pro state through AdUtils.
 */
package com.ht.commons;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import base.BaseApplication;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import utils.AdLogger;
import utils.AdUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BillingApplication extends BaseApplication {

    // Google play
    private BillingClient billingClient;
    /**
     * Details from the latest subscription query, keyed by product id. Each response clears and
     * refills the map, so it stays empty until setupSkus has connected successfully.
     */
    Map<String,ProductDetails> subsDetails = new HashMap<>();
    Map<String,ProductDetails> inappDetails = new HashMap<>();
    /**
     * setupSkus overwrites these defaults with its raw argument strings. Queries and matching use
     * the split id lists below instead.
     */
    private String inappSku         = "sku_pro_inapp";
    private String  weeklySubSku    = "sku_pro_sub_weekly";
    private String  monthlySubSku   = "sku_pro_sub_monthly";
    private String  yearlySubSku    = "sku_pro_sub_yearly";
    /**
     * Holds each space-separated id from the in-app argument. isProductSku matches against these
     * ids, and inappParams holds the same ids as query entries.
     */
    private Vector<String> inappSkus = new Vector<String>();
    private List<QueryProductDetailsParams.Product> inappParams = new LinkedList<>();
    /**
     * Weekly, monthly and yearly ids are pooled here and in subsParams, so matching does not tell
     * the tiers apart.
     */
    private Vector<String> subsSkus  = new Vector<String>();
    private List<QueryProductDetailsParams.Product> subsParams   = new LinkedList<>();
    /**
     * Set by whichever details response arrives first, even when that response carries an error
     * code.
     */
    private boolean productsLoaded = false;

    /**
     * The last toast shown, cancelled before the next one so that rapid messages replace each
     * other rather than queue up.
     */
    Toast toast = null;
    /**
     * Assigned in onCreate and null before then; showToast depends on it.
     */
    static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Static and written from the receiver, so every caller sees the same value.
     */
    private static boolean screenOn;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                AdLogger.info("phone_screen", "on");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                AdLogger.info("phone_screen", "off");
            }
        }
    };

    public void registerScreenReceiver() {
        // Seeds the flag with the current state so isScreenOn is correct before any broadcast
        // arrives. Screen on/off broadcasts only reach receivers registered at runtime, as here.
        screenOn = ((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * Stays false until registerScreenReceiver has been called.
     */
    public static boolean isScreenOn() {
        return screenOn;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void showToast(final String text) {
        // Posts to the main looper so that billing callbacks on other threads can call this. The
        // toast field is therefore only touched on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (toast != null) toast.cancel();
                toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            AdLogger.debug("onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            // Cancelled or failed purchases return a non-OK code and are only logged.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                handlePurchases(purchases, PurchaseSource.ON_PURCHASE);
            }
        }
    };

    /**
     * Shared by the subscription query and the in-app query, so handlePurchases runs once per
     * product type. Each of those runs calls AdUtils.setPurchased separately.
     */
    private PurchasesResponseListener queryListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            AdLogger.debug("onQueryPurchasesResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                handlePurchases(purchases, PurchaseSource.ON_QUERY);
            }
        }
    };

    /**
     * Sends two independent async queries, one for subscriptions and one for in-app products,
     * whose responses may arrive in either order.
     */
    private void queryProductDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(subsParams).build();
        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        AdLogger.debug("IAP SUBS onProductDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()
                                + " " + list.size());
                        // Clearing first means an id missing from the new response no longer
                        // resolves to stale details.
                        subsDetails.clear();
                        for(ProductDetails p: list) {
                            subsDetails.put(p.getProductId(), p);
                        }
                        productsLoaded = true;
                    }
                }
        );

        params = QueryProductDetailsParams.newBuilder()
                .setProductList(inappParams).build();
        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        AdLogger.debug("IAP INAPP onProductDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()
                                + " " + list.size());
                        inappDetails.clear();
                        for(ProductDetails p: list) {
                            inappDetails.put(p.getProductId(), p);
                        }
                        productsLoaded = true;
                    }
                }
        );
    }

    /**
     * Queries both product types with the same listener. Each response is handled separately.
     */
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                queryListener);
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                queryListener);

    }

    /**
     * On success only product details are fetched; owned purchases are queried only through
     * restorePurchases. On failure the library's debug message is shown as a toast.
     */
    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                } else {
                    showToast(billingResult.getDebugMessage());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Each argument may be null to skip that tier, or may hold several ids separated by single
     * spaces; for example, "pro_a pro_b" adds two INAPP entries. The lists are appended to rather
     * than replaced, so a second call adds the ids again. This must run before purchase or
     * restorePurchases, because both use billingClient.
     */
    protected void setupSkus(String skuInApp, String skuWeek, String skuMonth, String skuYear) {
        if (skuInApp != null) {
            inappSku = skuInApp;
            for (String s : skuInApp.split(" ")) {
                inappSkus.add(s);
                inappParams.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(s)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
        }
        if (skuWeek != null) {
            weeklySubSku = skuWeek;
            for (String s : skuWeek.split(" ")) {
                subsSkus.add(s);
                subsParams.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(s)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }
        }
        if (skuMonth != null) {
            monthlySubSku = skuMonth;
            for (String s : skuMonth.split(" ")) {
                subsSkus.add(s);
                subsParams.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(s)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }
        }
        if (skuYear != null) {
            yearlySubSku = skuYear;
            for (String s : skuYear.split(" ")) {
                subsSkus.add(s);
                subsParams.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(s)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());
            }
        }

        // With pending purchases enabled, a purchase that has not completed arrives in a
        // non-PURCHASED state, and handlePurchases skips it.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        startConnection();
    }

    /**
     * Case-insensitive match against every configured in-app and subscription id; a null or empty
     * id returns false.
     */
    boolean isProductSku(String sku) {
        if (sku == null || sku.isEmpty()) return false;
        for (String s : inappSkus) {
            if (sku.equalsIgnoreCase(s)) return true;
        }
        for (String s : subsSkus) {
            if (sku.equalsIgnoreCase(s)) return true;
        }
        return false;
    }

    /**
     * When neither details map has data, starts a new connection so the details reload. The
     * purchase query is sent immediately in either case.
     */
    public void restorePurchases() {
        if (inappDetails.size() == 0 && subsDetails.size() == 0) {
            startConnection();
        }
        queryPurchases();
    }

    enum PurchaseSource {
        ON_PURCHASE,
        ON_QUERY,
    }

    /**
     * Collects the product ids of completed purchases, acknowledging any not yet acknowledged. It
     * then checks whether any id is a configured product and reports the result differently for a
     * new purchase and a restore.
     */
    private void handlePurchases(List<Purchase> purchases, PurchaseSource src) {
        // all the products
        List<String> products = new Vector<>();
        for (Purchase purchase : purchases) {
            // A pending purchase is neither acknowledged nor counted toward pro.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Play Billing requires each completed purchase to be acknowledged. The result is
                // only logged, and the next query resends the purchase if it is still
                // unacknowledged.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(
                            ack,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    AdLogger.debug("acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                                }
                            }
                    );
                }
                // One purchase can cover several product ids, and all of them are checked.
                products.addAll(purchase.getProducts());
            }
        }

        // Only the first matching id produces a toast and an analytics event; the loop then stops.
        boolean isPro = false;
        for (String s : products) { // only check the product items
            if (isProductSku(s)) {
                if (src == PurchaseSource.ON_QUERY) {
                    showToast("Purchase is restored successfully");
                    AdUtils.logEvent("Purchased_Restored", "SKU", s);
                } else if (src == PurchaseSource.ON_PURCHASE){
                    showToast("Product is purchased successfully");
                    AdUtils.logEvent("Purchased_Success", "SKU", s);
                }
                isPro = true;
                break;
            }
        }
        // A query passes isPro either way, so a query with no match passes false. A new purchase
        // calls onPurchased only when an id matched.
        if (src == PurchaseSource.ON_QUERY) {
            AdUtils.setPurchased(isPro);
        } else if (src == PurchaseSource.ON_PURCHASE
                && isPro == true) {
            AdUtils.onPurchased();
        }
    }

    /**
     * Returns the library's response code. A client that is not ready only triggers a warning, and
     * the launch is still attempted.
     */
    private int launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (billingClient.isReady() == false) {
                AdLogger.warn("launchBillingFlow: BillingClient is not ready");
            }
            BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
            int responseCode = billingResult.getResponseCode();
            AdLogger.debug("launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
            return responseCode;
    }

    /**
     * Takes the first space-separated id and looks it up only in the in-app details map; for
     * example, "pro_a pro_b" buys pro_a. If the id has no entry, a toast is shown and the client
     * reconnects so the details can load before the next attempt.
     */
    public void purchase(Activity activity, String productDetails) {
        if (productDetails == null || productDetails.isEmpty()) {
            showToast("Invalid product");
            return;
        }

        String []skus = productDetails.split(" ");
        String sku = skus[0];
        ProductDetails details = inappDetails.get(sku);
        if (details == null) {
            showToast("Invalid product");
            startConnection();
            return;
        }
        ImmutableList<BillingFlowParams.ProductDetailsParams> paramsList
                = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().
                setProductDetails(details).build());
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();
        launchBillingFlow(activity, flowParams);
    }

}
