/*
 * Shows the settings screen. SettingsFragment fills the ll_pref layout, which gets a background
 * image stretched to the display, and the action bar gets an icon, an up arrow and a black title.
 * onResume logs the page view and may show an interstitial.
 */
package com.ixmedor.gunshooter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import settings.SettingsFragment;

public class Prefs extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_preference_layout);

        LinearLayout mainLinearLayout = findViewById(R.id.ll_pref);

        Bitmap background = BitmapFactory.decodeResource(getResources(),
                R.drawable.background_for_about_and_settings);

        // Scales to the full display size from system metrics, so a 1080 × 2400 screen gets a 1080
        // × 2400 bitmap whatever the source's aspect ratio; true asks for filtering.
        background = Bitmap.createScaledBitmap(background, Resources.getSystem().getDisplayMetrics().widthPixels,Resources.getSystem().getDisplayMetrics().heightPixels, true);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),background);
        mainLinearLayout.setBackground(bitmapDrawable);

        if(this.getSupportActionBar() != null)
        {
            if (Build.VERSION.SDK_INT >= 21)
            {
                this.getSupportActionBar().setElevation(4f);
            }

            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setIcon(R.drawable.ic_launcher);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The font tag colours only the title text; Html.fromHtml returns styled text that
            // setTitle accepts.
            this.getSupportActionBar().setTitle(Html.fromHtml("<font color=\"black\">" + getString(R.string.app_nameWithSpaceForSettings) + "</font>"));
        }

        // replace puts the fragment into ll_pref, the same layout that carries the background.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_pref, new SettingsFragment() ).commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Selection.analytics != null)
            Selection.analytics.trackPageView(getString(R.string.analytics_Prefs));
        if (Utils.shouldShowAd())
        {
            AdManager.showInterstitialAd(this);
        }
    }
}
