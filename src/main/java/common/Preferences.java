/*
 * Singleton that writes int values into private shared preferences named "preferences". apply()
 * updates the in-memory copy at once and saves to disk in the background.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ht.commons.BillingApplication;

public class Preferences {

    private static final Preferences instance = new Preferences();

    public static Preferences getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return BillingApplication.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
