/*
 * One end-to-end check of the app start. After the main looper runs what App.onCreate queued, it
 * checks the loaded product details, the screen state, the bundled banner delay and the scheduled
 * reminder. It then drives the reminder once and opens the riddle screen from the intent the
 * reminder started.
 */
package com.ht.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.soldevel.funfacts.App;
import com.soldevel.funfacts.DailyRiddleActivity;
import com.soldevel.funfacts.R;
import com.soldevel.funfacts.reminder.ReminderWork;
import com.soldevel.funfacts.reminder.ReminderWorkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The start: App is created from the manifest; this prints and checks what it set going. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStarts() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        BillingApplication billing = app;
        // Runs the main-thread tasks queued during the application's start before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("In-app products loaded: " + billing.inappDetails.keySet());
        System.out.println("Subscriptions loaded: " + billing.subsDetails.keySet());
        System.out.println("Banner delay (ms): "
                + Config.getInstance().getConfigValue(0, "Data", "BannerShowDelay"));
        System.out.println("Screen on: " + BillingApplication.isScreenOn());
        // The counts match the one in-app product and three subscriptions named in App.onCreate.
        assertEquals(1, billing.inappDetails.size());
        assertEquals(3, billing.subsDetails.size());
        // The screen counts as on at start, before any screen broadcast.
        assertTrue(BillingApplication.isScreenOn());
        assertEquals(1000, Config.getInstance().getConfigValue(0, "Data", "BannerShowDelay"));

        List<WorkInfo> scheduled = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("daily_riddle_reminder").get();
        System.out.println("Scheduled: " + scheduled);
        assertEquals(1, scheduled.size());
        // WorkManager tags each request with its worker's class name, which identifies the
        // reminder here.
        assertTrue(scheduled.get(0).getTags().contains(ReminderWork.class.getName()));

        // The phone is idle at midday: the scheduled reminder runs once and opens the riddle screen.
        ReminderWorkTest.setLocalHour(12);
        // Screen off, because ReminderWorkTest shows the reminder pushes with the screen on only
        // for premium users.
        ReminderWorkTest.screen(app, Intent.ACTION_SCREEN_OFF);
        // The test driver marks the period as elapsed, so the test WorkManager runs the work now
        // instead of after 15 minutes.
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(scheduled.get(0).getId());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup() runs the full lifecycle, so the riddle text is filled in from the started
        // intent's extra.
        DailyRiddleActivity screen = Robolectric.buildActivity(DailyRiddleActivity.class, started).setup().get();
        String riddle = ((TextView) screen.findViewById(R.id.riddle_text)).getText().toString();
        System.out.println("Riddle screen shows: " + riddle);
        // The first riddle the store hands out, since nothing has been pushed yet.
        assertEquals("What has keys but opens no locks? A piano.", riddle);
    }
}
