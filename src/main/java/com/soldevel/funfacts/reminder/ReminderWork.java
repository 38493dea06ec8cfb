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
import com.soldevel.funfacts.e_2;
import com.soldevel.funfacts.f_2;

import e.d.a.b;
import e.d.a.c_2;
import e.d.a.g_2;

import java.util.Calendar;
import java.util.HashMap;

public class ReminderWork extends Worker {
    public ReminderWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.a doWork() {
        if (f_2.c()) {
            final Calendar calendar = Calendar.getInstance();
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Only remind between 8:00 and 21:59
            if (hour < 8 || hour > 21) {
                return ListenableWorker.a.c();
            }
            if (g_2.d() || !b.c()) {
                // The configured interval is given in minutes
                if (System.currentTimeMillis() - f_2.d()
                        <= e.d.a.f_2.a().a(420, new String[]{"Data", "DailyFactInterval"}) * 60000) {
                    return ListenableWorker.a.c();
                }
                f_2.a(System.currentTimeMillis());

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        c_2.a("reminder:", "reminder work start");
                        Intent launchIntent=new Intent(b.b(),DailyRiddleActivity.class);
                        com.soldevel.funfacts.c_2 riddle = e_2.d().b();
                        if (riddle == null) {
                            c_2.a("dailyriddle", "riddle = null");
                            g_2.a("No_Riddle_To_Push", new String[0]);
                            return;
                        }
                        launchIntent.putExtra("EXTRA_KEY_RIDDLE",riddle.a());
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c_2.a("dailyriddle", "riddle = " + riddle.a());

                        try{
                            b.b().startActivity(launchIntent);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("OS_Version", Build.VERSION.SDK_INT + "");
                            g_2.a("Daily_Fun_Fact_Pushed_Work_Runtime_2_0", hashMap);
                        }catch (Exception e){
                            g_2.a("Start_Activity_Failed", new String[0]);
                        }
                    }
                });
            }
        }
        return ListenableWorker.a.c();
    }
}
