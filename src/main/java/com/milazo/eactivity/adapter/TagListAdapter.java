/*
 * Shows up to eight filter tags, each with its name and a network image, in cells a quarter of the
 * screen wide. The constructor builds one Volley ImageLoader on the request queue held by
 * NEW_MainActivity, backed by a small in-memory bitmap cache, and every bound NetworkImageView
 * loads through it. As in the other adapters, holders forward taps and long presses with their
 * layout position to the listeners set on the adapter.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Load;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter {

    TagListClickListener clickListener;
    TagListLongClickListener longClickListener;
    private List<Load.FilterTags> tags = new ArrayList<Load.FilterTags>();
    private ImageLoader imageLoader;
    private Context context;

    public TagListAdapter(Context ctx, List<Load.FilterTags> tagList) {
        context = ctx;
        tags = tagList;
        // Each entry counts as size one by default, so this cache holds at most 20 bitmaps and
        // evicts the least recently used one. It lives as long as the adapter does.
        LruCache<String, Bitmap> cache = new LruCache<>(20);
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }
        };
        // The static request queue is read once, here. The loader keeps whatever queue that field
        // holds when the adapter is built.
        imageLoader = new ImageLoader(NEW_MainActivity.requestQueue, imageCache);
    }

    @Override
    public int getItemCount() {
        // show at most 8 tags
        return tags.size() <= 8 ? tags.size() : 8;
    }

    public TagViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.new_taglist_item, null);
        return new TagViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only positions 0 to 7 are ever bound because of the cap in getItemCount(); tags past the eighth stay in
     * the list but never show.
     */
    public void bindItem(TagViewHolder holder, int position) {
        holder.nameText.setText(tags.get(position).getTag());
        // When NetworkImageView gets a new URL, it drops the pending request from its previous
        // binding, so a recycled cell does not end up with an earlier tag's image.
        holder.imageView.setImageUrl(tags.get(position).getImage(), imageLoader);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TagViewHolder) holder, position);
    }

    public void setClickListener(TagListClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(TagListLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface TagListClickListener {
        void onItemClick(View view, int position);
    }

    public interface TagListLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameText;
        public NetworkImageView imageView;

        public TagViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tagName);
            imageView = (NetworkImageView) itemView.findViewById(R.id.tagImage);
            // The width is a quarter of BaseActivity.screenWidth. A 1080-pixel screen, for
            // example, gives 270-pixel cells, four across.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(BaseActivity.screenWidth / 4, RelativeLayout.LayoutParams.WRAP_CONTENT));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Because of the item cap, a click reports a position no higher than 7, which
                // indexes directly into tags.
                clickListener.onItemClick(view, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(view, getLayoutPosition());
                return true;
            }
            // With no long-click listener the long press is left unconsumed, so releasing the finger
            // still delivers a click.
            return false;
        }
    }
}
