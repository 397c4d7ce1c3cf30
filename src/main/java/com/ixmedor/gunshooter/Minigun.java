/*
 * Spins up the minigun while the image is pressed and winds it down on release. Firing is a
 * looping MediaPlayer rather than a SoundPool, so pause keeps the playback position and the next
 * start resumes from it. A press starts the player, a fast repeating buzz and the animated
 * drawable. A release or cancel restores the still image, stops the buzz and plays the stop sound
 * once from a one-stream pool. After 100 ms on a new thread it pauses the player, unless held
 * shows a new press. onResume rebuilds player and pool, logs the page view and may show an
 * interstitial.
 */
package com.ixmedor.gunshooter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

public class Minigun extends Activity implements View.OnTouchListener
{
    ImageView image;
    SoundPool stopSoundPool;
    MediaPlayer mediaPlayer;
    int stopSoundId = 0;
    Vibrator vibrator;
    /**
     * Repeat index 0 loops 20 ms on, 20 ms off, about 25 buzzes a second (1000 / 40) until cancel.
     */
    final long[] vibratePattern = {0, 20, 20};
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

        setContentView(R.layout.minigun);

        image = findViewById(R.id.ivMinigun);
        image.setOnTouchListener(this);
        image.setImageResource(R.drawable.minigun);

        mediaPlayer = MediaPlayer.create(this, R.raw.minigun);
        // Looping lets one start cover a press of any length; only pause or release ends it.
        mediaPlayer.setLooping(true);

        stopSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        stopSoundId = stopSoundPool.load(this, R.raw.minigunstop, 1);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_minigun), findViewById(R.id.ad_minigun_container), null);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // onResume releases this player and replaces it with a newly created one.
        mediaPlayer.pause();
        stopSoundPool.release();
        vibrator.cancel();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Frees the player and pool that onCreate or the last pause left; a released pool is
        // already free.
        mediaPlayer.release();
        stopSoundPool.release();
        mediaPlayer = MediaPlayer.create(this, R.raw.minigun);
        mediaPlayer.setLooping(true);

        stopSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
        stopSoundId = stopSoundPool.load(this, R.raw.minigunstop, 1);

        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Minigun));

        if (Utils.shouldShowAd())
        {
            AdManager.showInterstitialAd(this);
        }
    }

    /**
     * Returns true for every event so the up or cancel that ends this press is delivered here.
     */
    public boolean onTouch(View inView, MotionEvent inEvent) {
        switch (inEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start animation

                System.out.println("touch");
                held = true;

                // On a paused player this resumes from where the last release left it, not from
                // the beginning.
                mediaPlayer.start();
                vibrator.vibrate(vibratePattern,0);
                image.setImageResource(R.drawable.minigunanim);

                // API 19 and 20 show the animated drawable without starting it.
                if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 19){
                    //bail!
                    break;
                }

                AnimationDrawable frameAnimation = (AnimationDrawable) image.getDrawable();

                // Captured before stop so only an idle drawable is started.
                boolean isAnimationRunning = frameAnimation.isRunning();

                frameAnimation.stop();

                if (!isAnimationRunning) {
                    frameAnimation.start();
                }
                break;

            // Cancel takes the release path too.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Stop animation
                held = false;

                image.setImageResource(R.drawable.minigun);
                vibrator.cancel();
                // Loop 0 gives one stop sound per release, played while the firing loop still runs
                // for up to 100 ms.
                stopSoundPool.play(stopSoundId, 1.0F, 1.0F, 1, 0, 1.0F);

                System.out.println("up");
                Thread t = new Thread() {
                    public void run() {

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        } finally {
                            // In finally, so the player is paused even if the sleep is
                            // interrupted. A new press since then keeps its loop.
                            if (!held)
                                mediaPlayer.pause();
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
