/*
 * Fires one shot per press of the pistol image. The sound plays once, the phone buzzes for 20 ms
 * and the animated drawable is shown for 97 ms before resetImage restores the still one. Release
 * only logs. The three-stream pool is built in onCreate and released in onDestroy, and onResume
 * logs the page view and may show an interstitial.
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

public class Pistol extends Activity implements View.OnTouchListener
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

        setContentView(R.layout.pistol);

        image = findViewById(R.id.ivPistol);
        image.setOnTouchListener(this);
        image.setImageResource(R.drawable.pistol);

        // Three streams let up to three rapid shots sound at once; a fourth stops one of them.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC , 0);
        soundId = soundPool.load(this, R.raw.pistol, 1);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_pistol_1), findViewById(R.id.ad_pistol_1_container), null);
        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_pistol_2), findViewById(R.id.ad_pistol_2_container), null);


    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Pistol));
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

                System.out.println("touch");
                // No play while soundId still holds its initial 0.
                if (soundId != 0)
                {
                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                }
                vibrator.vibrate(20);
                image.setImageResource(R.drawable.pistolanim);

                AnimationDrawable frameAnimation = (AnimationDrawable) image.getDrawable();

                // Only stop is called here; this handler never calls start on the drawable.
                frameAnimation.stop();
                // Each press posts its own reset: presses at 0 ms and 50 ms reset the image at 97
                // ms and again at 147 ms.
                new Handler().postDelayed(() -> resetImage(), 97);

                break;

            case MotionEvent.ACTION_UP:

                System.out.println("up");

                break;

            default:
                break;
        }


        // Returning true keeps the gesture's later events coming to this listener.
        return true;
    }

    private void resetImage() {
        image.setImageResource(R.drawable.pistol);
    }
}
