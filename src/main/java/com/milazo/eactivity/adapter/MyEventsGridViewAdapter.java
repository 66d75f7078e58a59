/*
 * Binds a list of string maps, one per event, to grid cells that show a cover image, a title, a
 * start time of day, a status notice, an applicant count and a city. Cover images load through a
 * Volley ImageLoader backed by a 20-entry in-memory LRU cache, which the constructor builds once.
 * The constructor also reads the current time once, so each status notice is measured against the
 * moment the adapter was created, not the moment a cell is drawn. Timestamps arrive as strings of
 * seconds and become milliseconds by appending three zeros before parsing.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.MyEventsActivity;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;

public class MyEventsGridViewAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> infoList;
    private Context mContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private int screenWidth;
    private long startDate;
    private long endDate;
    /**
     * Read once in the constructor, so status notices stay tied to that moment until a new adapter
     * is made.
     */
    private long currentMillis;
    private String beginNoticeText;
    private String applicantsLabel;
    private String eventsIng;
    private String eventsFinished;
    private String eventsWillBegin;
    private String eventsWillBeginSoon;

    public MyEventsGridViewAdapter(ArrayList<HashMap<String, String>> list, Context context, RequestQueue queue, int width) {
        infoList = list;
        mContext = context;
        requestQueue = queue;
        screenWidth = width;
        currentMillis = System.currentTimeMillis();
        applicantsLabel = mContext.getResources().getString(R.string.applicants);
        eventsIng = mContext.getResources().getString(R.string.events_ing);
        eventsFinished = mContext.getResources().getString(R.string.events_finished);
        eventsWillBegin = mContext.getResources().getString(R.string.events_will_begin);
        eventsWillBeginSoon = mContext.getResources().getString(R.string.events_will_begin_soon);

        // The support LruCache counts entries by default, so this holds at most 20 bitmaps keyed
        // by URL and evicts the least recently used one.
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
        imageLoader = new ImageLoader(requestQueue, cacheImage);
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList == null ? null : infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder holder = null;
        // A null convertView means no recycled cell is available, so the layout is inflated and
        // its children are looked up once and kept in the tag. Later calls take them back from the
        // tag instead of searching again.
        if (convertView == null) {
            holder = new EventViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myevents_grid_item, null, false);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.myEventsItemImg);
            holder.title = (TextView) convertView.findViewById(R.id.myEventsItemTitle);
            holder.date = (TextView) convertView.findViewById(R.id.myEventsItemDate);
            holder.beginNotice = (TextView) convertView.findViewById(R.id.myEventsItemBeginNotice);
            holder.signupNum = (TextView) convertView.findViewById(R.id.myEventsItemSignupNum);
            holder.location = (TextView) convertView.findViewById(R.id.myEventsItemLocation);
            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }

        if (infoList != null) {
            // Each child view is optional: if the layout lacks one, that field is simply skipped.
            if (holder.image != null) {
                holder.image.setImageUrl(infoList.get(position).get("cover_image"), imageLoader);
            }

            if (holder.title != null) {
                holder.title.setText(infoList.get(position).get("title"));
            }

            if (holder.date != null) {
                // For example "1500000000" becomes 1500000000000 ms. The value is kept in the
                // startDate field because the status check below reads it.
                startDate = Long.parseLong(infoList.get(position).get("start_time") + "000");
                holder.date.setText(DateFormat.format("kk:mm", startDate).toString());
            }

            if (holder.beginNotice != null) {
                endDate = Long.parseLong(infoList.get(position).get("end_time") + "000");
                // This check uses startDate from the date block above, so that block must run
                // first. A start 36 hours ahead gives 129600000 ms, which integer-divides to 1 day
                // and shows as "1" plus the will-begin text. Under 24 hours gives 0, which is
                // replaced by the begin-soon text.
                if (currentMillis < startDate) {
                    beginNoticeText = ((startDate - currentMillis) / 1000 / 60 / 60 / 24) + eventsWillBegin;
                    if (beginNoticeText.equals("0" + eventsWillBegin)) {
                        beginNoticeText = eventsWillBeginSoon;
                    }
                    holder.beginNotice.setText(beginNoticeText);
                } else if (currentMillis > endDate) {
                    holder.beginNotice.setText(eventsFinished);
                } else {
                    holder.beginNotice.setText(eventsIng);
                }
            }

            if (holder.signupNum != null) {
                // The applicant count shows only while MyEventsActivity.isPublishedTab is true;
                // otherwise GONE removes it from the layout. Both branches set visibility because
                // cells are recycled.
                if (MyEventsActivity.isPublishedTab) {
                    holder.signupNum.setVisibility(View.VISIBLE);
                    holder.signupNum.setText(infoList.get(position).get("applicants") + applicantsLabel);
                } else {
                    holder.signupNum.setVisibility(View.GONE);
                }
            }

            if (holder.location != null) {
                holder.location.setText(infoList.get(position).get("city"));
            }
        }

        return convertView;
    }

    private class EventViewHolder {
        NetworkImageView image;
        TextView title;
        TextView date;
        TextView beginNotice;
        TextView signupNum;
        TextView location;
    }
}
