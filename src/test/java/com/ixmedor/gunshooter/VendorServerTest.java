/*
 * Runs the Selection and MoreApps screens under Robolectric against VendorServerProcess, which
 * start launches and stop shuts down around each test. Two tests work with the server up: one
 * covers device registration and page views, the other covers the more-apps catalogue and the
 * store link. The third test begins with the server down to check what MoreApps does offline.
 * MoreAppsManager keeps its state in static fields, so start clears them before every test;
 * otherwise a catalogue loaded by one test would carry into the next.
 */
package com.ixmedor.gunshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ads.MoreAppsManager;

/** Analytics and the more-apps list against the vendor server stand-in, up and down. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerTest {
    @Before
    public void start() throws Exception {
        // Every media source reports a 300 ms duration and no preparation delay, so any
        // MediaPlayer the screens create has media info to prepare with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MoreAppsManager.loaded = false;
        MoreAppsManager.apps.clear();
        VendorServerProcess.start();
    }

    @After
    public void stop() throws Exception {
        VendorServerProcess.stop();
    }

    @Test
    public void deviceIsRegisteredAndItsIdKeptEncryptedForPageViews() throws Exception {
        Robolectric.buildActivity(Selection.class).setup();
        // The empty default stands for "not registered yet", so the id is read only after
        // registration has stored one.
        VendorServerProcess.await(() -> !Selection.analyticsConfig.getString("id", "").isEmpty());
        String id = Selection.analyticsConfig.getString("id", "");
        String uuid = Selection.analyticsConfig.getString("uuid", "");
        // The page view must carry exactly the registered id, with Selection as its num.
        List<String> lines = VendorServerProcess.awaitRecord(line -> line.equals("pageView {\"id\":\"" + id + "\",\"num\":\"Selection\"}"));

        // The device line ties the sent uuid to the id that was issued after "-> ".
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("device") && line.contains(uuid) && line.endsWith("-> " + id)));
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.ixmedor.gunshooter_striker_pref", Context.MODE_PRIVATE).getString("id", "");
        // This only proves that the preferences file does not hold the id in the plain form that
        // analytics sends.
        assertNotEquals(id, stored);
    }

    @Test
    public void backOpensMoreAppsWithTheCatalogueAndATapOpensTheStore() throws Exception {
        Selection selection = Robolectric.buildActivity(Selection.class).setup().get();
        VendorServerProcess.await(() -> MoreAppsManager.loaded);
        // Back from Selection is expected to start MoreApps, which is then built from that very
        // intent.
        selection.onBackPressed();
        MoreApps moreApps = Robolectric.buildActivity(MoreApps.class, shadowOf(selection).getNextStartedActivity()).setup().get();

        ListView list = moreApps.findViewById(R.id.lVMoreApps);
        // The catalogue is expected to have two entries in this order, so position 1 below is Star
        // Pilot.
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "Brick Breaker", "Free");
        assertRow(list, 1, "Star Pilot", "$1.99");

        // Tapping Star Pilot must start a VIEW intent for its store page and record a moreApps
        // event naming it.
        list.performItemClick(null, 1, 0);
        Intent store = shadowOf(moreApps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.starpilot", store.getDataString());
        VendorServerProcess.awaitRecord(line -> line.contains("\"name\":\"moreApps\",\"detail\":\"Star Pilot\""));
    }

    private static void assertRow(ListView list, int position, String title, String price) {
        // Passing a null convertView makes the adapter build a fresh row for each check.
        android.view.View row = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.tvMoreAppsTitle)).getText().toString());
        assertEquals(price, ((TextView) row.findViewById(R.id.tvMoreAppsPrice)).getText().toString());
    }

    @Test
    public void withTheServerDownMoreAppsShowsTheSavedListOrCloses() throws Exception {
        // The server is stopped before Selection is built, so nothing has been downloaded when
        // More Apps is first opened.
        VendorServerProcess.stop();
        Selection selection = Robolectric.buildActivity(Selection.class).setup().get();
        ActivityController<MoreApps> closed = openMoreApps(selection);
        assertEquals("No internet Connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(closed.get().isFinishing());

        // One download with the server up gives MoreAppsManager a list it can keep; the server is
        // then stopped and the static state cleared, so only a kept copy can fill the list again.
        VendorServerProcess.start();
        MoreAppsManager.startMoreAppsDownload(selection, selection.getString(R.string.app_name), 0);
        VendorServerProcess.await(() -> MoreAppsManager.loaded);
        VendorServerProcess.stop();
        MoreAppsManager.loaded = false;
        MoreAppsManager.apps.clear();
        // This open happens with the server down, yet loaded is expected to become true again; the
        // next open then finds the list ready.
        openMoreApps(selection);
        VendorServerProcess.await(() -> MoreAppsManager.loaded);
        MoreApps saved = openMoreApps(selection).get();
        assertEquals(2, ((ListView) saved.findViewById(R.id.lVMoreApps)).getAdapter().getCount());
    }

    /** Taps More Apps in Selection's menu and starts the screen it opens. */
    private static ActivityController<MoreApps> openMoreApps(Selection selection) {
        // The menu click is expected to start MoreApps, and the intent it started is what builds
        // the screen.
        shadowOf(selection).clickMenuItem(R.id.menu_moreApps);
        return Robolectric.buildActivity(MoreApps.class, shadowOf(selection).getNextStartedActivity()).setup();
    }
}
