/*
 * Makes the gun image fire while pressed and reload when let go. A press loops the firing sound,
 * starts a repeating 55 ms buzz and shows the animated drawable. A release or cancel puts back the
 * still image, cancels the buzz and plays the reload sound once. 100 ms later, on a new thread, it
 * pauses the loop unless held says a new press has begun. Both pools are released in onPause and
 * rebuilt in onResume, which also logs the page view and may show an interstitial; onCreate loads
 * two banner ads.
 */
package com.ixmedor.gunshooter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.ads.AdManager;

public class Mac10 extends Activity implements View.OnTouchListener
{
    ImageView image;
    SoundPool touchSoundPool;
    SoundPool reloadSoundPool;

    int reloadSoundId = 0;
    int soundId = 0;

    Vibrator vibrator;

    /**
     * Buzz pattern with repeat index 0: 0 ms wait, 55 ms on, 55 ms off, looping roughly nine times
     * a second until vibrator.cancel().
     */
    final long[] vibratePattern = {0, 55, 55};
    /** True from a press to its release, so that the delayed pause of a release spares a new press. */
    volatile boolean held;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mac10);

        image = findViewById(R.id.ivMac10);
        image.setOnTouchListener(this);
        image.setImageResource(R.drawable.mac10);

        touchSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        // The ID is returned before the sample finishes loading; play on it is silent until then.
        soundId = touchSoundPool.load(this, R.raw.mac10, 1);

        reloadSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        reloadSoundId = reloadSoundPool.load(this, R.raw.mac10reload, 1);


        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_mac10_1), findViewById(R.id.ad_mac10_1_container), null);
        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_mac10_2), findViewById(R.id.ad_mac10_2_container), null);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        touchSoundPool.release();
        reloadSoundPool.release();
        vibrator.cancel();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Frees the pools built in onCreate; those released in onPause are already free.
        touchSoundPool.release();
        reloadSoundPool.release();
        touchSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        soundId = touchSoundPool.load(this, R.raw.mac10, 1);
        reloadSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        reloadSoundId = reloadSoundPool.load(this, R.raw.mac10reload, 1);


        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Mac10));

        if (Utils.shouldShowAd())
        {
            AdManager.showInterstitialAd(this);
        }
    }


    /**
     * Always returns true: consuming ACTION_DOWN is what makes the matching up or cancel arrive
     * here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start animation

                System.out.println("touch");
                held = true;

                // Loop -1 keeps the sample repeating until autoPause or release.
                touchSoundPool.play(soundId, 1, 1, 1, -1, 1);
                vibrator.vibrate(vibratePattern,0);
                image.setImageResource(R.drawable.mac10anim);

                if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 19){
                    //bail!
                    break;
                }
                // The cast relies on mac10anim, set just above, being an AnimationDrawable.
                AnimationDrawable frameAnimation = (AnimationDrawable) image.getDrawable();

                // Read before stop, so a drawable that was already running is left stopped and one
                // that was idle is started.
                boolean isAnimationRunning = frameAnimation.isRunning();

                frameAnimation.stop();

                if (!isAnimationRunning) {
                    frameAnimation.start();
                }
                break;

            // Cancel shares the release path, so a cancelled gesture also stops the buzz and the
            // loop.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Stop animation
                held = false;

                image.setImageResource(R.drawable.mac10);
                vibrator.cancel();
                // A separate pool lets the reload play in full, since the later autoPause only
                // touches touchSoundPool.
                reloadSoundPool.play(reloadSoundId, 1.0F, 1.0F, 1, 0, 1.0F);

                System.out.println("up");
                Thread t = new Thread() {
                    public void run() {

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        } finally {
                            // In finally, so the loop is paused even when the sleep is
                            // interrupted. A new press since then keeps its loop.
                            if (!held)
                                touchSoundPool.autoPause();
                        }
                    }
                };
                t.start();



                break;

            default:
                break;
        }

        return true;
    }
}
