/*
 * Static helpers that let tests reset IronSource's shared ad state and fire its banner,
 * interstitial and rewarded listeners directly.
 */
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

/** Test code alone plays the ad service's events. */
public final class TestAds {
    public static void reset() {
        IronSource.interstitialListener = null;
        IronSource.rewardedVideoListener = null;
        IronSource.interstitialReady = false;
        IronSource.rewardedVideoAvailable = false;
    }

    public static void failBanner(IronSourceBannerLayout layout, int code) {
        layout.listener.onBannerAdLoadFailed(new IronSourceError(code, "test failure"));
    }

    public static void closeInterstitial() {
        // The interstitial listener is only present once an activity has been set up, so call this
        // after that.
        IronSource.interstitialListener.onInterstitialAdClosed();
    }

    public static void reward() {
        IronSource.rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("test"));
    }
}
