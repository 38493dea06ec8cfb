/*
 * Runs IronSource banner, interstitial and rewarded-video ads for an activity and hides the banner
 * for premium users. onCreate registers a receiver for premium purchase and restore broadcasts,
 * sets the manual rewarded-video listener, initialises the SDK for all three ad units, and then
 * posts setupBanner. setupBanner finds the container by the resource name "adView" and measures
 * its height once to pick a banner size. createBanner then attaches the banner and loads it after
 * a configured delay. onResume rebuilds a destroyed banner and calls loadAds to request
 * interstitials and rewarded videos that are not ready. The listeners log each event and reload an
 * ad unit after it closes or after chosen error codes, while leaving the activity destroys the
 * banner.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import base.BaseActivity;
import com.ht.commons.Config;
import utils.AdLogger;
import common.AdManager;
import utils.AdUtils;
import common.Preferences;

public class AdsActivity extends BaseActivity implements View.OnClickListener {

    private AdView adView;
    /**
     * Set by setupBanner and null until then; if the layout has no view with the id name adView it
     * stays null and createBanner is never reached.
     */
    FrameLayout adContainer;
    /**
     * Replaced on each createBanner call. It is destroyed on back press, startActivity, finish and
     * onDestroy, and onResume rebuilds it when it finds it destroyed.
     */
    IronSourceBannerLayout bannerLayout;
    /**
     * Container height in dp, measured on the first layout pass; 0 means not yet measured. Later
     * setupBanner calls reuse the stored value instead of measuring again.
     */
    int adHeight = 0;

    @Override
    public void onClick(View v) {
    }

    /**
     * Lets a subclass gate and receive rewards. The rewarded listener calls
     * onRewardedVideoAdRewarded only when isRewardAllowed returns true at the moment the reward
     * arrives.
     */
    protected interface RewardCallback {
        boolean isRewardAllowed();

        void onRewardedVideoAdRewarded();
    }

    /**
     * While this is null, rewards are logged but not passed on.
     */
    RewardCallback rewardCallback = null;

    /**
     * Handles premium purchase and restore broadcasts. It hides the container for premium users;
     * otherwise it rebuilds a banner that is hidden but still live. It does nothing until
     * setupBanner has created a banner.
     */
    BroadcastReceiver premiumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("app_premium_bought") || intent.getAction().equals("app_premium_restore")) {
                if (bannerLayout != null && adContainer != null) {
                    if (AdUtils.isPremium()) {
                        adContainer.setVisibility(View.GONE);
                    } else {
                        // Only a banner that is not visible and not yet destroyed is destroyed and
                        // rebuilt. A visible banner is kept, and a destroyed one is left for
                        // onResume to rebuild.
                        if (adContainer.getVisibility() != View.VISIBLE && bannerLayout.isDestroyed() == false) {
                            IronSource.destroyBanner(bannerLayout);
                            setupBanner();
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds a banner sized from adHeight, makes it the only child of adContainer, wires logging
     * listeners and schedules the load. It needs a non-null adContainer, which setupBanner checks
     * before calling it.
     */
    private void createBanner() {
        // Create Banner Layout.
        ISBannerSize bannerSize = ISBannerSize.BANNER;
        // Only an exact match counts. For example, a measured height equal to RECTANGLE's height
        // picks RECTANGLE, while any height matching neither LARGE nor RECTANGLE falls back to
        // BANNER.
        if (adHeight == ISBannerSize.LARGE.getHeight()) {
            bannerSize = ISBannerSize.LARGE;
        } else if (adHeight == ISBannerSize.RECTANGLE.getHeight()) {
            bannerSize = ISBannerSize.RECTANGLE;
        }
        bannerLayout = IronSource.createBanner(this, bannerSize);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Clearing first keeps a single banner in the container when setupBanner runs again, as it
        // does from the premium receiver or from onResume.
        adContainer.removeAllViews();
        adContainer.addView(bannerLayout, 0, layoutParams);
        bannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdClicked() {
                AdLogger.debug("IronSource_BannerAdClicked");
                AdUtils.logEvent("IronSource_BannerAdClicked");
            }

            @Override
            public void onBannerAdLeftApplication() {
                AdUtils.logEvent("IronSource_BannerAdLeftApplication");
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                AdLogger.debug("IronSource_BannerAdLoadFailed " + error.getErrorCode() + " " + error.getErrorMessage());
                AdUtils.logEvent("IronSource_BannerAdLoadFailed");
                // Only this error code triggers a retry. The retry reloads the same layout at
                // once, without the configured delay and without a retry count.
                if (error.getErrorCode() == 606) {
                    IronSource.loadBanner(bannerLayout);
                }
            }

            @Override
            public void onBannerAdLoaded() {
                AdUtils.logEvent("IronSource_BannerAdLoaded");
                // The container stays GONE until an ad has loaded, and stays hidden for premium
                // users even then.
                if (!AdUtils.isPremium())
                    adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdScreenDismissed() {
                AdUtils.logEvent("IronSource_BannerAdScreenDismissed");
            }

            @Override
            public void onBannerAdScreenPresented() {
                AdUtils.logEvent("IronSource_BannerAdScreenPresented");
            }
        });
        // The Handler is bound to the calling thread, which is the main thread here, and the delay
        // comes from Config under Data/BannerShowDelay. The runnable reads the bannerLayout field
        // when it runs, so if createBanner runs again within the delay, the newer layout is the
        // one loaded.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IronSource.loadBanner(bannerLayout);
            }
        }, Config.getInstance().getConfigValue(0, "Data", "BannerShowDelay"));
    }

    /**
     * Looks the container up by resource name rather than by a compile-time id, and returns
     * quietly when it is absent. Calling it again through the receiver or onResume builds a new
     * banner in the same container.
     */
    void setupBanner() {
        int id = getResources().getIdentifier("adView", "id", getPackageName());
        if (id == 0)
            return;
        adContainer = findViewById(id);
        if (adContainer == null) {
            return;
        }
        // The container is made INVISIBLE rather than GONE so it still takes space and gets a real
        // height in the next layout pass. The listener removes itself so it runs once, stores the
        // height in dp, hides the container and builds the banner.
        if (adHeight == 0) {
            adContainer.setVisibility(View.INVISIBLE);
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adHeight = AdUtils.pxToDp(AdsActivity.this, adContainer.getHeight());
                    adContainer.setVisibility(View.GONE);
                    createBanner();
                }
            });
        } else {
            adContainer.setVisibility(View.GONE);
            createBanner();
        }
        // In debug builds the SDK integration check runs on every setupBanner call, not just once.
        if ((Boolean) Settings.getBuildConfigValue(this, "DEBUG")) {
            IntegrationHelper.validateIntegration(this);
        }
    }

    /**
     * Called from every onResume. The readiness checks avoid requesting another interstitial or
     * rewarded video while one is already available, and AdManager.init is called on each resume.
     */
    protected void loadAds() {
        AdManager.getInstance().init(this, (Boolean) Settings.getBuildConfigValue(this, "DEBUG"));
        if (!IronSource.isInterstitialReady()) {
            IronSource.loadInterstitial();
        }
        if (!IronSource.isRewardedVideoAvailable()) {
            IronSource.loadRewardedVideo();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver registered here is unregistered in onDestroy, keeping the two paired.
        // setupBanner is posted so it runs after onCreate returns, once a subclass has had the
        // chance to set its content view.
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("app_premium_bought");
        filter.addAction("app_premium_restore");
        registerReceiver(premiumReceiver, filter);
        IronSource.setManualLoadRewardedVideo(rewardedVideoListener);
        IronSource.init(this, (String) Settings.getBuildConfigValue(this, "IRONSOURCE_APP_KEY"), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER, IronSource.AD_UNIT.REWARDED_VIDEO);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupBanner();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner may already have been destroyed by finish or onBackPressed; destroyBanner is
        // called here whenever a layout exists.
        unregisterReceiver(premiumReceiver);
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Rebuilds the banner only if one existed and was destroyed, as after startActivity. The
        // first banner comes from the post in onCreate instead.
        if (bannerLayout != null && bannerLayout.isDestroyed()) {
            setupBanner();
        }
        loadAds();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Resources getResources() {
        // Pin the font scale to 1 and, where available, use the stable device density,
        // so the layout ignores the user's font size and display size settings.
        final int NEW_FONT_SCALE_PROPORTION = 1;
        Configuration configuration = new Configuration();
        configuration.fontScale = NEW_FONT_SCALE_PROPORTION;

        // The Configuration starts empty, so only fontScale and, from N on, densityDpi are set. On
        // N_MR1 and later, every call builds new Resources from a configuration context. On
        // earlier versions the activity's own Resources are updated in place.
        int currentapiVersion = Build.VERSION.SDK_INT;

        // DENSITY_DEVICE_STABLE exists only from API level N, hence this separate guard. On N
        // itself the density is applied through updateConfiguration.
        if (currentapiVersion >= Build.VERSION_CODES.N)
            configuration.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;

        Resources tmpResources;
        if (currentapiVersion >= Build.VERSION_CODES.N_MR1) {
            tmpResources = this.createConfigurationContext(configuration).getResources();
        } else {
            tmpResources = super.getResources();
            tmpResources.updateConfiguration(configuration, tmpResources.getDisplayMetrics());
        }

        return tmpResources;
    }

    // Interstitial listener, registered when the activity is built.
    {
        // Instance initializers run when the activity object is constructed, before onCreate, so
        // the interstitial listener is handed to the SDK before IronSource.init.
        IronSource.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onInterstitialAdClicked() {
                AdLogger.info("IronSource onInterstitialAdClicked");
                AdUtils.logEvent("IronSource_Interstitial_Clicked");
            }

            @Override
            public void onInterstitialAdClosed() {
                AdLogger.info("IronSource onInterstitialAdClosed");
                AdUtils.logEvent("IronSource_Interstitial_Closed");
                // Records AdUtils.getShowCount() under last_interstitial_show_count each time an
                // interstitial closes, then requests the next one if none is ready.
                Preferences.getInstance().put("last_interstitial_show_count", AdUtils.getShowCount());
                if (!IronSource.isInterstitialReady()) {
                    IronSource.loadInterstitial();
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                AdLogger.info("IronSource onInterstitialAdLoadFailed " + error.getErrorMessage());
                AdUtils.logEvent("IronSource_Interstitial_LoadFailed");
                // Reloads for this one error code only, and only when no interstitial is ready.
                // Other failures wait for the next onResume or close to trigger a load.
                if (!IronSource.isInterstitialReady() && error.getErrorCode() == 1158) {
                    IronSource.loadInterstitial();
                }
            }

            @Override
            public void onInterstitialAdOpened() {
                AdLogger.info("IronSource onInterstitialAdOpened");
                AdUtils.logEvent("IronSource_Interstitial_Opened");
            }

            @Override
            public void onInterstitialAdReady() {
                AdLogger.info("IronSource onInterstitialAdReady");
                AdUtils.logEvent("IronSource_Interstitial_AdReady");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                AdLogger.info("IronSource onInterstitialAdShowFailed " + error.getErrorMessage());
                AdUtils.logEvent("IronSource_Interstitial_ShowFailed");
                // Same rule as a load failure: only this code, with nothing ready, causes an
                // immediate reload.
                if (!IronSource.isInterstitialReady() && error.getErrorCode() == 1158) {
                    IronSource.loadInterstitial();
                }
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                AdLogger.info("IronSource onInterstitialAdShowSucceeded");
                AdUtils.logEvent("IronSource_Interstitial_ShowSucceeded");
            }

        });
    }

    /**
     * Registered in onCreate through setManualLoadRewardedVideo, so rewarded videos load on
     * explicit loadRewardedVideo calls: from loadAds and from the reloads in this listener.
     */
    RewardedVideoManualListener rewardedVideoListener = new RewardedVideoManualListener() {

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            AdLogger.info("IronSource onRewardedVideoAdClicked ");
            AdUtils.logEvent("IronSource_RewardedVideo_AdClicked");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdLogger.info("IronSource onRewardedVideoAdClosed");
            AdUtils.logEvent("IronSource_RewardedVideo_Closed");
            // Requests the next video after a close unless one is already available, so a later
            // show does not depend on the next onResume.
            if (!IronSource.isRewardedVideoAvailable()) {
                IronSource.loadRewardedVideo();
            }
        }

        @Override
        public void onRewardedVideoAdEnded() {
            AdLogger.info("IronSource onRewardedVideoAdEnded");
            AdUtils.logEvent("IronSource_RewardedVideo_AdEnded");
        }

        @Override
        public void onRewardedVideoAdLoadFailed(IronSourceError error) {
            AdLogger.info("IronSource onRewardedVideoAdLoadFailed " + error.getErrorMessage());
            AdUtils.logEvent("IronSource_RewardedVideo_LoadFailed");
            // Retries only for this error code and only when no video is available. Any other
            // failure waits for loadAds on the next resume.
            if (!IronSource.isRewardedVideoAvailable() && error.getErrorCode() == 1058) {
                IronSource.loadRewardedVideo();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            AdLogger.info("IronSource onRewardedVideoAdOpened");
            AdUtils.logEvent("IronSource_RewardedVideo_Opened");
        }

        @Override
        public void onRewardedVideoAdReady() {
            AdLogger.info("IronSource onRewardedVideoAdReady");
            AdUtils.logEvent("IronSource_RewardedVideo_AdReady");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            AdLogger.info("IronSource onRewardedVideoAdRewarded " + placement.getPlacementName());
            AdUtils.logEvent("IronSource_RewardedVideo_AdRewarded");
            // The reward goes to the callback only when one is set and allows it. The reload check
            // after it runs in every case.
            if (rewardCallback != null && rewardCallback.isRewardAllowed()) {
                rewardCallback.onRewardedVideoAdRewarded();
            }
            if (!IronSource.isRewardedVideoAvailable()) {
                IronSource.loadRewardedVideo();
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            AdLogger.info("IronSource onRewardedVideoAdShowFailed " + error.getErrorMessage());
            AdUtils.logEvent("IronSource_RewardedVideo_AdShowFailed");
            if (!IronSource.isRewardedVideoAvailable() && error.getErrorCode() == 1058) {
                IronSource.loadRewardedVideo();
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            AdLogger.info("IronSource onRewardedVideoAdStarted");
            AdUtils.logEvent("IronSource_RewardedVideo_AdStarted");
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            AdLogger.info("IronSource onRewardedVideoAvailabilityChanged " + available);
            AdUtils.logEvent("IronSource_RewardedVideo_AdAvailabilityChanged:" + available);
            // Reloads when availability drops to false and the SDK also reports nothing available.
            if (!available && !IronSource.isRewardedVideoAvailable()) {
                IronSource.loadRewardedVideo();
            }
        }

    };

    // Non-manual rewarded video listener that is built but never registered.
    {
        // Its handlers repeat the manual listener's logic for availability, reward gating and the
        // retry error code, with different event names for close and open.
        new RewardedVideoListener() {

            // Invoked when the RewardedVideo ad view is about to be closed.
            @Override
            public void onRewardedVideoAdClosed() {
                AdLogger.info("IronSource onRewardedVideoAdClosed");
                AdUtils.logEvent("IronSource_RewardedVideo_AdClosed");
            }

            // Invoked when the ad availability status changes.
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                AdLogger.info("IronSource onRewardedVideoAvailabilityChanged " + available);
                AdUtils.logEvent("IronSource_RewardedVideo_AdAvailabilityChanged:" + available);
                if (!available && !IronSource.isRewardedVideoAvailable()) {
                    IronSource.loadRewardedVideo();
                }
            }

            // Invoked when the video ad starts playing.
            @Override
            public void onRewardedVideoAdStarted() {
                AdLogger.info("IronSource onRewardedVideoAdStarted");
                AdUtils.logEvent("IronSource_RewardedVideo_AdStarted");
            }

            // Invoked when the video ad finishes playing.
            @Override
            public void onRewardedVideoAdEnded() {
                AdLogger.info("IronSource onRewardedVideoAdEnded");
                AdUtils.logEvent("IronSource_RewardedVideo_AdEnded");
            }

            // Invoked when the video ad is clicked.
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                AdLogger.info("IronSource onRewardedVideoAdClicked ");
                AdUtils.logEvent("IronSource_RewardedVideo_AdClicked");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                AdLogger.info("IronSource onRewardedVideoAdRewarded " + placement.getPlacementName());
                AdUtils.logEvent("IronSource_RewardedVideo_AdRewarded");
                // Same gating as in the manual listener: delivered only when a callback is set and
                // isRewardAllowed returns true.
                if (rewardCallback != null && rewardCallback.isRewardAllowed()) {
                    rewardCallback.onRewardedVideoAdRewarded();
                }
                if (!IronSource.isRewardedVideoAvailable()) {
                    IronSource.loadRewardedVideo();
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                AdLogger.info("IronSource onRewardedVideoAdShowFailed " + error.getErrorMessage());
                AdUtils.logEvent("IronSource_RewardedVideo_AdShowFailed");
                if (!IronSource.isRewardedVideoAvailable() && error.getErrorCode() == 1058) {
                    IronSource.loadRewardedVideo();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AdLogger.info("IronSource onRewardedVideoAdOpened");
                AdUtils.logEvent("IronSource_RewardedVideo_AdOpened");
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the banner is destroyed after it returns.
        super.onBackPressed();
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch through this method destroys the banner first. Coming back to this activity
        // then relies on onResume to rebuild it.
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        // The banner is destroyed before finishing, and onDestroy later calls destroyBanner on the
        // same layout again.
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
        super.finish();
    }
}
