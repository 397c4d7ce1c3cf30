/*
 * Supplies rows for a list of app entries, each with an icon fetched by Glide plus the entry's
 * title, appKey and price. getView casts every list element to MoreApps.AppItem, so the list must
 * hold only that type. getItem returns null and getItemId returns 0, so callers cannot look
 * entries up through the adapter.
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

import app.ads.MoreAppsManager;

public class MoreAppsAdapter extends BaseAdapter {
   final Context context;
   final List items;
   final LayoutInflater inflater;

   public MoreAppsAdapter(Activity activity, List itemsInput)
   {
      super();
      this.context = activity;
      this.items = itemsInput;

      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public int getCount() { return items.size(); }

   @Override
   public Object getItem(int position) { return null; }

   @Override
   public long getItemId(int position) { return 0; }

   ImageView cachedImage = null;

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      MoreApps.AppItem item = (MoreApps.AppItem)items.get(position);

      // A recycled row is reused as is; a new row is inflated only when the list has none to hand
      // back.
      if (convertView == null) {
         convertView = inflater.inflate(R.layout.moreapps_row,parent,false);
      }


      ImageView image = this.cachedImage;
      if (image == null) {
         image = convertView.findViewById(R.id.ivMoreApps);
      }

      TextView title = convertView.findViewById(R.id.tvMoreAppsTitle);
      TextView subTitle = convertView.findViewById(R.id.tvMoreAppsSubTitle);
      TextView price = convertView.findViewById(R.id.tvMoreAppsPrice);

      // The address is the base URL, the icon name and ".png", so an iconUrl of "x" loads base +
      // "x.png". The memory cache is skipped, so each bind reads from disk cache or network, and
      // the placeholder shows until then.
      Glide.with(context).load(MoreAppsManager.imageBaseUrl + item.iconUrl + ".png").diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop().placeholder(R.drawable.loading_indicator).skipMemoryCache(true).into(image);
      title.setText(item.title);
      subTitle.setText(item.appKey);
      price.setText(item.price);

    return convertView;
   }
}
