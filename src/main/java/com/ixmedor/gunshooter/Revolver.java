/*
 * Full-screen revolver screen where each touch-down on the gun plays the shot sample, vibrates 20
 * ms, swaps in the animation drawable and posts a switch back to the still image 80 ms later. The
 * SoundPool is built in onCreate and freed in onDestroy. onResume sends a page view only when
 * Selection.analytics has been set, and shows an interstitial when the shared Utils counter allows
 * it.
 */
package com.ixmedor.gunshooter;

import android.app.Activity;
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

public class Revolver extends Activity implements View.OnTouchListener {

    SoundPool soundPool;
    /**
     * Holds the id that SoundPool.load returns; the touch handler plays only when it is nonzero.
     */
    int soundId=0;

    ImageView gunImage;
    Vibrator vibrator;

    private void resetImage()
    {
         gunImage.setImageResource(R.drawable.revolver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.revolver);
        gunImage = findViewById(R.id.ivRevolver);
        gunImage.setOnTouchListener(this);
        gunImage.setImageResource(R.drawable.revolver);

        // Up to three streams, so quick taps can overlap up to three shots.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        // The load runs asynchronously, so a tap made before it finishes may be silent.
        soundId = soundPool.load(this, R.raw.revolver, 1);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, Revolver.this, getString(R.string.banner_ad_unit_id_revolver_1), findViewById(R.id.ad_revolver_1_container), null);
        AdManager.loadBannerAd(false, Revolver.this, getString(R.string.banner_ad_unit_id_revolver_2), findViewById(R.id.ad_revolver_2_container), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Revolver));
        if (Utils.shouldShowAd())
        {
             AdManager.showInterstitialAd(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("touch");
                if (soundId != 0)
                {
                    // Full volume on both channels, priority 1, no loop, normal rate.
                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                }
                vibrator.vibrate(20);
                gunImage.setImageResource(R.drawable.revolveranim);
                // The cast requires revolveranim to be an animation-list drawable. If it is
                // already running the tap stops it instead of starting it.
                AnimationDrawable frameAnimation =  (AnimationDrawable) gunImage.getDrawable();
                if (frameAnimation.isRunning())
                {
                    frameAnimation.stop();
                }
                else
                {
                    frameAnimation.start();
                }
                // The Handler is created on the main thread, so resetImage runs there 80 ms later.
                new Handler().postDelayed(() -> resetImage(), 80);

                break;

            case MotionEvent.ACTION_UP:
                System.out.println("up");
                break;
        }

        // Consuming the event keeps the rest of the gesture, including ACTION_UP, coming to this
        // listener.
        return true;
    }
}
