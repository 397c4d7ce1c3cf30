// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package adsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A plain grey box with the word "Ad" where the banner would be. */
public class BaseBannerView extends TextView {
    String adUnitId;

    public BaseBannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(BannerSize size) {
        setMinHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads at once: a banner with an ad unit id shows "Ad", one without stays empty. */
    public void loadAd(Request request) {
        setText(adUnitId == null || adUnitId.isEmpty() ? "" : "Ad");
    }
}
