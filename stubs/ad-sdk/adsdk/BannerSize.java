// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package adsdk;

import android.content.Context;

public class BannerSize {
    public static final BannerSize DEFAULT_SIZE = new BannerSize(320, 50);

    final int widthDp;
    final int heightDp;

    BannerSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public static BannerSize forWidth(Context context, int widthDp) {
        return new BannerSize(widthDp, DEFAULT_SIZE.heightDp);
    }
}
