/*
 * Binds guest maps to rows showing an avatar, a real name and a job. The constructor wraps the
 * given Volley queue in an ImageLoader whose cache is a 20-entry LruCache. getView inflates a row
 * only when none is recycled and keeps its views in a holder on the tag. It hands each avatar URL,
 * with that loader, to NetworkImageView, which fetches the image or takes it from the cache.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milazo.eactivity.R;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;

public class GuestsListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> infoList;

    //图片处理相关
    private RequestQueue requestQueue;
    private ImageLoader.ImageListener listener;
    private ImageLoader imageLoader;

    public GuestsListAdapter(ArrayList<HashMap<String, String>> infoList, Context mContext, RequestQueue requestQueue) {
        super();
        this.infoList = infoList;
        this.mContext = mContext;
        this.requestQueue = requestQueue;

        //缓存
        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        // The cache is local to this adapter, so no images are shared with other adapters.
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // Volley calls this after a fetch. At most 20 bitmaps stay, least recently used
            // evicted first, since each entry counts as 1.
            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                cache.put(key, bitmap);
            }

            // A null return tells ImageLoader to issue a network request.
            @Override
            public Bitmap getBitmap(String key) {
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
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final GuestsListViewHolder holder;

        if (view == null) {

            holder = new GuestsListViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_guests, null, false);

            //初始化组件
            holder.avatarView = (NetworkImageView) view.findViewById(R.id.guestsImg);
            holder.nameView = (TextView) view.findViewById(R.id.guestsName);
            holder.jobView = (TextView) view.findViewById(R.id.guestsJob);

            view.setTag(holder);
        } else {
            holder = (GuestsListViewHolder) view.getTag();
        }

        if (infoList != null) {
            //给组件赋值
            if (holder.avatarView != null) {
                // The URL under the avatar key goes to NetworkImageView with the shared loader, so
                // a recycled row switches to its new image.
                holder.avatarView.setImageUrl(infoList.get(position).get("avatar"), imageLoader);
            }

            if (holder.nameView != null) {
                holder.nameView.setText(infoList.get(position).get("real_name"));
            }

            if (holder.jobView != null) {
                holder.jobView.setText(infoList.get(position).get("job"));
            }
        }
        return view;
    }

    /**
     * Caches the three views found at inflation for reuse when a row is recycled.
     */
    private class GuestsListViewHolder{
        public NetworkImageView avatarView;
        public TextView nameView;
        public TextView jobView;
    }
}
