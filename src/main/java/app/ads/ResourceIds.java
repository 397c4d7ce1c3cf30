package app.ads;

public abstract
class ResourceIds
{
    // string resource ids of the test ad unit ids
    public static final int testBannerAdUnitId;
    public static final int testInterstitialAdUnitId;
    public static final int testRewardedAdUnitId;

    static {
        testBannerAdUnitId = 2131689608;
        testInterstitialAdUnitId = 2131689609;
        testRewardedAdUnitId = 2131689610;
    }
}
