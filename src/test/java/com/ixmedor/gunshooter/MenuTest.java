/*
 * Drives Selection's options menu through the activity shadow and checks where each item leads.
 * The server process runs for the whole class, so each tracked menu event can be found in its
 * records file. Each case builds a fresh, resumed Selection. The settings case uses the real Prefs
 * screen: Selection is paused and stopped, Prefs opens, the first preference row is clicked, Prefs
 * is destroyed, and Selection is restarted and resumed. Whether Selection then holds a new,
 * playing music player shows how it read the checkbox.
 */
package com.ixmedor.gunshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import settings.SettingsFragment;

/** Selection's menu: About, Share, Settings (music on or off), each tracked as an event. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Kept so that the settings case can stop, restart and resume this same Selection around
     * Prefs.
     */
    private ActivityController<Selection> controller;
    private Selection selection;

    @BeforeClass
    public static void startServer() throws Exception {
        VendorServerProcess.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        VendorServerProcess.stop();
    }

    @Before
    public void startSelection() {
        // A 300 ms duration lets Selection's music player prepare and start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        controller = Robolectric.buildActivity(Selection.class).setup();
        selection = controller.get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the activity
     * started by this click.
     */
    private Intent choose(int item) {
        shadowOf(selection).clickMenuItem(item);
        return shadowOf(selection).getNextStartedActivity();
    }

    /**
     * music is private in Selection, so it is read by reflection on each call to get the current
     * player.
     */
    private MediaPlayer music() throws Exception {
        Field field = Selection.class.getDeclaredField("music");
        field.setAccessible(true);
        return (MediaPlayer) field.get(selection);
    }

    @Test
    public void aboutOpensAboutMeAndIsTracked() throws Exception {
        Intent about = choose(R.id.menu_about);
        assertEquals(AboutMe.class.getName(), about.getComponent().getClassName());
        Robolectric.buildActivity(AboutMe.class, about).setup();
        // The event is sent off the test thread, so awaitRecord polls the records file for a line
        // starting with "event" that has name "menu" and detail "about".
        VendorServerProcess.awaitRecord(line -> line.startsWith("event") && line.contains("\"name\":\"menu\",\"detail\":\"about\""));
    }

    @Test
    public void shareOffersTheShareTextAndIsTracked() throws Exception {
        Intent chooser = choose(R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(selection.getString(R.string.shareText), share.getStringExtra(Intent.EXTRA_TEXT));
        VendorServerProcess.awaitRecord(line -> line.contains("\"detail\":\"share\""));
    }

    @Test
    public void settingsCheckboxDecidesWhetherSelectionPlaysMusic() throws Exception {
        MediaPlayer first = music();
        assertTrue(first.isPlaying());

        // The checkbox starts checked with music playing, so this first click unchecks it; after
        // resuming, Selection keeps its old player and starts none.
        toggleMusicInSettings(false);
        assertSame("no new player while music is off", first, music());

        // The second click checks the box again, and the resumed Selection makes a new player that
        // plays.
        toggleMusicInSettings(true);
        assertNotSame(first, music());
        assertTrue(music().isPlaying());
        VendorServerProcess.awaitRecord(line -> line.contains("\"detail\":\"prefs\""));
    }

    private void toggleMusicInSettings(boolean expected) {
        Intent settings = choose(R.id.menu_settings);
        // Selection is stopped before Prefs appears, as when another screen covers it, so its
        // restart and resume come after the preference has changed.
        controller.pause().stop();
        ActivityController<Prefs> prefs = Robolectric.buildActivity(Prefs.class, settings).setup();
        assertEquals("Gun Shooter Settings", prefs.get().getSupportActionBar().getTitle().toString());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) prefs.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof SettingsFragment);
        RecyclerView list = fragment.getListView();
        // Measuring and laying out the list by hand makes sure its rows exist as child views
        // before the first one is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Idling lets the click's preference change finish before the checkbox state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, ((CheckBoxPreference) fragment.findPreference("checkbox")).isChecked());
        prefs.pause().stop().destroy();
        controller.restart().resume();
    }
}
