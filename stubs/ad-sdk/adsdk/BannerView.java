// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package adsdk;

import android.content.Context;

public class BannerView extends BaseBannerView {
    public BannerView(Context context) {
        super(context);
    }

    /** Loads finish inside loadAd, so a banner is never left loading. */
    public boolean isLoading() {
        return false;
    }
}
