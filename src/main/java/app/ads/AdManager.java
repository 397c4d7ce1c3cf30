/*
 * Coordinates consent, SDK initialization and the loading of banner, interstitial and rewarded
 * ads, all through static state shared across the package. A load request made before
 * initialization has completed is queued in pendingAds. The first banner or interstitial request
 * made before consent was asked also starts the consent flow. That flow runs requestConsent, then
 * the consent form, then initializeAds, then MobileAds.initialize, then onInitComplete, whose
 * listener (onConsentResult) replays the queue through loadPendingAds. Interstitial and rewarded
 * loads that fail are retried after 5 seconds from a background thread, which hands the reload
 * back to the UI thread.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import adinit.InitStatus;

import adsdk.BannerSize;
import adsdk.BannerView;
import adsdk.BaseBannerView;
import adsdk.LoadError;
import adsdk.Request;

import com.google.android.gms.ads.MobileAds;

import consent.ConsentError;
import consent.ConsentInfo;
import consent.ConsentParams;
import consent.ConsentService;

import interstitial.Interstitial;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rewarded.Rewarded;
import rewarded.RewardedLoadCallback;

public abstract class AdManager {
    /**
     * Set only in onInitComplete, when the SDK reports initialization done, not when initialize is
     * called; every load method treats it as "ready to load now".
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Set on the first requestConsent; with initStarted it picks one of three load paths: queue
     * and start consent, queue only, or load immediately.
     */
    private static final AtomicBoolean consentRequested = new AtomicBoolean(false);
    /**
     * Written by InterstitialCallback when a load succeeds and cleared by
     * InterstitialDismissCallback when the ad is dismissed.
     */
    static Interstitial interstitialAd; // package-private for helper classes
    /**
     * While true, loadInterstitialAd returns at once, so at most one interstitial is held; it is
     * reset to false on dismissal.
     */
    public static boolean interstitialLoaded = false;
    public static Rewarded rewardedAd;
    public static boolean rewardedLoaded = false;
    /**
     * Keeps a second retry thread from starting while one is already sleeping; set before the
     * thread starts and cleared after its 5 second sleep.
     */
    private static boolean rewardedLoading = false;

    /**
     * Assigned in requestConsent and read again in onConsentInfoUpdated, so the consent callbacks
     * depend on requestConsent having run first.
     */
    private static ConsentInfo consentInformation;

    /**
     * Ignores a null listener and reports true whatever the initialization status was.
     */
    private static void notifyListener(AdInitListener listener) {
        if (listener != null) listener.onResult(true);
    }

    /**
     * Requests deferred until initialization completes; loadPendingAds drains it.
     */
    private static final List pendingAds = new ArrayList<>();

    /**
     * On API 30 and above, measures the container in pixels and falls back to the full window
     * width when the container has no width yet (0). It converts to dp by dividing by density;
     * below API 30 it returns the default size.
     */
    private static BannerSize getAdSize(Activity activity, FrameLayout container) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            float adWidthPixels = container.getWidth();
            if (adWidthPixels == 0) adWidthPixels = bounds.width();
            // Example: a 1080 px container at density 2.75 gives 392.7, truncated by the int cast
            // to 392 dp.
            int adWidth = (int) (adWidthPixels / activity.getResources().getDisplayMetrics().density);
            return BannerSize.forWidth(activity, adWidth);
        }
        return BannerSize.DEFAULT_SIZE;
    }

    /**
     * A successful consent update leads to loadConsentForm and then onConsentInfoUpdated, which
     * initializes ads once consent is granted; errors from the update are only logged.
     */
    public static void requestConsent(Activity activity, AdInitListener listener) {
        consentRequested.set(true);
        ConsentParams params = new ConsentParams.Builder().build();
        consentInformation = ConsentService.getConsentInfo(activity);
        consentInformation.requestUpdate(
                activity,
                params,
                () -> loadConsentForm(activity, listener),
                error -> logConsentError(error)
        );
        // Checks the consent state already stored as soon as the update is issued, so
        // initialization can begin without waiting for the update callback, which may also reach
        // initializeAds later.
        if (consentInformation.isGranted()) initializeAds(activity, listener);
    }

    private static void initializeAds(Activity activity, AdInitListener listener) {
        // Skips re-initialization only when an earlier initialization has completed, in which case
        // the listener is told at once.
        if (initStarted.get()) {
            Log.d("Ads", "Already initialized Ads");
            notifyListener(listener);
            return;
        }
        Log.d("Ads", "Initializing Ads");
        MobileAds.initialize(activity, initStatus -> onInitComplete(listener, initStatus));
    }

    /**
     * Runs after the form flow; an error is logged but does not stop the grant check that follows.
     */
    private static void onConsentInfoUpdated(Activity activity, AdInitListener listener, ConsentError error) {
        if (error != null) {
            Log.w("Ads", String.format("%s: %s", error.getCode(), error.getMessage()));
        }
        if (consentInformation.isGranted()) {
            Log.d("Ads", "Ad consent has been granted");
            initializeAds(activity, listener);
        }
    }

    /**
     * Called only after a successful consent update; the form callback passes an error that may be
     * null.
     */
    private static void loadConsentForm(Activity activity, AdInitListener listener) {
        ConsentService.showFormIfRequired(
                activity,
                error -> onConsentInfoUpdated(activity, listener, error)
        );
    }

    private static void logConsentError(ConsentError error) {
        Log.w("Ads", String.format("%s: %s", error.getCode(), error.getMessage()));
    }

    /**
     * initStarted is set before the listener runs, so loads replayed by the listener take the
     * immediate path instead of being queued again.
     */
    private static void onInitComplete(AdInitListener listener, InitStatus initStatus) {
        initStarted.set(true);
        notifyListener(listener);
    }

    /**
     * Keeps an existing banner that is still loading or already shown; otherwise it builds a new
     * banner view, starts its load and replaces the container's contents. It expects any first
     * child of the container to be a BannerView.
     */
    private static void showBannerAd(FrameLayout container, Activity activity, BannerSize adSize, boolean useTestId, String adUnitId) {
        if (container.getChildCount() > 0) {
            BannerView existing = (BannerView) container.getChildAt(0);
            if (existing.isLoading() || existing.isShown()) return;
        }
        BaseBannerView adViewInstance = new BannerView(activity);
        // A null adSize means the size is computed from the container width.
        adViewInstance.setAdSize(adSize != null ? adSize : getAdSize(activity, container));
        adViewInstance.setAdUnitId(useTestId
                ? activity.getString(ResourceIds.testBannerAdUnitId)
                : adUnitId);
        Request request = new Request.Builder().build();
        adViewInstance.loadAd(request);
        // Drops any previous banner so the container holds only the new view.
        container.removeAllViews();
        container.addView(adViewInstance);
    }

    /**
     * Listener used by requestConsentThenLoad; the flag is informational only, and the queued
     * requests are replayed regardless.
     */
    private static void onConsentResult(boolean success) {
        Log.v("Ads", "Consent has been given: " + success + ". Now loading ads.");
        loadPendingAds();
    }

    private static void requestConsentThenLoad(Activity activity) {
        requestConsent(activity, AdManager::onConsentResult);
    }

    /**
     * A null container returns without queueing anything.
     */
    public static void loadBannerAd(boolean useTestId, Activity activity, String adUnitId, FrameLayout container, BannerSize adSize) {
        Log.d("Ads", "loadBannerAd called");
        if (container == null) return;
        // First request before consent was asked: queue it and start the consent flow, whose
        // completion replays the queue.
        if (!initStarted.get() && !consentRequested.get()) {
            pendingAds.add(new PendingAdRequest(AdType.banner, adUnitId, useTestId, null, activity, container, adSize, null));
            requestConsentThenLoad(activity);
            return;
        }
        // Consent was already asked but initialization hasn't completed, so the request is only
        // queued and replayed later by loadPendingAds.
        if (!initStarted.get()) {
            pendingAds.add(new PendingAdRequest(AdType.banner, adUnitId, useTestId, null, activity, container, adSize, null));
            return;
        }
        Log.d("Ads", "now loading banner ad");
        // Posted to the container's message queue so the banner is built on the UI thread.
        container.post(() -> showBannerAd(container, activity, adSize, useTestId, adUnitId));
    }

    /**
     * The reflective callback is carried into InterstitialCallback and invoked on the activity
     * when the ad is dismissed.
     */
    public static void loadInterstitialAd(boolean useTestId, Activity activity, String adUnitId, Method callback) {
        Log.d("Ads", "loadInterstitialAd called");
        if (interstitialLoaded) return;
        if (!initStarted.get() && !consentRequested.get()) {
            pendingAds.add(new PendingAdRequest(AdType.interstitial, adUnitId, useTestId, null, activity, null, null, callback));
            requestConsentThenLoad(activity);
            return;
        }
        if (!initStarted.get()) {
            pendingAds.add(new PendingAdRequest(AdType.interstitial, adUnitId, useTestId, null, activity, null, null, callback));
            return;
        }
        Log.d("Ads", "now loading Interstitial");
        Request request = new Request.Builder().build();
        // The callback receives the original adUnitId and useTestId, so retries and reloads repeat
        // the same choice of test or real unit.
        Interstitial.load(activity,
                useTestId ? activity.getString(ResourceIds.testInterstitialAdUnitId) : adUnitId,
                request,
                new InterstitialCallback(useTestId, activity, adUnitId, callback)
        );
    }

    /**
     * Never starts consent itself; queued rewarded requests run only when a consent flow started
     * by loadBannerAd or loadInterstitialAd completes initialization.
     */
    public static void loadRewardedAd(final boolean useTestId, final Context context, final String adUnitId) {
        if (!initStarted.get()) {
            pendingAds.add(new PendingAdRequest(AdType.rewarded, adUnitId, useTestId, context, null, null, null, null));
            return;
        }
        Request adRequest = new Request.Builder().build();
        Rewarded.load(context,
                useTestId ? context.getString(ResourceIds.testRewardedAdUnitId) : adUnitId,
                adRequest, new RewardedLoadCallback() {
                    // Called through onAdLoaded, which casts the loaded object to Rewarded.
                    public void onRewardedLoaded(Rewarded ad) {
                        rewardedAd = ad;
                        rewardedLoaded = true;
                        Log.d("Ads", "Ad was loaded.");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadError error) {
                        Log.d("Ads", error.toString());
                        rewardedAd = null;
                        if (!rewardedLoading) {
                            rewardedLoading = true;
                            new Thread(() -> retryLoadRewardedAd(context, useTestId, adUnitId)).start();
                        }
                    }

                    @Override
                    public void onAdLoaded(Object ad) {
                        onRewardedLoaded((Rewarded) ad);
                    }

                    // Sleeps 5000 ms off the UI thread, then clears rewardedLoading so later
                    // failures can retry again. If the context is not an Activity, the cast throws
                    // inside the try and is only logged, so no retry runs.
                    private static void retryLoadRewardedAd(Context context, boolean useTestId, String adUnitId) {
                        try {
                            Log.i("Ads", "loadRewardedAd now trying to load rewarded ad again!");
                            Thread.sleep(5000);
                            rewardedLoading = false;
                            ((Activity) context).runOnUiThread(() -> reloadRewardedAd(useTestId, context, adUnitId));
                        } catch (Exception e) {
                            Log.i("Ads", "loadRewardedAd failed to load Ad again...");
                            e.printStackTrace();
                        }
                    }

                    // Goes back through loadRewardedAd, so a reload before initialization
                    // completes is queued rather than sent.
                    private static void reloadRewardedAd(boolean useTestId, Context context, String adUnitId) {
                        loadRewardedAd(useTestId, context, adUnitId);
                    }
                }
        );
    }

    /**
     * Copies and clears the queue before replaying, because each load call may add to pendingAds
     * again and the list must not change while it is being iterated.
     */
    private static void loadPendingAds() {
        Log.d("Ads", "loadUnloadedAds: loading " + pendingAds.size() + " ads!");
        List<PendingAdRequest> copy = new ArrayList<>(pendingAds);
        pendingAds.clear();
        for (PendingAdRequest req : copy) {
            if (req.type == AdType.banner) {
                loadBannerAd(req.useTestId, req.activity, req.adUnitId, req.container, req.adSize);
            } else if (req.type == AdType.interstitial) {
                loadInterstitialAd(req.useTestId, req.activity, req.adUnitId, req.callback);
            } else if (req.type == AdType.rewarded) {
                loadRewardedAd(req.useTestId, req.context, req.adUnitId);
            }
        }
    }

    /**
     * Does nothing when no interstitial is held, for example before a load succeeds or after a
     * dismissal cleared it.
     */
    public static void showInterstitialAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}
