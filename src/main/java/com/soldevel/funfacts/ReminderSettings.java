package com.soldevel.funfacts;

import android.content.Context;
import android.content.SharedPreferences;

import com.ht.commons.BillingApplication;

/** The reminder's stored settings. */
public class ReminderSettings {

    static SharedPreferences prefs() {
        return BillingApplication.getAppContext().getSharedPreferences("reminder", Context.MODE_PRIVATE);
    }

    /** Whether the daily reminder is on; it is on unless turned off. */
    public static boolean isReminderOn() {
        return prefs().getBoolean("reminder_on", true);
    }

    /** When the last riddle was pushed, 0 before the first. */
    public static long getLastPushTime() {
        return prefs().getLong("last_push", 0);
    }

    public static void setLastPushTime(long time) {
        prefs().edit().putLong("last_push", time).apply();
    }
}
