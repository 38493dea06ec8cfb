/*
 * Robolectric tests of the billing side of the application class: product checks on purchase,
 * restoring owned purchases, a completed billing flow, ignoring other products, and the screen
 * receiver. Owned purchases are given through TestPurchases. Toasts and broadcasts posted to the
 * main thread are checked only after the looper is idled.
 */
package com.ht.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class BillingApplicationTest {

    private BillingApplication app;

    @Before
    public void setUp() {
        app = (BillingApplication) RuntimeEnvironment.getApplication();
        // Lets the application's start-up work finish, so each test's own toasts and broadcasts
        // come last.
        idle();
    }

    @After
    public void tearDown() {
        // Owned purchases are held in a static list, so without this they would carry over into
        // the next test.
        TestPurchases.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Action of the latest broadcast, or null when none has been sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void emptyOrUnknownProductIsInvalid() {
        // An empty product id gets the same toast as an unknown one, even with no activity passed.
        app.purchase(null, "");
        idle();
        assertEquals("Invalid product", ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the second check cannot pass on it.
        ShadowToast.reset();
        app.purchase(null, "sku_unknown");
        idle();
        assertEquals("Invalid product", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreWithNothingOwnedLeavesPremiumOff() {
        // With nothing owned, restore still sends app_premium_restore but leaves premium off.
        app.restorePurchases();
        idle();
        assertFalse(AdUtils.isPremium());
        assertEquals("app_premium_restore", lastBroadcast());
    }

    @Test
    public void restoreAcknowledgesAndTurnsPremiumOn() {
        Purchase purchase = TestPurchases.give("sku_pro_inapp", BillingClient.ProductType.INAPP);
        app.restorePurchases();
        idle();
        // Restore must acknowledge the purchase it finds, not only turn premium on.
        assertTrue(purchase.isAcknowledged());
        assertEquals("Purchase is restored successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(AdUtils.isPremium());
        assertEquals("app_premium_restore", lastBroadcast());
    }

    @Test
    public void completedBillingFlowTurnsPremiumOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        app.purchase(activity, "sku_pro_inapp");
        idle();
        assertFalse("a flow without a purchase is canceled", AdUtils.isPremium());

        // Owning the product before the second flow lets that flow end with a purchase.
        TestPurchases.give("sku_pro_inapp", BillingClient.ProductType.INAPP);
        app.purchase(activity, "sku_pro_inapp");
        idle();
        assertEquals("Product is purchased successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(AdUtils.isPremium());
        assertEquals("app_premium_bought", lastBroadcast());
    }

    @Test
    public void purchaseOfAnotherProductTurnsNothingOn() {
        // An owned product that App never set up must not count as premium.
        TestPurchases.give("sku_other_app", BillingClient.ProductType.INAPP);
        app.restorePurchases();
        idle();
        assertFalse(AdUtils.isPremium());
    }

    @Test
    public void screenReceiverFollowsScreenState() {
        // The broadcast reaches the receiver registered at start once the looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(BillingApplication.isScreenOn());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(BillingApplication.isScreenOn());
    }
}
