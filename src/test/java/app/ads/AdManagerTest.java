/*
 * Drives AdManager's static load and show calls from a Robolectric activity. It checks the results
 * through reflection on AdManager's private static fields and through messages logged under the
 * "Ads" tag. Requests wait in pendingAds until consent and initialisation callbacks run on the
 * main looper, so idling that looper is what lets queued ads land. AdManager's flags, queue and
 * loaded interstitial are static and outlive each test, so every case starts by resetting them.
 * One case waits in real time before idling again, to see a failed load tried a second time.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import adsdk.BannerView;
import consent.ConsentInfo;
import interstitial.Interstitial;

/** AdManager as the screens call it, over the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /** A screen whose method the interstitial's dismissal invokes. */
    public static class Screen extends Activity {
        /**
         * Incremented by onAdClosed, so a test can see that the Method handed to
         * loadInterstitialAd was invoked on this screen.
         */
        int completed;

        public void onAdClosed() {
            completed++;
        }
    }

    private Screen screen;
    private FrameLayout container;

    /**
     * get(null) works only because every field read this way is static on AdManager.
     */
    private static Object field(String name) throws Exception {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Consent is granted by default, so only the case that withholds it sees the queue stay
     * blocked.
     */
    @Before
    public void freshAdState() throws Exception {
        ((AtomicBoolean) field("initStarted")).set(false);
        ((AtomicBoolean) field("consentRequested")).set(false);
        ((List<?>) field("pendingAds")).clear();
        AdManager.interstitialAd = null;
        AdManager.interstitialLoaded = false;
        AdManager.rewardedLoaded = false;
        ConsentInfo.setGranted(true);
        // setup() takes the activity through create, start and resume, so the container is
        // attached to a live window.
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        container = new FrameLayout(screen);
        screen.setContentView(container);
    }

    @Test
    public void loadsWaitForConsentAndInitThenLand() throws Exception {
        // This first load asks for consent. Nothing has run on the main looper yet, so both loads
        // wait in the queue and the container has no child.
        AdManager.loadBannerAd(false, screen, "banner_unit", container, null);
        assertTrue(((AtomicBoolean) field("consentRequested")).get());
        AdManager.loadInterstitialAd(false, screen, "interstitial_unit", null);
        assertEquals(2, ((List<?>) field("pendingAds")).size());
        assertEquals(0, container.getChildCount());

        // Idling runs the pending consent and initialisation work: the queue drains, a BannerView
        // with text "Ad" is added, and the interstitial is marked loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((List<?>) field("pendingAds")).isEmpty());
        assertTrue(container.getChildAt(0) instanceof BannerView);
        assertEquals("Ad", ((TextView) container.getChildAt(0)).getText().toString());
        assertTrue(AdManager.interstitialLoaded);

        // Once initialisation has finished, a rewarded load completes at once, with no further
        // idle.
        AdManager.loadRewardedAd(false, screen, "rewarded_unit");
        assertTrue(AdManager.rewardedLoaded);
    }

    @Test
    public void testIdsComeFromTheTestAdUnitStrings() throws Exception {
        // The unit id passed is empty, yet with the test flag true the load still succeeds.
        AdManager.loadInterstitialAd(true, screen, "", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.interstitialLoaded);
    }

    @Test
    public void withheldConsentKeepsTheQueue() throws Exception {
        // With consent withheld, idling neither drains the one queued request nor adds a view.
        ConsentInfo.setGranted(false);
        AdManager.loadBannerAd(false, screen, "banner_unit", container, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((List<?>) field("pendingAds")).size());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void dismissedInterstitialLoadsTheNextAndInvokesTheCallersMethod() throws Exception {
        // The interstitial is dismissed inside showInterstitialAd, so completed is already 1 when
        // the call returns.
        AdManager.loadInterstitialAd(false, screen, "interstitial_unit", Screen.class.getMethod("onAdClosed"));
        shadowOf(Looper.getMainLooper()).idle();
        Interstitial shown = AdManager.interstitialAd;

        AdManager.showInterstitialAd(screen);
        assertEquals(1, screen.completed);
        // Dismissal starts a fresh load, so interstitialAd now refers to a different object and
        // interstitialLoaded is true again.
        assertTrue(AdManager.interstitialLoaded);
        assertNotSame(shown, AdManager.interstitialAd);
    }

    @Test
    public void failedLoadsAreTriedAgainAfterFiveSeconds() throws Exception {
        // The banner load and idle complete initialisation first, so later loads reach the unit id
        // check; clearing the log leaves only the messages that follow.
        AdManager.loadBannerAd(false, screen, "banner_unit", container, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        // With empty ids and the test flag false, neither load succeeds: one interstitial load
        // attempt and one "no ad unit id" error are logged.
        AdManager.loadInterstitialAd(false, screen, "", null);
        AdManager.loadRewardedAd(false, screen, "");
        assertFalse(AdManager.interstitialLoaded);
        assertFalse(AdManager.rewardedLoaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("now loading Interstitial"));
        assertEquals(1, count("LoadError: no ad unit id"));

        // After more than five seconds of real time, the next idle runs the retry and both counts
        // rise from 1 to 2.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("now loading Interstitial"));
        assertEquals(2, count("LoadError: no ad unit id"));
    }

    /**
     * Matches the whole message exactly, not a substring.
     */
    private static long count(String message) {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals(message)).count();
    }
}
