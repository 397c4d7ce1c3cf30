/*
 * RPG screen that splits a shot across the gesture: touch-down shows the loaded launcher with a 10
 * ms buzz, and release plays the sample, vibrates 100 ms, runs the firing animation and returns to
 * the unloaded image 120 ms later. The SoundPool lives from onCreate to onDestroy. onResume only
 * records a page view when Selection.analytics is set; this screen shows no interstitial.
 */
package com.ixmedor.gunshooter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.ads.AdManager;

public class Rpg extends Activity implements View.OnTouchListener {

    SoundPool soundPool;
    int soundId=0;

    ImageView gunImage;
    Vibrator vibrator;

    private void resetImage()
    {
        gunImage.setImageResource(R.drawable.rpg_unloaded);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rpg);
        gunImage = findViewById(R.id.iv_rpg);
        gunImage.setOnTouchListener(this);
        gunImage.setImageResource(R.drawable.rpg_unloaded);

        // Five streams let releases in quick succession overlap.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so an early release may play nothing.
        soundId = soundPool.load(this, R.raw.rpg, 1);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, Rpg.this, getString(R.string.banner_ad_unit_id_rpg_1), findViewById(R.id.ad_rpg_1_container), null);
        AdManager.loadBannerAd(false, Rpg.this, getString(R.string.banner_ad_unit_id_rpg_2), findViewById(R.id.ad_rpg_2_container), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Rpg));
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
                vibrator.vibrate(10);
                gunImage.setImageResource(R.drawable.rpg);
                break;

            // The shot itself happens on release, which arrives only because onTouch returns true
            // for ACTION_DOWN.
            case MotionEvent.ACTION_UP:
                System.out.println("up");
                vibrator.vibrate(100);
                if (soundId != 0)
                {
                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                }
                gunImage.setImageResource(R.drawable.rpganim);
                // the animation is not restarted on API 19 and 20
                if (!(Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21))
                {
                    // The running state is read before stop so that a running animation ends up
                    // halted while an idle one is started.
                    AnimationDrawable  animation = (AnimationDrawable) gunImage.getDrawable();
                    final boolean isRunning = animation.isRunning();
                    animation.stop();
                    if (!isRunning)
                        animation.start();
                }
                // After 120 ms the unloaded image replaces the animation, ready for the next
                // press.
                new Handler().postDelayed(() ->
                {
                    resetImage();
                }, 120);
                break;
        }

        // Without consuming ACTION_DOWN, the ACTION_UP that fires the rocket would not reach this
        // listener.
        return true;
    }
}
