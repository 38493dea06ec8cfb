/*
 * Runs the reminder worker directly and checks when it pushes a riddle: at midday with the screen
 * off, not again right after a push, not at 22 or 7 o'clock, with the screen on only for premium
 * users, and with an event logged once the riddles run out. The static helpers for the local hour,
 * the screen state and running the worker are also used by AppStartTest.
 */
package com.soldevel.funfacts.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.testing.TestWorkerBuilder;

import com.soldevel.funfacts.DailyRiddleActivity;
import com.soldevel.funfacts.ReminderSettings;
import com.soldevel.funfacts.RiddleStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class ReminderWorkTest {

    /**
     * Saved so tearDown can undo setLocalHour's change to the JVM-wide default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Picks the default time zone in which the wall clock shows the given hour now. */
    public static void setLocalHour(int hour) {
        // Gives an offset from -12 to 11; with the UTC hour at 3 and hour 12, floorMod(21, 24) -
        // 12 = 9, and 3 + 9 = 12.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // %+03d writes a sign and two digits, such as GMT+09:00 or GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    public static void screen(Application app, String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the reminder; the activity it started, or null. */
    public static Intent runReminder(Application app) {
        // Runnable::run serves as the worker's executor, running any task it gets on the calling
        // thread.
        TestWorkerBuilder.from(app, ReminderWork.class, Runnable::run).build().doWork();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no activity start is pending, which these tests read as no push.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushesRiddleOncePerInterval() {
        setLocalHour(12);
        screen(app, Intent.ACTION_SCREEN_OFF);
        Intent started = runReminder(app);
        assertEquals(DailyRiddleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("What has keys but opens no locks? A piano.", started.getStringExtra("EXTRA_KEY_RIDDLE"));
        assertTrue(ReminderSettings.getLastPushTime() > 0);
        // A second run straight after a push starts nothing.
        assertNull(runReminder(app));
    }

    @Test
    public void quietFrom22To8() {
        // The screen goes off first, so only the hour can stop these pushes.
        screen(app, Intent.ACTION_SCREEN_OFF);
        setLocalHour(22);
        assertNull(runReminder(app));
        setLocalHour(7);
        assertNull(runReminder(app));
    }

    @Test
    public void screenOnPushesOnlyForPremium() {
        setLocalHour(12);
        // With the screen left on as at start, a non-premium user gets no push.
        assertNull(runReminder(app));
        AdUtils.setPurchased(true);
        assertNotNull(runReminder(app));
    }

    @Test
    public void noRiddleLeftIsLogged() {
        setLocalHour(12);
        screen(app, Intent.ACTION_SCREEN_OFF);
        // Drains the same stored position the worker reads, so nothing is left for it.
        while (RiddleStore.getInstance().nextRiddle() != null) {
            // all riddles pushed
        }
        assertNull(runReminder(app));
        assertTrue(ShadowLog.getLogsForTag("Event").stream().anyMatch(l -> l.msg.equals("No_Riddle_To_Push")));
    }
}
