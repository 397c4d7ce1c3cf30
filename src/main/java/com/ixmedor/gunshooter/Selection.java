/*
 * Main menu that lists ten guns in a spinner, opens the chosen gun's screen from the Go button,
 * and offers about, share, settings and more-apps entries in the options menu. onCreate builds the
 * static analytics objects the gun screens read, loads a banner and the interstitial they show
 * later, and fills the spinner from three parallel arrays. onItemSelected stores the spinner
 * position in selectedIndex, which onClick maps to an activity class. Background music starts in
 * onResume and stops in onPause, gated by the same preference.
 */
package com.ixmedor.gunshooter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdManager;
import app.ads.AnalyticsClient;
import app.ads.MoreAppsManager;
import app.ads.SecurePreferences;

public class Selection extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Kept between 0 and 9 by onItemSelected; reset to 0 in onCreate, matching the spinner's first
     * row.
     */
    int selectedIndex;

    /**
     * Order here must match gunDescriptions, gunIcons, the cases in onItemSelected and the
     * branches in onClick; its length of ten sets the spinner's row count.
     */
    final String[] gunNames = new String[] {"AK 47", "M4A1", "MAC-10", "Chinese Air Pistol", "Revolver",
            "Springfield", "Shotgun", "Minigun", "RPG", "Grenade"
    };

    /**
     * Indexed by the same position as gunNames; a shorter array would make buildRow throw for the
     * last rows.
     */
    final String[] gunDescriptions = new String[] {"Assault rifle, Soviet Union", "Assault rifle, United States", "Machine Pistol, United States",
            "Shoots plastic balls..", "Magnum 38 Nickel Blank", "M1903 Springfield, United States",
            "Mossberg 50a marine, United States", "Gatling-type machine gun, United States", "RPG-7, Soviet Union",
            "M26 Hand grenade, United States"
    };

    /**
     * Drawable ids, one per position in gunNames.
     */
    final int[] gunIcons = new int[] {
            R.drawable.ak47icon,
            R.drawable.m4a1icon,
            R.drawable.mac10icon,
            R.drawable.pistolicon,
            R.drawable.revolvericon,
            R.drawable.springfieldicon,
            R.drawable.mossbergicon,
            R.drawable.minigunicon,
            R.drawable.rpgicon,
            R.drawable.grenadeicon
    };

    /**
     * Set in onCreate here and read by the gun screens in their onResume. A screen that the system
     * restores in a new process, before this onCreate has run, finds analytics null and sends no
     * page view.
     */
    public static AnalyticsClient analytics;
    /**
     * Created in onCreate before analytics, since the AnalyticsClient constructor takes it.
     */
    public static SecurePreferences analyticsConfig;

    /**
     * Non-null only after startMusic has run with the music preference on.
     */
    private MediaPlayer music;

    /**
     * The preference defaults to true, so music plays until the "checkbox" setting is turned off.
     * Each call creates a new looping player.
     */
    private void startMusic()
    {
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", 0);
        boolean playmusic = prefs.getBoolean("checkbox", true);
        if (playmusic) {
            // menu music here
            music = MediaPlayer.create(this, R.raw.backgroudmusic);
            music.setLooping(true);
            music.start();
        }
    }

    /**
     * Reads the same flag as startMusic, so it releases only a player that startMusic would have
     * created.
     */
    private void stopMusic()
    {
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", 0);
        boolean playmusic = prefs.getBoolean("checkbox", true);
        if (playmusic) {
            music.release();
        }
    }

    /**
     * super finishes this screen, then MoreApps is opened, so backing out of the menu lands there.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Intent intent = new Intent(this, MoreApps.class);
        startActivity(intent);
    }

    /**
     * Only the Go button is handled. Indexes 0 to 9 pick a gun class; anything else shows a toast
     * and returns before startActivity could get a null intent.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.bGo) {
            Intent intent = null;
            if (selectedIndex == 0)
            {
                intent = new Intent(Selection.this, Ak47.class);
            }
            else if (selectedIndex == 1)
            {
                intent = new Intent(Selection.this, m4a1.class);
            }
            else if (selectedIndex == 2)
            {
                intent = new Intent(Selection.this, Mac10.class);
            }
            else if (selectedIndex == 3)
            {
                intent = new Intent(Selection.this, Pistol.class);
            }
            else if (selectedIndex == 4)
            {
                intent = new Intent(Selection.this, Revolver.class);
            }
            else if (selectedIndex == 5)
            {
                intent = new Intent(Selection.this, Springfield.class);
            }
            else if (selectedIndex == 6)
            {
                intent = new Intent(Selection.this, Mossberg.class);
            }
            else if (selectedIndex == 7)
            {
                intent = new Intent(Selection.this, Minigun.class);
            }
            else if (selectedIndex == 8)
            {
                intent = new Intent(Selection.this, Rpg.class);
            }
            else if (selectedIndex == 9)
            {
                intent = new Intent(Selection.this, Grenade.class);
            }
            else { Toast.makeText(this, "An error occurred, Please try again!", Toast.LENGTH_SHORT ).show();  return; }
            startActivity(intent);
        }
    }

    private Spinner spinner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        selectedIndex = 0;
        setContentView(R.layout.selection);

        // analyticsConfig must exist before the client that takes it is built.
        analyticsConfig = new SecurePreferences(getApplicationContext(), "PREFS_KEY_PLACEHOLDER".getBytes());
        analytics = new AnalyticsClient(this, analyticsConfig, getString(R.string.analytics_app_name), 1);
        AdManager.loadBannerAd(false, Selection.this, getString(R.string.banner_ad_unit_id_selection), findViewById(R.id.ad_selection_container), null);
        // Loads the interstitial that gun screens later show through AdManager.showInterstitialAd.
        AdManager.loadInterstitialAd(false, Selection.this, getString(R.string.interstitial_ad_unit_id), null);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);

        // setElevation is only available from API 21.
        if (Build.VERSION.SDK_INT >= 21)
        {
            myToolbar.setElevation(4);
        }

        setSupportActionBar(myToolbar);

        // getSupportActionBar may return null, so icon and title are set only when it exists.
        if (getSupportActionBar() != null) // Get the ActionBar here to configure the way it behaves.
        {
            getSupportActionBar().setIcon(R.drawable.ic_launcher);
            getSupportActionBar().setTitle(getText(R.string.app_nameWithSpace));
        }

        spinner = findViewById(R.id.Spinner1);

        Button button_go = findViewById(R.id.bGo);
        button_go.setOnClickListener(this);

        spinner.setOnItemSelectedListener(this);

        // The adapter gets its row count from gunNames; row contents come from buildRow.
        GunRowAdapter adapter = new GunRowAdapter(this, R.layout.row, gunNames);
        spinner.setAdapter(adapter);

        MoreAppsManager.startMoreAppsDownload(Selection.this, getString(R.string.app_name), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        // Reads the spinner's own position rather than the position argument. Example: picking
        // "Revolver" at position 4 sets selectedIndex to 4, and onClick then starts Revolver.
        // Positions past 9 leave selectedIndex unchanged.
        switch (spinner.getSelectedItemPosition()) {
            case 0:
                Toast.makeText(this, "You Selected AK 47", Toast.LENGTH_SHORT).show();
                selectedIndex = 0;
                break;
            case 1:
                Toast.makeText(this, "You Selected M4A1", Toast.LENGTH_SHORT).show();
                selectedIndex = 1;
                break;
            case 2:
                Toast.makeText(this, "You Selected MAC-10", Toast.LENGTH_SHORT).show();
                selectedIndex = 2;
                break;
            case 3:
                Toast.makeText(this, "You Selected Chinese Air Pistol", Toast.LENGTH_SHORT).show();
                selectedIndex = 3;
                break;
            case 4:
                Toast.makeText(this, "You Selected Magnum 38 Nickel Blank Revolver", Toast.LENGTH_SHORT).show();
                selectedIndex = 4;
                break;
            case 5:
                Toast.makeText(this, "You Selected Springfield", Toast.LENGTH_SHORT).show();
                selectedIndex = 5;
                break;
            case 6:
                Toast.makeText(this, "You Selected Mossberg 50a marine", Toast.LENGTH_SHORT).show();
                selectedIndex = 6;
                break;
            case 7:
                Toast.makeText(this, "You Selected Minigun", Toast.LENGTH_SHORT).show();
                selectedIndex = 7;
                break;
            case 8:
                Toast.makeText(this, "You Selected RPG-7", Toast.LENGTH_SHORT).show();
                selectedIndex = 8;
                break;
            case 9:
                Toast.makeText(this, "You Selected M26 Hand Grenade", Toast.LENGTH_SHORT).show();
                selectedIndex = 9;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
        // Do nothing.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.menu_about) {
            Intent intent = new Intent(this, AboutMe.class);
            startActivity(intent);
            // analytics is used without a null check here, relying on onCreate having assigned it.
            analytics.trackEvent("menu", "about");
        }
        else if (id == R.id.menu_share)
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String shareText = this.getString(R.string.shareText);
            share.putExtra(Intent.EXTRA_SUBJECT, "GunShooter Android App");
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(share, "Sharing Option"));
            analytics.trackEvent("menu", "share");

        }
        else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, Prefs.class));
            Toast.makeText(Selection.this, "Welcome to Settings", Toast.LENGTH_SHORT).show();
            analytics.trackEvent("menu", "prefs");
        }
        else if (id == R.id.menu_moreApps) {
            startActivity(new Intent(this, MoreApps.class));
            analytics.trackEvent("menu", "moreApps");
        }

        return false;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Stopping here and starting again in onResume silences the music whenever another screen,
        // such as a gun, covers the menu.
        stopMusic();
    }

    @Override
    protected void onResume() {

        super.onResume();
        startMusic();
        // Unlike the gun screens, no null check: onCreate always runs before onResume in this
        // activity and sets analytics.
        analytics.trackPageView(getString(R.string.analytics_Selection));
    }

    /**
     * Builds every row fresh from the three arrays for both the closed spinner and its drop-down,
     * ignoring convertView; the array passed to super only supplies the count.
     */
    private class GunRowAdapter extends ArrayAdapter
    {
        private GunRowAdapter(Context ctx, int rowId, String[] items)
        {
            super(ctx, rowId, items);
        }

        /**
         * position indexes all three arrays, so it must be below ten.
         */
        private View buildRow(int position, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row, parent, false);

            ((TextView)row.findViewById(R.id.company)).setText(gunNames[position]);
            ((TextView)row.findViewById(R.id.sub)).setText(gunDescriptions[position]);
            ((ImageView)row.findViewById(R.id.image)).setImageResource(gunIcons[position]);

            return row;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            return buildRow(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return buildRow(position, parent);
        }
    }
}
