/*
 * Fires a delayed shot on each press of the image. A press plays the sound once and posts
 * delayedFireRunnable to run 750 ms later. That runnable vibrates for 400 ms, shows the animated
 * drawable and posts a reset to the still image 70 ms after. Release only logs. The five-stream
 * pool is built in onCreate and released in onDestroy, and onResume logs the page view and may
 * show an interstitial.
 */
package com.ixmedor.gunshooter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.ads.AdManager;

public class Mossberg extends Activity implements View.OnTouchListener
{
    ImageView image;
    SoundPool soundPool;
    int soundId = 0;
    Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.mossberg);

        image = findViewById(R.id.ivMossberg);
        image.setOnTouchListener(this);
        image.setImageResource(R.drawable.mossberg);
        // Five streams let shots from quick repeated presses overlap instead of cutting each other
        // off.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC , 0);
        soundId = soundPool.load(this, R.raw.mossberg, 1);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_mossberg), findViewById(R.id.ad_mossberg_container), null);


    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Mossberg));
        if (Utils.shouldShowAd())
        {
            AdManager.showInterstitialAd(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        soundPool.release();
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start animation

                System.out.println("touch");
                // Skips play while soundId is still its initial 0.
                if (soundId != 0)
                {
                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                }

                // The Handler binds to the main looper where onTouch runs, so the runnable may
                // touch the image. Three quick presses post it three times and give three delayed
                // flashes.
                new Handler().postDelayed(delayedFireRunnable, 750);

                break;

            // Release triggers nothing; the delayed effects of a press run whether or not the
            // finger is still down.
            case MotionEvent.ACTION_UP:

                System.out.println("up");

                break;

            default:
                break;
        }


        return true;
    }

    private final Runnable delayedFireRunnable = new Runnable()
    {
        public void run()
        {
            vibrator.vibrate(400);
            image.setImageResource(R.drawable.mossberganim);
            AnimationDrawable frameAnimation = (AnimationDrawable) image.getDrawable();

            boolean isAnimationRunning = frameAnimation.isRunning();

            // Toggles: a running drawable is stopped, an idle one is started.
            if (isAnimationRunning) {
                frameAnimation.stop();
            } else {
                frameAnimation.start();
            }

            // The animated drawable stays up only 70 ms before resetImage swaps the still one
            // back.
            new Handler().postDelayed(() -> resetImage(), 70);
        }

        private void resetImage() {
            image.setImageResource(R.drawable.mossberg);
        }
    };
}
