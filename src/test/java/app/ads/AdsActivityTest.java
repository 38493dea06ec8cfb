/*
 * Robolectric tests of the ad screen behavior, run through DailyRiddleActivity. They check the
 * banner appearing after the configured delay, its height taken from the container, hiding for
 * premium users and on return, and a new banner after leaving and coming back. They also cover
 * load failure code 606 showing the banner while 509 does not, ad loading without repeats, reward
 * gating, the stored interstitial show count and a fixed font scale. Each test builds a fresh
 * activity carrying a riddle extra and moves time with the main looper.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ht.commons.Config;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.TestAds;
import com.soldevel.funfacts.DailyRiddleActivity;
import com.soldevel.funfacts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import utils.AdUtils;

@RunWith(RobolectricTestRunner.class)
public class AdsActivityTest {

    private static final String RIDDLE = "What has keys but opens no locks?";
    private ActivityController<DailyRiddleActivity> controller;
    private AdsActivity activity;
    private int delay;

    @Before
    public void setUp() {
        // Clears IronSource's static listeners and ready flags, so no ad counts as ready and no
        // listener from an earlier test's activity is left.
        TestAds.reset();
        // Read from the config rather than fixed here; AppStartTest shows the bundled value is
        // 1000 ms.
        delay = Config.getInstance().getConfigValue(0, "Data", "BannerShowDelay");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyRiddleActivity.class)
                .putExtra("EXTRA_KEY_RIDDLE", RIDDLE);
        controller = Robolectric.buildActivity(DailyRiddleActivity.class, intent);
        // get() only constructs the activity; no lifecycle method runs until open() or the
        // controller's own calls.
        activity = controller.get();
    }

    private void open() {
        // Runs create, start, postCreate, resume and visible in that order.
        controller.setup();
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int bannerVisibility() {
        return activity.adContainer.getVisibility();
    }

    /** The height in px of the placeholder that the loaded banner shows. */
    private int shownBannerHeight() {
        return activity.bannerLayout.getChildAt(0).getLayoutParams().height;
    }

    private int dp(int dp) {
        // Converts the same way Android does; at density 2.0, dp(50) is 100.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    private static long events(String event) {
        // Counts log lines whose message equals the event name exactly.
        return ShadowLog.getLogsForTag("Event").stream().filter(l -> l.msg.equals(event)).count();
    }

    @Test
    public void riddleShowsWithBannerAfterConfiguredDelay() {
        open();
        assertEquals(RIDDLE, ((TextView) activity.findViewById(R.id.riddle_text)).getText().toString());
        assertTrue(delay > 0);
        // One millisecond short of the delay the banner must still be gone, and the next
        // millisecond must show it at the standard 50 dp height.
        idleFor(delay - 1);
        assertEquals(View.GONE, bannerVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, bannerVisibility());
        assertEquals(dp(50), shownBannerHeight());
    }

    @Test
    public void containerOf90dpPicksLargeBanner() {
        controller.create();
        // Sets the container to 90 dp after create has inflated the layout but before resume, so
        // the banner is sized from that height.
        activity.findViewById(R.id.adView).getLayoutParams().height = dp(90);
        // The rest of the lifecycle that setup() would otherwise have run.
        controller.start().postCreate(null).resume().visible();
        idleFor(delay);
        assertEquals(dp(90), shownBannerHeight());
    }

    @Test
    public void premiumKeepsBannerHidden() {
        // Premium is stored before the activity exists, so the activity must read it when it
        // starts.
        AdUtils.setPurchased(true);
        open();
        idleFor(delay);
        assertEquals(View.GONE, bannerVisibility());
    }

    @Test
    public void premiumBroadcastsHideAndRestoreBanner() {
        open();
        idleFor(delay);
        AdUtils.onPurchased();
        // A zero advance delivers the queued premium broadcast without moving the clock.
        idleFor(0);
        assertEquals(View.GONE, bannerVisibility());
        AdUtils.setPurchased(false);
        idleFor(0);
        // The restored banner is given the full delay again before it is checked.
        idleFor(delay);
        assertEquals(View.VISIBLE, bannerVisibility());
    }

    @Test
    public void startActivityDestroysBannerAndResumeRebuildsIt() {
        open();
        idleFor(delay);
        IronSourceBannerLayout first = activity.bannerLayout;
        // Starting another activity must destroy the banner on its own, before any pause.
        activity.startActivity(new Intent(activity, DailyRiddleActivity.class));
        assertTrue(first.isDestroyed());
        controller.pause().resume();
        idleFor(delay);
        // The resume builds a new banner layout rather than reusing the destroyed one.
        assertNotSame(first, activity.bannerLayout);
        assertEquals(dp(50), shownBannerHeight());
    }

    @Test
    public void only606LoadFailureReloadsBanner() {
        open();
        // Fires the load failure straight into the banner's own listener.
        TestAds.failBanner(activity.bannerLayout, 509);
        idleFor(0);
        assertEquals(View.GONE, bannerVisibility());
        TestAds.failBanner(activity.bannerLayout, 606);
        idleFor(0);
        assertEquals(View.VISIBLE, bannerVisibility());
    }

    @Test
    public void loadAdsLoadsOnlyWhatIsNotReady() {
        open();
        idleFor(0);
        // Opening the screen loads each ad kind once, so each logs its ready event once.
        assertEquals(1, events("IronSource_Interstitial_AdReady"));
        assertEquals(1, events("IronSource_RewardedVideo_AdReady"));
        // A second load while both ads are ready must log nothing new.
        activity.loadAds();
        idleFor(0);
        assertEquals(1, events("IronSource_Interstitial_AdReady"));
        assertEquals(1, events("IronSource_RewardedVideo_AdReady"));
    }

    @Test
    public void rewardReachesCallbackOnlyWhenAllowed() {
        open();
        // One-element arrays let the anonymous callback change these values.
        final boolean[] allowed = {false};
        final int[] rewards = {0};
        activity.rewardCallback = new AdsActivity.RewardCallback() {
            @Override
            public boolean isRewardAllowed() {
                return allowed[0];
            }

            @Override
            public void onRewardedVideoAdRewarded() {
                rewards[0]++;
            }
        };
        // A reward while isRewardAllowed returns false must not reach the callback.
        TestAds.reward();
        assertEquals(0, rewards[0]);
        allowed[0] = true;
        TestAds.reward();
        assertEquals(1, rewards[0]);
    }

    @Test
    public void interstitialCloseStoresShowCount() {
        open();
        // Closing must store the current show count, which is above 0 because resuming the screen
        // counted a show.
        TestAds.closeInterstitial();
        int stored = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getInt("last_interstitial_show_count", -1);
        assertEquals(AdUtils.getShowCount(), stored);
        assertTrue(stored > 0);
    }

    @Test
    public void resourcesKeepFontScaleOne() {
        // A device font scale of 2 must come back as 1 in the activity's resources.
        RuntimeEnvironment.setFontScale(2f);
        open();
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);
    }
}
