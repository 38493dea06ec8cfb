package com.ht.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldevel.funfacts.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: App is created from the manifest; this prints and checks what it set going. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStarts() {
        BillingApplication app = (App) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("In-app products loaded: " + app.inappDetails.keySet());
        System.out.println("Subscriptions loaded: " + app.subsDetails.keySet());
        System.out.println("Banner delay (ms): "
                + Config.getInstance().getConfigValue(0, "Data", "BannerShowDelay"));
        System.out.println("Screen on: " + BillingApplication.isScreenOn2());
        assertEquals(1, app.inappDetails.size());
        assertEquals(3, app.subsDetails.size());
        assertTrue(BillingApplication.isScreenOn2());
        assertEquals(1000, Config.getInstance().getConfigValue(0, "Data", "BannerShowDelay"));
    }
}
