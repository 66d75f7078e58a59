/*
 * Binds search results of type Search.Data to list rows that show a poster, a title, a start date,
 * a city and up to two tags. Posters load through a Volley ImageLoader that uses the shared
 * NEW_MainActivity.requestQueue and a 20-entry LRU memory cache built in the constructor. Each
 * row's poster view is sized from BaseActivity.screenWidth when the row is inflated, and recycled
 * rows reuse the holder stored in their tag.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Search;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class NEW_DiscoveryListAdapter extends BaseAdapter {
    private List<Search.Data> mData = new ArrayList<Search.Data>();
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Reassigned on every getView call, so it only holds the holder of the row being bound at that
     * moment.
     */
    DiscoveryViewHolder holder;

    public NEW_DiscoveryListAdapter(Context context, List<Search.Data> items) {
        mContext = context;
        // The supplied list replaces the initial empty one, so items must not be null, because
        // getCount and getItem read it without a check.
        mData = items;
        inflater = LayoutInflater.from(context);

        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        ImageLoader.ImageCache cacheImage = new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }
        };
        imageLoader = new ImageLoader(NEW_MainActivity.requestQueue, cacheImage);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.new_homelist_item04,
                    null);
            holder = new DiscoveryViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.itemTitleText);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.itemLeftImage);
            holder.tagOne = (TextView) convertView.findViewById(R.id.itemTagText01);
            holder.tagTwo = (TextView) convertView.findViewById(R.id.itemTagText02);
            holder.date = (TextView) convertView.findViewById(R.id.itemDateText);
            holder.address = (TextView) convertView.findViewById(R.id.itemAddressText);
            // bg_default shows until the poster loads. FIT_XY stretches the poster to fill the
            // fixed box without keeping its aspect ratio.
            holder.image.setDefaultImageResId(R.drawable.bg_default);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

            // Width is 240/640 and height 180/640 of the screen width, a 4:3 box. On a 1080 px
            // screen that gives 1080*240/640 = 405 by 1080*180/640 = 303 after integer division.
            // Multiplying before dividing keeps the fraction from truncating to zero.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseActivity.screenWidth * 240 / 640, BaseActivity.screenWidth * 180 / 640);
            holder.image.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (DiscoveryViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.get(position).getTitle());
        holder.image.setImageUrl(mData.get(position).getPoster(), imageLoader);
        // The start time in seconds becomes milliseconds by appending "000" and is shown as a date
        // only.
        holder.date.setText(DateFormat.format("yyyy-MM-dd", Long.parseLong(mData.get(position).getStart_time() + "000")).toString());
        holder.address.setText(mData.get(position).getCity());
        // One tag shows the first view and hides the second. Two or more tags show the first two
        // and ignore the rest, and no tags hide both. INVISIBLE rather than GONE keeps the space
        // of the tag views so the row layout does not shift.
        if (mData.get(position).getTags().size() == 1) {
            holder.tagOne.setVisibility(View.VISIBLE);
            holder.tagTwo.setVisibility(View.INVISIBLE);
            holder.tagOne.setText(mData.get(position).getTags().get(0).getTag());
        } else if (mData.get(position).getTags().size() > 1) {
            holder.tagOne.setVisibility(View.VISIBLE);
            holder.tagTwo.setVisibility(View.VISIBLE);
            holder.tagOne.setText(mData.get(position).getTags().get(0).getTag());
            holder.tagTwo.setText(mData.get(position).getTags().get(1).getTag());
        } else {
            holder.tagOne.setVisibility(View.INVISIBLE);
            holder.tagTwo.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class DiscoveryViewHolder {
        TextView title;
        NetworkImageView image;
        TextView tagOne;
        TextView tagTwo;
        TextView date;
        TextView address;
    }
}
