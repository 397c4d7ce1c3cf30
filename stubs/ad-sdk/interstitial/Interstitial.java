// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package interstitial;

import android.app.Activity;
import android.content.Context;

import adsdk.ContentCallback;
import adsdk.LoadError;
import adsdk.Request;

public class Interstitial {
    private ContentCallback contentCallback;

    /** A load with an ad unit id succeeds at once, one without fails. */
    public static void load(Context context, String adUnitId, Request request, InterstitialLoadCallback callback) {
        if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadError("no ad unit id"));
        else callback.onAdLoaded(new Interstitial());
    }

    public void setContentCallback(ContentCallback contentCallback) {
        this.contentCallback = contentCallback;
    }

    /** Shows nothing: the ad counts as dismissed at once. */
    public void show(Activity activity) {
        if (contentCallback != null) contentCallback.onDismissed();
    }
}
