package app.ads;

import android.util.Log;

import adsdk.ContentCallback;

import java.lang.reflect.InvocationTargetException;

/**
 * After an interstitial is dismissed, loads the next one and runs the caller's method.
 */
class InterstitialDismissCallback extends ContentCallback {
    final InterstitialCallback outer;

    InterstitialDismissCallback(InterstitialCallback outer) { this.outer = outer; }

    @Override
    public void onDismissed() {
        // Both are cleared first, since loadInterstitialAd returns early while interstitialLoaded
        // is true.
        AdManager.interstitialAd = null;
        AdManager.interstitialLoaded = false;
        InterstitialCallback o = outer;
        AdManager.loadInterstitialAd(o.useTestId, o.activity, o.adUnitId, o.method);
        if (o.method != null) {
            try {
                // Invoked with no arguments on the activity. A failure is logged and rethrown
                // unchecked.
                o.method.invoke(o.activity);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.e("Ads", "could not invoke the required CustomOnCompleteMethod");
                throw new RuntimeException(e);
            }
        }
    }
}
