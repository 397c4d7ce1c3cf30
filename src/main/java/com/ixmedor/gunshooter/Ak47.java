/*
 * Turns a press on the gun image into continuous fire and a release into a stop. A press loops the
 * firing sound, starts a repeating vibration and swaps in an animated drawable. A release or
 * cancel restores the still image, cancels the vibration and plays a one-shot stop sound. After
 * 100 ms on a new thread it then pauses the loop, unless held shows a new press. Both pools are
 * released in onPause and rebuilt with fresh sound IDs in onResume, which also logs a page view
 * and may show an interstitial.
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

public class Ak47 extends Activity implements View.OnTouchListener
{
    ImageView image;
    SoundPool touchSoundPool;
    SoundPool stopSoundPool;
    int stopSoundId = 0;
    int soundId = 0;
    Vibrator vibrator;
    /**
     * Pattern for vibrate(pattern, 0): wait 0 ms, buzz 55 ms, rest 55 ms, then repeat from index
     * 0. That is about nine buzzes a second (1000 / 110) until cancel is called.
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

        setContentView(R.layout.ak47);

        image = findViewById(R.id.ivAk47);
        image.setOnTouchListener(this);

        image.setImageResource(R.drawable.ak47);
        // One stream per pool, and every press plays at priority 1. A press within 100 ms of a
        // release, while the old loop still runs, stops the older stream instead of stacking two
        // loops.
        touchSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        soundId = touchSoundPool.load(this, R.raw.ak47, 1);

        stopSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        stopSoundId = stopSoundPool.load(this, R.raw.ak47stop, 1);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_ak47), findViewById(R.id.ad_ak47_container), null);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        touchSoundPool.release();
        stopSoundPool.release();
        vibrator.cancel();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Frees the pools built in onCreate; those released in onPause are already free.
        touchSoundPool.release();
        stopSoundPool.release();
        touchSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        soundId = touchSoundPool.load(this, R.raw.ak47, 1);

        stopSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        stopSoundId = stopSoundPool.load(this, R.raw.ak47stop, 1);

        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Ak47));

        if (Utils.shouldShowAd())
        {
            AdManager.showInterstitialAd(this);
        }

    }

    /**
     * Returns true for every action so this view keeps receiving the rest of the gesture; moves
     * and other actions fall to default and change nothing.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start animation

                System.out.println("touch");
                held = true;


                // Loop -1 repeats until the pool is paused or released; rate 1 is normal speed.
                touchSoundPool.play(soundId, 1, 1, 1, -1, 1);
                vibrator.vibrate(vibratePattern,0);
                image.setImageResource(R.drawable.ak47anim);
                if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 19){
                    //bail!
                    break;
                }

                AnimationDrawable frameAnimation = (AnimationDrawable) image.getDrawable();

                boolean isAnimationRunning = frameAnimation.isRunning();

                frameAnimation.stop();

                if (!isAnimationRunning) {
                    frameAnimation.start();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like a release, so a gesture taken over by a parent still stops
            // the vibration and the loop.
            case MotionEvent.ACTION_UP:
                // Stop animation
                held = false;

                image.setImageResource(R.drawable.ak47);
                vibrator.cancel();
                // Loop 0 plays the stop sound once. It comes from its own pool, so the later
                // autoPause on touchSoundPool cannot cut it off.
                stopSoundPool.play(stopSoundId, 1.0F, 1.0F, 1, 0, 1.0F);

                System.out.println("up");
                Thread t = new Thread() {
                    public void run() {

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        } finally {
                            // autoPause pauses every active stream in this pool, which is the
                            // looped firing sound. It sits in finally so it runs even if the sleep
                            // is interrupted. A new press since then keeps its loop.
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
