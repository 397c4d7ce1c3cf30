// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package adsdk;

import android.content.Context;

public class BannerSize {
    public static final BannerSize DEFAULT_SIZE = new BannerSize(50);

    final int heightDp;

    BannerSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** A banner here fills its container's width, so only the standard height is kept. */
    public static BannerSize forWidth(Context context, int widthDp) {
        return DEFAULT_SIZE;
    }
}
