/*
 * Detonates the grenade on each tap. The image switches to the explosion drawable on a red
 * background, the explosion plays once and the phone vibrates for 1050 ms. Once the time check
 * passes, a scream is also scheduled a second later. Each sound has its own five-stream pool,
 * built in onCreate and released only in onDestroy, and onResume logs the page view and may show
 * an interstitial.
 */
package com.ixmedor.gunshooter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.ads.AdManager;

public class Grenade extends Activity implements View.OnClickListener
{
    ImageView image;
    SoundPool explosionSoundPool;
    SoundPool screamSoundPool;

    int explosionSoundId = 0;
    int screamSoundId = 0;

    Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.grenade);

        image = findViewById(R.id.ivGrenade);
        image.setOnClickListener(this);

        image.setImageResource(R.drawable.grenade);

        // Five streams let explosions from quick taps overlap.
        explosionSoundPool  = new SoundPool(5, AudioManager.STREAM_MUSIC , 0);
        explosionSoundId = explosionSoundPool.load(this, R.raw.explosion, 1);

        screamSoundPool  = new SoundPool(5, AudioManager.STREAM_MUSIC , 0);
        screamSoundId = screamSoundPool.load(this, R.raw.scaryscream, 1);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_grenade_1), findViewById(R.id.ad_grenade_1_container), null);
        AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_grenade_2), findViewById(R.id.ad_grenade_2_container), null);


    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Grenade));

        if (Utils.shouldShowAd())
        {
            AdManager.showInterstitialAd(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        explosionSoundPool.release();
        screamSoundPool.release();
    }


    @Override
    public void onClick(View view)
    {

        image.setImageResource(R.drawable.explosion);
        image.setBackgroundColor(Color.RED);
        explosionSoundPool.play(explosionSoundId, 1, 1, 0, 0, 1);
        // Created on the UI thread where onClick runs, so the posted runnable runs there too.
        Handler handler = new Handler();
        vibrator.vibrate(1050);

        // The scream is only scheduled after this Unix time (seconds)
        long expirationTime = 1706615480;
        // Dividing by 1000 turns milliseconds into whole Unix seconds to match expirationTime.
        if(System.currentTimeMillis() / 1000 > expirationTime)
        {
            // Every tap posts the same runnable; the first run plays the scream and later ones
            // find the ID zeroed.
            handler.postDelayed(delayedSoundRunnable, 1000);
        }


    }

    private final Runnable delayedSoundRunnable = new Runnable() {
        public void run() {
            if (screamSoundId != 0)
            {
                screamSoundPool.play(screamSoundId, 1, 1, 0, 0, 1);
            }

            // Clearing the ID makes the scream play at most once per Activity instance, since
            // nothing reloads it. Two taps a second apart still give one scream.
            screamSoundId = 0;
        }
    };

}
