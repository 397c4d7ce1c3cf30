// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package rewarded;

import android.content.Context;

import adsdk.LoadError;
import adsdk.Request;

public class Rewarded {
    /** A load with an ad unit id succeeds at once, one without fails. */
    public static void load(Context context, String adUnitId, Request request, RewardedLoadCallback callback) {
        if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadError("no ad unit id"));
        else callback.onAdLoaded(new Rewarded());
    }
}
