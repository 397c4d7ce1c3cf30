/*
 * Holds the arguments of one ad load call that was deferred until initialization;
 * AdManager.loadPendingAds replays it by type.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import adsdk.BannerSize;

import java.lang.reflect.Method;

class PendingAdRequest {
    /**
     * Holds an AdType, compared by identity; the fields a type doesn't use stay null (banner:
     * activity, container, adSize; interstitial: activity, callback; rewarded: context).
     */
    Enum type;
    String adUnitId;
    boolean useTestId;
    Context context;
    Activity activity;
    FrameLayout container;
    BannerSize adSize;
    Method callback;

    PendingAdRequest(Enum type, String adUnitId, boolean useTestId, Context context, Activity activity, FrameLayout container, BannerSize adSize, Method callback) {
        this.type = type;
        this.adUnitId = adUnitId;
        this.useTestId = useTestId;
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.adSize = adSize;
        this.callback = callback;
    }
}
