/*
 * When a shown interstitial is dismissed, clears AdManager's stored ad, requests the next one with
 * the same parameters, then calls the optional method reflectively on the activity.
 */
package app.ads;

import android.util.Log;

import adsdk.ContentCallback;

import java.lang.reflect.InvocationTargetException;

class InterstitialDismissCallback extends ContentCallback {
    final InterstitialCallback loadCallback;

    InterstitialDismissCallback(InterstitialCallback loadCallback) { this.loadCallback = loadCallback; }

    @Override
    public void onDismissed() {
        // The flag must be cleared before reloading, because loadInterstitialAd returns
        // immediately while interstitialLoaded is true.
        AdManager.interstitialAd = null;
        AdManager.interstitialLoaded = false;
        AdManager.loadInterstitialAd(loadCallback.useTestId, loadCallback.activity, loadCallback.adUnitId, loadCallback.method);
        if (loadCallback.method != null) {
            try {
                // Invoked with the activity as receiver and no arguments, so the method must take
                // no parameters and belong to the activity's class; failures are rethrown
                // unchecked.
                loadCallback.method.invoke(loadCallback.activity);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Log.e("Ads", "could not invoke the required CustomOnCompleteMethod");
                throw new RuntimeException(e);
            }
        }
    }
}
