/* Stand-in for the ironSource ad service, which is not rebuilt here (see README). */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

/**
 * Every load succeeds on the main looper and is answered through the registered listeners; a
 * loaded banner is a solid placeholder of its size's height. A banner layout that was destroyed
 * fails to load.
 */
public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, BANNER, REWARDED_VIDEO }

    private static final int ERROR_BANNER_DESTROYED = 605;

    private static final Handler main = new Handler(Looper.getMainLooper());
    static InterstitialListener interstitialListener;
    static RewardedVideoManualListener rewardedVideoListener;
    static boolean interstitialReady;
    static boolean rewardedVideoAvailable;

    /**
     * Does nothing and ignores the app key, unlike ironSource, which starts its SDK with that key.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        rewardedVideoListener = listener;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /**
     * Requests no ad and only adds a placeholder, whereas ironSource fetches a banner that can
     * fail to load.
     */
    public static void loadBanner(final IronSourceBannerLayout layout) {
        main.post(() -> {
            if (layout.destroyed) {
                layout.listener.onBannerAdLoadFailed(
                        new IronSourceError(ERROR_BANNER_DESTROYED, "Banner is destroyed"));
                return;
            }
            View placeholder = new View(layout.getContext());
            placeholder.setBackgroundColor(Color.rgb(255, 193, 7));
            float density = layout.getResources().getDisplayMetrics().density;
            layout.removeAllViews();
            layout.addView(placeholder, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, Math.round(layout.size.getHeight() * density)));
            layout.listener.onBannerAdLoaded();
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.destroyed = true;
        layout.removeAllViews();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Always reports ready on a later main-looper turn, whereas ironSource fetches an ad and can
     * report a load failure.
     */
    public static void loadInterstitial() {
        main.post(() -> {
            interstitialReady = true;
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void loadRewardedVideo() {
        main.post(() -> {
            rewardedVideoAvailable = true;
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAdReady();
        });
    }
}
