/*
 * Starts the app process. After the billing base class starts, it loads the remote config from its
 * bundled file and URL, registers the screen receiver and names the products to set up. It then
 * schedules the riddle reminder as unique periodic work. It also hands WorkManager a default
 * configuration through Configuration.Provider.
 */
package com.soldevel.funfacts;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ht.commons.BillingApplication;
import com.ht.commons.Config;
import com.soldevel.funfacts.reminder.ReminderWork;

import java.util.concurrent.TimeUnit;

public class App extends BillingApplication implements Configuration.Provider {

    @Override
    public void onCreate() {
        // The base start runs first, because the calls below build on the application it sets up.
        super.onCreate();
        Config.getInstance().init(this, "config.dat", BuildConfig.CONFIG_URL);
        registerScreenReceiver();
        // One in-app product and three subscriptions, matching the 1 and 3 details that
        // AppStartTest expects.
        setupSkus("sku_pro_inapp", "sku_pro_sub_weekly", "sku_pro_sub_monthly", "sku_pro_sub_yearly");
        // ReminderWork checks the configured interval itself; WorkManager's shortest period wakes it.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("daily_riddle_reminder",
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(ReminderWork.class, 15, TimeUnit.MINUTES).build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
