/*
 * Periodically decides whether to open the daily riddle screen and, if so, launches it from the
 * main thread. doWork checks the reminder switch, the local hour, the premium-or-screen-off
 * condition and the time since the last push, then stores a new push time. It then posts a
 * Runnable that fetches the next riddle and starts the activity in a new task. Every path returns
 * success, so skipped or failed pushes are not retried by WorkManager.
 */
package com.soldevel.funfacts.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soldevel.funfacts.DailyRiddleActivity;
import com.soldevel.funfacts.ReminderSettings;
import com.soldevel.funfacts.Riddle;
import com.soldevel.funfacts.RiddleStore;

import com.ht.commons.BillingApplication;
import com.ht.commons.Config;
import utils.AdLogger;
import utils.AdUtils;

import java.util.Calendar;
import java.util.HashMap;

public class ReminderWork extends Worker {
    public ReminderWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        if (ReminderSettings.isReminderOn()) {
            final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Only remind between 8:00 and 21:59
            if (hour < 8 || hour > 21) {
                return ListenableWorker.Result.success();
            }
            // Premium users qualify at any time, and other users only while the screen is off;
            // otherwise the run ends without a push.
            if (AdUtils.isPremium() || !BillingApplication.isScreenOn()) {
                // The configured interval is given in minutes
                if (System.currentTimeMillis() - ReminderSettings.getLastPushTime()
                        <= Config.getInstance().getConfigValue(420, "Data", "DailyFactInterval") * 60000) {
                    return ListenableWorker.Result.success();
                }
                // The time is saved before the riddle is fetched or the launch is tried, so a null
                // riddle or a failed start still blocks the next push for the full interval.
                ReminderSettings.setLastPushTime(System.currentTimeMillis());

                // The riddle lookup and activity start run on the main looper, after doWork has
                // already returned success.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLogger.info("reminder:", "reminder work start");
                        Intent launchIntent=new Intent(BillingApplication.getAppContext(),DailyRiddleActivity.class);
                        Riddle riddle = RiddleStore.getInstance().nextRiddle();
                        if (riddle == null) {
                            AdLogger.info("dailyriddle", "riddle = null");
                            AdUtils.logEvent("No_Riddle_To_Push");
                            return;
                        }
                        launchIntent.putExtra("EXTRA_KEY_RIDDLE",riddle.getText());
                        // The application context has no activity task of its own, so NEW_TASK is
                        // required to start an activity from it.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AdLogger.info("dailyriddle", "riddle = " + riddle.getText());

                        // A failed start is only logged, and the pushed event is sent only after
                        // startActivity returns without throwing.
                        try{
                            BillingApplication.getAppContext().startActivity(launchIntent);
                            HashMap<String, String> eventParams = new HashMap<>();
                            eventParams.put("OS_Version", Build.VERSION.SDK_INT + "");
                            AdUtils.logEvent("Daily_Fun_Fact_Pushed_Work_Runtime_2_0", eventParams);
                        }catch (Exception e){
                            AdUtils.logEvent("Start_Activity_Failed");
                        }
                    }
                });
            }
        }
        return ListenableWorker.Result.success();
    }
}
