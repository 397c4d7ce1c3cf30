package com.ixmedor.gunshooter;

import android.app.Activity;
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

/**
 * Automatic-fire screen. While the finger is down, a fire sound loops and the vibration repeats.
 * Release plays a stop sound and pauses the loop 100 ms later.
 */
public class m4a1 extends Activity implements View.OnTouchListener {

    SoundPool soundPool;

    int stopSoundId=0;

    ImageView gunImage;
    Vibrator vibrator;

    /**
     * Starts at once, then 30 ms on and 30 ms off. With repeat index 0, the whole pattern loops
     * until cancel().
     */
    final long[] vibrationPattern = {0, 30, 30}; //vibrate 30ms, pause 30ms, repeated

    MediaPlayer player;
    /** True from a press to its release, so that the delayed pause of a release spares a new press. */
    volatile boolean held;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.m4a1);
        gunImage = findViewById(R.id.ivM4A1);
        gunImage.setOnTouchListener(this);
        gunImage.setImageResource(R.drawable.m4a1);
        player = MediaPlayer.create(m4a1.this, R.raw.m4a1);
        // The sound loops so that it lasts as long as the finger is held down.
        player.setLooping(true);

        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        stopSoundId = soundPool.load(this, R.raw.m4a1stop,1);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        AdManager.loadBannerAd(false, m4a1.this, getString(R.string.banner_ad_unit_id_m4a1), findViewById(R.id.ad_m4a1_container), null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
        soundPool.release();

        // The repeating vibration would otherwise keep running after the screen is left.
        vibrator.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player and pool are rebuilt on each resume, because onPause released the pool. The
        // ones they replace, from onCreate or the last pause, are released first.
        player.release();
        soundPool.release();
        player = MediaPlayer.create(m4a1.this, R.raw.m4a1);
        player.setLooping(true);

        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        stopSoundId = soundPool.load(this, R.raw.m4a1stop,1);


        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_m4a1));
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
                held = true;

                    // After a pause(), start() continues from the paused position in the loop.
                    player.start();

                // Repeat index 0 keeps vibrating until cancel() on release or in onPause.
                vibrator.vibrate(vibrationPattern, 0);
                gunImage.setImageResource(R.drawable.m4a1anim);
                // the animation is not restarted on API 19 and 20
                if (!(Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21))
                {
                    AnimationDrawable  animation = (AnimationDrawable) gunImage.getDrawable();
                    final boolean isRunning = animation.isRunning();
                    animation.stop();
                    if (!isRunning)
                        animation.start();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                held = false;
                gunImage.setImageResource(R.drawable.m4a1);

                vibrator.cancel();
                // The stop sound starts while the fire loop is still playing.
                soundPool.play(stopSoundId, 1, 1, 1, 0, 1);

                System.out.println("up");
                // The pause runs 100 ms later on a separate thread, so the fire loop overlaps the
                // start of the stop sound. The finally block pauses it even if the sleep is
                // interrupted.
                Thread thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException er) { er.printStackTrace(); }
                        finally
                        {
                            // A new press since then keeps its loop.
                            if (!held)
                                player.pause();
                        }
                    }
                };
                thread.start();
                break;
        }

        // Consuming ACTION_DOWN keeps ACTION_UP arriving, and ACTION_UP or ACTION_CANCEL is the
        // only place here that stops the loop and vibration.
        return true;
    }
}
