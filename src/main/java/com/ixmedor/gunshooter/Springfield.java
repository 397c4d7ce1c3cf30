/*
 * Springfield rifle screen that fires on touch-down and then refuses further shots for 1500 ms
 * through the busy flag. Each shot plays the sample, vibrates 160 ms, swaps in the animation and
 * restores the still image after 80 ms. The SoundPool is freed in onPause and rebuilt in onResume.
 * onResume also sends a page view when Selection.analytics is set and shows an interstitial when
 * the shared Utils counter allows.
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

public class Springfield extends Activity implements View.OnTouchListener {

    SoundPool soundPool;
    int soundId=0;

    ImageView gunImage;
    Vibrator vibrator;

    /**
     * Set on each shot and cleared by clearBusy 1500 ms later. Example: a tap at 0 ms fires, one
     * at 700 ms is ignored, one at 1600 ms fires.
     */
    boolean busy=false;

    private void resetImage()
    {
        gunImage.setImageResource(R.drawable.springfield);
    }

    private void clearBusy()
    {
        this.busy = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.springfield);
        gunImage = findViewById(R.id.iv_springfield);
        gunImage.setOnTouchListener(this);
        gunImage.setImageResource(R.drawable.springfield);

        // This pool is freed by onResume, which runs right after onCreate and replaces it.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.springfield,1);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        AdManager.loadBannerAd(false, Springfield.this, getString(R.string.banner_ad_unit_id_springfield), findViewById(R.id.ad_springfield_container), null);
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Freed when the screen leaves the foreground; onResume builds the next one.
        soundPool.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new pool is needed here because onPause released the previous one. The reload is
        // asynchronous, so a shot fired right after resuming may be silent. The pool from onCreate
        // is freed first; one released in onPause is already free.
        soundPool.release();
        // One stream suffices since busy allows at most one shot per 1500 ms.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.springfield, 1);

        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Springfield));
        if (Utils.shouldShowAd())
        {
            AdManager.showInterstitialAd(this);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("touch");
                if (!this.busy)
                {
                    if (soundId != 0)
                    {
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                    // A longer buzz than the revolver's 20 ms.
                    vibrator.vibrate(160);
                    this.busy = true;
                    gunImage.setImageResource(R.drawable.springfieldanim);
                    AnimationDrawable frameAnimation =  (AnimationDrawable) gunImage.getDrawable();
                    if (frameAnimation.isRunning())
                    {
                        frameAnimation.stop();
                    }
                    else
                    {
                        frameAnimation.start();
                    }

                    // Both callbacks run on the main thread; the image resets well before the lock
                    // clears.
                    new Handler().postDelayed(() -> resetImage(), 80);
                    new Handler().postDelayed(() -> clearBusy(), 1500);
                }
                break;

            case MotionEvent.ACTION_UP:
                System.out.println("up");
                break;
        }

        // The event is left unconsumed; only ACTION_DOWN drives a shot here.
        return false;
    }
}
