package com.soldevel.funfacts;

import android.content.Context;
import android.content.SharedPreferences;

import com.ht.commons.BillingApplication;

/** The reminder's stored settings. */
public class f_2 {

    static SharedPreferences prefs() {
        return BillingApplication.getAppContext().getSharedPreferences("reminder", Context.MODE_PRIVATE);
    }

    /** Whether the daily reminder is on; it is on unless turned off. */
    public static boolean c() {
        return prefs().getBoolean("reminder_on", true);
    }

    /** When the last riddle was pushed, 0 before the first. */
    public static long d() {
        return prefs().getLong("last_push", 0);
    }

    public static void a(long time) {
        prefs().edit().putLong("last_push", time).apply();
    }
}
