/*
 * Lists other apps from MoreAppsManager and opens a tapped one in the store. When
 * MoreAppsManager.loaded is true, onCreate loads a banner and turns each entry of
 * MoreAppsManager.apps, in order, into an AppItem for MoreAppsAdapter. Otherwise it starts the
 * download, shows a toast and finishes. A tap looks up the entry by row position, logs its index-0
 * field and opens the store page for its index-3 field.
 */
package com.ixmedor.gunshooter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdManager;
import app.ads.MoreAppsManager;

public class MoreApps extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    MoreAppsAdapter adapter;
    ListView listView;
    List items;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.moreapps);

        Toolbar toolbar = findViewById(R.id.my_toolbar);

        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
        {
            toolbar.setElevation(4f);
        }

        this.setSupportActionBar(toolbar);

        if(this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().setIcon(R.drawable.ic_launcher);
            this.getSupportActionBar().setTitle(getText(R.string.app_nameWithSpace));
        }

        if (MoreAppsManager.loaded)
        {
            AdManager.loadBannerAd(false, this, getString(R.string.banner_ad_unit_id_more_apps), findViewById(R.id.ad_more_apps_container), null);

            listView = findViewById(R.id.lVMoreApps);

            items = new ArrayList();

            for(int i = 0; i < MoreAppsManager.apps.size(); i++)
            {
                // A final copy of i lets the anonymous subclass's initializer read it.
                final int index = i;

                // AppItem is abstract, so each row is an anonymous subclass whose instance
                // initializer fills the fields from one entry's string list.
                items.add(new AppItem()
                {{
                    iconUrl = MoreAppsManager.apps.get(index).get(4);

                    //Set key
                    appKey = MoreAppsManager.apps.get(index).get(0);

                    //Set title
                    title = MoreAppsManager.apps.get(index).get(1);

                    //Set Price
                    String price = MoreAppsManager.apps.get(index).get(2);
                    // The local price shadows the field, hence this.price: "0" gives Free, and
                    // "1.99" gives $1.99.
                    this.price = (price.equals("0")) ? "Free": "$" + price;
                }});
            }

            adapter = new MoreAppsAdapter(this, items);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        else
        {
            MoreAppsManager.startMoreAppsDownload(this, getString(R.string.app_name), 0);
            Toast.makeText(this, "No internet Connection!", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        System.out.println(position);

        // position is the tapped row. Rows were built in the same order as MoreAppsManager.apps, so
        // it indexes the same entry.
        Selection.analytics.trackEvent("moreApps", MoreAppsManager.apps.get(position).get(0));

        String key = MoreAppsManager.apps.get(position).get(3);

        try
        {
            // The market: scheme opens the store app; with no app to handle it, the catch falls
            // back to the store's web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + key)));
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + key)));
        }
    }

    protected void onResume()
    {
        super.onResume();
        Selection.analytics.trackPageView(getString(R.string.analytics_MoreApps));
    }

    /**
     * Plain holder for one row's text; abstract, so rows are created as anonymous subclasses.
     */
    static abstract class AppItem
    {
        public String title;
        public String iconUrl;
        public String price;
        public String appKey;
    }

}
