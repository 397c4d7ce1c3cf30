// Stand-in for the ad SDK (stubs/, see README): no ads are served; it only lets AdManager run.
package adsdk;

public abstract class ContentCallback {
    public abstract void onDismissed();
}
