/*
 * Binds a list of string maps to grid cells that show a cover image, a title, a start date and a
 * city. The constructor derives one fixed cover height from the screen width. It also builds a
 * Volley ImageLoader backed by a 20-entry LruCache. getView inflates a cell only when no recycled
 * view is given, keeps its child views in a holder stored as the view's tag, and fills them from
 * the map at that position. Covers load through NetworkImageView with that shared loader, so
 * images fetched for one cell are reused by others.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milazo.eactivity.R;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> infoList;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private long date;
    private int screenWidth;
    private int imgHeight;
    private RelativeLayout.LayoutParams params;

    public ActivityGridViewAdapter(ArrayList<HashMap<String, String>> infoList, Context mContext, RequestQueue requestQueue, int screenWidth) {
        super();
        this.infoList = infoList;
        this.mContext = mContext;
        this.requestQueue = requestQueue;
        this.screenWidth = screenWidth;

        //计算图片区域高
        imgHeight = (this.screenWidth - 2 - 2 - 2 - 2 - 5 - 5 - 5) / 2 * 3 / 4;
        // One params object carries the cover height to every cell. Example: width 1080 gives
        // (1080 - 23) / 2 = 528 by integer division, then 528 * 3 / 4 = 396.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeight);

        //缓存
        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        // With no sizeOf override each entry counts as 1, so the cache holds at most 20 bitmaps
        // under the keys ImageLoader passes in.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                //写入缓存
                cache.put(key, bitmap);
            }

            @Override
            public Bitmap getBitmap(String key) {
                //读取缓存
                return cache.get(key);
            }
        });
    }

    @Override
    public int getCount() {
        return infoList == null ? 0 : infoList.size();
    }

    @Override
    public Object getItem(int i) {
        return infoList == null ? null : infoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final ActivityGridViewHolder holder;

        if (view == null) {

            holder = new ActivityGridViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item, null, false);

            //初始化组件
            holder.coverImage = (NetworkImageView) view.findViewById(R.id.cardViewImg);
            holder.infoLayout = (RelativeLayout) view.findViewById(R.id.cardViewInfoLay);
            holder.titleView = (TextView) view.findViewById(R.id.cardViewTitle);
            holder.dateView = (TextView) view.findViewById(R.id.cardViewDate);
            holder.locationView = (TextView) view.findViewById(R.id.cardViewLocation);

            // This is applied only when the cell is first inflated; recycled cells keep these
            // params.
            holder.coverImage.setLayoutParams(params);

            view.setTag(holder);
        } else {
            holder = (ActivityGridViewHolder) view.getTag();
        }

        if (infoList != null) {
            //给组件赋值
            if (holder.coverImage != null) {
                holder.coverImage.setImageUrl(infoList.get(position).get("cover_image"), imageLoader);
            }

            if (holder.infoLayout != null) {
                holder.infoLayout.getBackground().setAlpha(190);
            }

            if (holder.titleView != null) {
                holder.titleView.setText(infoList.get(position).get("title"));
            }

            if (holder.dateView != null) {
                // start_time holds seconds, and appending three zeros makes milliseconds, e.g.
                // "1420070400" becomes 1420070400000. A missing key yields "null000", which
                // parseLong rejects with NumberFormatException.
                date = Long.parseLong(infoList.get(position).get("start_time") + "000");
                holder.dateView.setText(DateFormat.format("MM-dd", date).toString());
            }

            if (holder.locationView != null) {
                holder.locationView.setText(infoList.get(position).get("city"));
            }
        }
        return view;
    }

    /**
     * Keeps the five cell views found once at inflation.
     */
    private class ActivityGridViewHolder{
        public NetworkImageView coverImage;
        public RelativeLayout infoLayout;
        public TextView titleView;
        public TextView locationView;
        public TextView dateView;
    }
}
