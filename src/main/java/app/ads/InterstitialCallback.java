/*
 * Load callback for interstitial ads. On success it stores the ad in AdManager's static fields and
 * attaches an InterstitialDismissCallback that reuses this object's request parameters. On failure
 * it waits 5 seconds on a new thread and re-requests on the UI thread through
 * AdManager.loadInterstitialAd.
 */
package app.ads;

import android.app.Activity;

import adsdk.LoadError;

import interstitial.Interstitial;
import interstitial.InterstitialLoadCallback;

import java.lang.reflect.Method;

class InterstitialCallback extends InterstitialLoadCallback {
    /**
     * The original request arguments, kept so that retries and reloads after dismissal repeat the
     * same request.
     */
    final boolean useTestId;
    final Activity activity;
    final String adUnitId;
    final Method method;

    InterstitialCallback(boolean useTestId, Activity activity, String adUnitId, Method method) {
        this.useTestId = useTestId;
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.method = method;
    }

    public void onInterstitialLoaded(Interstitial ad) {
        AdManager.interstitialAd = ad;
        AdManager.interstitialLoaded = true;
        AdManager.interstitialAd.setContentCallback(new InterstitialDismissCallback(this));
    }

    /**
     * Runs on its own thread; an interruption during the sleep or any other exception is printed
     * and no retry follows.
     */
    private static void retryLoadInterstitial(Activity activity, boolean useTestId, String adUnitId, Method method) {
        try {
            Thread.sleep(5000);
            activity.runOnUiThread(() -> reloadInterstitial(useTestId, activity, adUnitId, method));
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Goes through AdManager so the already-loaded check and the initialization gating apply to
     * the retry.
     */
    private static void reloadInterstitial(boolean useTestId, Activity activity, String adUnitId, Method method) {
        AdManager.loadInterstitialAd(useTestId, activity, adUnitId, method);
    }

    @Override
    public void onAdFailedToLoad(LoadError error) {
        // Every failure starts its own retry thread.
        new Thread(() -> retryLoadInterstitial(activity, useTestId, adUnitId, method)).start();
    }

    @Override
    public void onAdLoaded(Object ad) {
        onInterstitialLoaded((Interstitial) ad);
    }
}
