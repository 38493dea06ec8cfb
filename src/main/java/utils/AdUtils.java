/*
 * Static helpers for the ad code. They cover event logging under the log tag Event, the stored
 * config file name, a per-process count of ad screen shows, px to dp conversion, and a premium
 * flag in private preferences named ad_prefs. The two premium setters send different broadcast
 * actions, so receivers can tell a restore from a new purchase.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ht.commons.BillingApplication;

import java.util.Arrays;
import java.util.Map;

public class AdUtils {

    private static final String KEY_PREMIUM = "is_premium";
    /**
     * Held only in memory, so it starts again at 0 in every new process.
     */
    private static int showCount;

    private static SharedPreferences prefs() {
        Context context = BillingApplication.getAppContext();
        return context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
    }

    /** Analytics events go to the log: params are key, value pairs. */
    public static void logEvent(String event, String... params) {
        // With no params the message is just the event name, which is the form AdsActivityTest
        // matches exactly.
        AdLogger.info("Event", event + (params.length > 0 ? " " + Arrays.toString(params) : ""));
    }

    public static void logEvent(String event, Map<String, String> params) {
        AdLogger.info("Event", event + " " + params);
    }

    /** The stored remote config's file name, one per app package. */
    public static String getConfigFileName(Context context) {
        return context.getPackageName() + ".config";
    }

    /** Ad screen shows in this process. */
    public static int getShowCount() {
        return showCount;
    }

    public static void countShow() {
        showCount++;
    }

    public static int pxToDp(Context context, int px) {
        // Divides by the screen density and rounds, so 150 px at density 3.0 gives 50 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isPremium() {
        return prefs().getBoolean(KEY_PREMIUM, false);
    }

    public static void setPurchased(boolean purchased) {
        prefs().edit().putBoolean(KEY_PREMIUM, purchased).apply();
        // The restore action is sent for false as well, which AdsActivityTest uses to bring the
        // banner back.
        BillingApplication.getAppContext().sendBroadcast(new Intent("app_premium_restore"));
    }

    public static void onPurchased() {
        prefs().edit().putBoolean(KEY_PREMIUM, true).apply();
        BillingApplication.getAppContext().sendBroadcast(new Intent("app_premium_bought"));
    }
}
