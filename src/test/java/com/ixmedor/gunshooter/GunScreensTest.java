/*
 * Opens each gun screen as a user would: it picks a position in Selection's spinner, taps Go and
 * builds the started intent. It then feeds raw touch events and checks sounds, drawables,
 * vibrations and timings through Robolectric shadows. Spinner positions 0 to 9 follow the guns'
 * order in the list, and the cases rely on it. Delayed image swaps are checked by advancing the
 * paused main looper's clock; one restart case sleeps in real time. Two cases span screens:
 * players replaced on resume must be released, and interstitials follow Utils' static adCounter.
 */
package com.ixmedor.gunshooter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Each gun chosen in Selection's spinner and opened with Go, then fired as a user does. */
@RunWith(RobolectricTestRunner.class)
public class GunScreensTest {
    @Before
    public void playableMedia() {
        // Gives every MediaPlayer source a 300 ms duration with no preparation delay, so players
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * The idle lets the spinner's selection callback run before Go is clicked. The gun screen is
     * then built from the exact intent Selection started.
     */
    private static <T extends Activity> T open(int position, Class<T> screen) {
        Selection selection = Robolectric.buildActivity(Selection.class).setup().get();
        ((Spinner) selection.findViewById(R.id.Spinner1)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        selection.findViewById(R.id.bGo).performClick();
        return Robolectric.buildActivity(screen, shadowOf(selection).getNextStartedActivity()).setup().get();
    }

    /**
     * Down time and event time are equal, and the point (10,10) lies inside the image; the action
     * alone decides what the screen does.
     */
    private static void touch(ImageView image, int action) {
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Reads the resource id that the current drawable was created from, which tells still images
     * and animations apart.
     */
    private static int shownResource(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Firing means a running AnimationDrawable; a still image or a stopped animation counts as not
     * firing.
     */
    private static boolean firing(ImageView image) {
        return image.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) image.getDrawable()).isRunning();
    }

    private static Vibrator vibrator(Activity activity) {
        return activity.getSystemService(Vibrator.class);
    }

    /**
     * Advances the main looper's clock by ms and runs whatever was posted with that delay, such as
     * the pistol's return to its still image after 97 ms.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void ak47LoopsWhileHeldAndStopsOnRelease() {
        Ak47 gun = open(0, Ak47.class);
        assertEquals("You Selected AK 47", ShadowToast.getTextOfLatestToast());
        touch(gun.image, MotionEvent.ACTION_DOWN);
        assertTrue(firing(gun.image));
        assertTrue(shadowOf(gun.touchSoundPool).wasResourcePlayed(R.raw.ak47));
        // A vibration pattern of no delay, then 55 ms on and 55 ms off.
        assertArrayEquals(new long[] {0, 55, 55}, shadowOf(vibrator(gun)).getPattern());
        assertTrue(shadowOf(vibrator(gun)).isVibrating());
        touch(gun.image, MotionEvent.ACTION_UP);
        // On release the still image returns and the stop sound plays from a SoundPool separate
        // from the firing one.
        assertEquals(R.drawable.ak47, shownResource(gun.image));
        assertTrue(shadowOf(gun.stopSoundPool).wasResourcePlayed(R.raw.ak47stop));
        assertFalse(shadowOf(vibrator(gun)).isVibrating());
    }

    @Test
    public void m4a1PlaysItsLoopWhileHeld() {
        m4a1 gun = open(1, m4a1.class);
        assertEquals("You Selected M4A1", ShadowToast.getTextOfLatestToast());
        touch(gun.gunImage, MotionEvent.ACTION_DOWN);
        // The M4A1 loop plays through a MediaPlayer, not a SoundPool.
        assertTrue(gun.player.isPlaying());
        assertTrue(firing(gun.gunImage));
        assertTrue(shadowOf(vibrator(gun)).isVibrating());
        touch(gun.gunImage, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.m4a1, shownResource(gun.gunImage));
        assertTrue(shadowOf(gun.soundPool).wasResourcePlayed(R.raw.m4a1stop));
    }

    @Test
    public void mac10LoopsWhileHeldAndReloadsOnRelease() {
        Mac10 gun = open(2, Mac10.class);
        touch(gun.image, MotionEvent.ACTION_DOWN);
        assertTrue(firing(gun.image));
        assertTrue(shadowOf(gun.touchSoundPool).wasResourcePlayed(R.raw.mac10));
        assertTrue(shadowOf(vibrator(gun)).isVibrating());
        touch(gun.image, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.mac10, shownResource(gun.image));
        assertTrue(shadowOf(gun.reloadSoundPool).wasResourcePlayed(R.raw.mac10reload));
        assertFalse(shadowOf(vibrator(gun)).isVibrating());
    }

    @Test
    public void pistolFiresOncePerPressAndShowsItselfAfter97Ms() {
        Pistol gun = open(3, Pistol.class);
        touch(gun.image, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(gun.soundPool).wasResourcePlayed(R.raw.pistol));
        // One 20 ms vibration per press.
        assertEquals(20, shadowOf(vibrator(gun)).getMilliseconds());
        // The animation frame stays until 97 ms of looper time have passed, and then the still
        // pistol image is back.
        assertEquals(R.drawable.pistolanim, shownResource(gun.image));
        later(97);
        assertEquals(R.drawable.pistol, shownResource(gun.image));
    }

    @Test
    public void revolverFiresOncePerPressAndShowsItselfAfter80Ms() {
        Revolver gun = open(4, Revolver.class);
        touch(gun.gunImage, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(gun.soundPool).wasResourcePlayed(R.raw.revolver));
        assertTrue(firing(gun.gunImage));
        later(80);
        assertEquals(R.drawable.revolver, shownResource(gun.gunImage));
    }

    @Test
    public void springfieldIgnoresPressesFor1500MsAfterAShot() {
        Springfield gun = open(5, Springfield.class);
        touch(gun.gunImage, MotionEvent.ACTION_DOWN);
        // The second press falls inside the 1500 ms lock, so only one playback is recorded; after
        // 1500 ms a press plays again.
        touch(gun.gunImage, MotionEvent.ACTION_DOWN);
        assertEquals(1, shadowOf(gun.soundPool).getResourcePlaybacks(R.raw.springfield).size());
        later(1500);
        touch(gun.gunImage, MotionEvent.ACTION_DOWN);
        assertEquals(2, shadowOf(gun.soundPool).getResourcePlaybacks(R.raw.springfield).size());
    }

    @Test
    public void mossbergShootsThenVibratesAndFlashes750MsLater() {
        Mossberg gun = open(6, Mossberg.class);
        touch(gun.image, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(gun.soundPool).wasResourcePlayed(R.raw.mossberg));
        // The sound plays on the press, but the 400 ms vibration and the firing animation start
        // only 750 ms later.
        assertFalse(shadowOf(vibrator(gun)).isVibrating());
        later(750);
        assertEquals(400, shadowOf(vibrator(gun)).getMilliseconds());
        assertTrue(firing(gun.image));
    }

    @Test
    public void minigunPlaysItsLoopWhileHeldAndStopsOnRelease() {
        Minigun gun = open(7, Minigun.class);
        touch(gun.image, MotionEvent.ACTION_DOWN);
        assertTrue(gun.mediaPlayer.isPlaying());
        assertTrue(firing(gun.image));
        touch(gun.image, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.minigun, shownResource(gun.image));
        assertTrue(shadowOf(gun.stopSoundPool).wasResourcePlayed(R.raw.minigunstop));
    }

    @Test
    public void rpgArmsOnPressAndFiresOnRelease() {
        Rpg gun = open(8, Rpg.class);
        // Pressing shows the loaded rocket with no sound. The shot and its animation come on
        // release, and the unloaded image 120 ms after that.
        touch(gun.gunImage, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.rpg, shownResource(gun.gunImage));
        assertFalse(shadowOf(gun.soundPool).wasResourcePlayed(R.raw.rpg));
        touch(gun.gunImage, MotionEvent.ACTION_UP);
        assertTrue(shadowOf(gun.soundPool).wasResourcePlayed(R.raw.rpg));
        assertTrue(firing(gun.gunImage));
        later(120);
        assertEquals(R.drawable.rpg_unloaded, shownResource(gun.gunImage));
    }

    @Test
    public void grenadeTapExplodesOnRed() {
        Grenade gun = open(9, Grenade.class);
        // The grenade answers a click, not raw touches: explosion image, red background, explosion
        // sound and a 1050 ms vibration.
        gun.image.performClick();
        assertEquals(R.drawable.explosion, shownResource(gun.image));
        assertEquals(Color.RED, ((ColorDrawable) gun.image.getBackground()).getColor());
        assertTrue(shadowOf(gun.explosionSoundPool).wasResourcePlayed(R.raw.explosion));
        assertEquals(1050, shadowOf(vibrator(gun)).getMilliseconds());
    }

    @Test
    public void loopingGunsReleaseThePlayerTheyReplaceOnResume() {
        Robolectric.buildActivity(Selection.class).setup();
        // The controller is only created here, so the player made in onCreate can be captured
        // before start and resume; END means it was released.
        ActivityController<m4a1> m4a1 = Robolectric.buildActivity(m4a1.class).create();
        MediaPlayer fromCreate = m4a1.get().player;
        m4a1.start().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fromCreate).getState());
        ActivityController<Minigun> minigun = Robolectric.buildActivity(Minigun.class).setup();
        // For Minigun, the player in use before pause is the one that resume replaces, and it too
        // must end up released.
        MediaPlayer paused = minigun.get().mediaPlayer;
        minigun.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
    }

    @Test
    public void aPressWithin100MsOfAReleaseKeepsTheLoopPlaying() throws Exception {
        // Both looping screens are alive at once; on each, a press follows its release
        // immediately, well inside 100 ms.
        m4a1 m4a1 = open(1, m4a1.class);
        Minigun minigun = open(7, Minigun.class);
        for (ImageView image : List.of(m4a1.gunImage, minigun.image)) {
            touch(image, MotionEvent.ACTION_DOWN);
            touch(image, MotionEvent.ACTION_UP);
            touch(image, MotionEvent.ACTION_DOWN);
        }
        // The check waits 300 ms of real time, three times the 100 ms window, so the loop must
        // still be playing after that window has closed.
        Thread.sleep(300);
        assertTrue(m4a1.player.isPlaying());
        assertTrue(minigun.mediaPlayer.isPlaying());
    }

    @Test
    public void screensRestoredBeforeSelectionRanStillOpen() {
        // Clearing the static client copies a process restored straight into a gun screen or
        // Prefs, without Selection having run; each must open and not finish itself.
        Selection.analytics = null;
        for (Class<? extends Activity> screen : List.of(Ak47.class, m4a1.class, Mac10.class, Pistol.class, Revolver.class,
                Springfield.class, Mossberg.class, Minigun.class, Rpg.class, Grenade.class, Prefs.class)) {
            assertFalse(Robolectric.buildActivity(screen).setup().get().isFinishing());
        }
    }

    @Test
    public void interstitialShowsOnTheFifthResumeThenOnEverySixthAcrossScreens() throws Exception {
        Robolectric.buildActivity(Selection.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<Ak47> ak47 = Robolectric.buildActivity(Ak47.class).setup();
        ActivityController<Pistol> pistol = Robolectric.buildActivity(Pistol.class).setup();
        // adCounter is a private static in Utils shared by every screen; setting it to 1 gives a
        // known start whatever earlier cases left.
        Field counter = Utils.class.getDeclaredField("adCounter");
        counter.setAccessible(true);
        counter.setInt(null, 1);
        ShadowLog.clear();

        List<Integer> shownOn = new ArrayList<>();
        for (int resume = 1; resume <= 11; resume++) {
            long before = interstitialLoads();
            (resume % 2 == 0 ? ak47 : pistol).pause().resume();
            // A resume counts as a show when the number of "now loading Interstitial" lines grows
            // during it.
            if (interstitialLoads() > before) shownOn.add(resume);
        }
        assertEquals(List.of(5, 11), shownOn);
    }

    /** Each shown interstitial is dismissed at once by the stand-in, and AdManager loads the next. */
    private static long interstitialLoads() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("now loading Interstitial")).count();
    }
}
