/*
 * Adapts a list of MoreApps.ListViewItem entries for a ListView. Each row is inflated from
 * moreapps_row, or reused when the ListView passes one back. The row's title, subtitle and price
 * text are filled in, and its thumbnail is loaded over HTTPS with Glide.
 */
package com.ixmedor.gunshooter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CustomMoreAppsLVAdapter extends BaseAdapter {

    final Context mContext;
    final List<MoreApps.ListViewItem> items;
    final LayoutInflater inflater;
    /**
     * When set, getView loads every row's image into this single view instead of the row's own
     * ivMoreApps.
     */
    ImageView recycled;


    public CustomMoreAppsLVAdapter(Activity context,
                                   List<MoreApps.ListViewItem> items) {

        super();

        this.mContext = context;
        this.items = items;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count follows the list size, so getView's positions 0 to size-1 index items
        // directly.
        return items.size();
    }



    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MoreApps.ListViewItem item = items.get(position);

        //Are we going to use a recycled view? Cool,
        //but do we have it initialized?
        if(convertView == null) {
            // Passing the parent with attachToRoot false resolves the row's layout params against
            // the ListView while leaving the ListView to add the row itself.
            convertView = inflater.inflate(R.layout.moreapps_row, parent, false);
        }

        //Use the stored thumbnail view if there is one,
        //otherwise look it up in the row.
        ImageView thumbnail;
        if(recycled == null)
            thumbnail = (ImageView) convertView.findViewById(R.id.ivMoreApps);
        else
            thumbnail = recycled;

        TextView title = (TextView) convertView.findViewById(R.id.tvMoreAppsTitle);
        TextView subtitle = (TextView) convertView.findViewById(R.id.tvMoreAppsSubTitle);
        TextView price = (TextView) convertView.findViewById(R.id.tvMoreAppsPrice);
        // The image URL is a fixed base path plus ThumbnailResource and ".png"; "game1" becomes
        // ".../android_img/game1.png". With the memory cache skipped, each bind reloads from the
        // disk cache of the center-cropped result, and the loading placeholder shows meanwhile.
        Glide.with(mContext).load("https://moreapps.example/moreapps/android_img/"+item.ThumbnailResource+".png")
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().placeholder(R.drawable.loading_indicator)
                .skipMemoryCache(true).into(thumbnail);
        title.setText(item.Title);
        subtitle.setText(item.SubTitle);
        price.setText(item.Price);

        return convertView;
    }






}
