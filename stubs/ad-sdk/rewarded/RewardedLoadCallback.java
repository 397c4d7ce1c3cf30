// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package rewarded;

import adsdk.LoadError;

public abstract class RewardedLoadCallback {
    public abstract void onAdLoaded(Object ad);

    public abstract void onAdFailedToLoad(LoadError error);
}
