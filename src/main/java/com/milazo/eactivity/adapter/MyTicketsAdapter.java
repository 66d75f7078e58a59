/*
 * Binds Tickets.Data items to list rows that show a QR code image, a title, a start date and time,
 * an address, an activation key line and an expired stamp. Row backgrounds alternate between gray
 * and white by position. QR images load through a Volley ImageLoader over a 20-entry LRU memory
 * cache built in the constructor. Tapping a QR image first stores its current drawable in the
 * static MyTicketsActivity.qrCodeDrawable field and then sends message 0 to
 * MyTicketsActivity.handler, so the handler finds the tapped image already in place. The current
 * time is read once at construction and decides which tickets count as expired.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Tickets;
import com.milazo.eactivity.ui.MyTicketsActivity;
import android.support.v4.util.LruCache;

import java.util.ArrayList;

public class MyTicketsAdapter extends BaseAdapter {
    private ArrayList<Tickets.Data> infoList;
    private Context mContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private long startTime;
    private long endTime;
    private long currentMillis;
    private String myActivationKey;

    public MyTicketsAdapter(ArrayList<Tickets.Data> lists, Context context, RequestQueue requestQueue) {
        infoList = lists;
        mContext = context;
        this.requestQueue = requestQueue;
        myActivationKey = mContext.getResources().getString(R.string.my_activation_key);
        // Read once, so expiry is judged against the moment the adapter was built.
        currentMillis = System.currentTimeMillis();

        // Holds at most 20 bitmaps keyed by URL, since the support LruCache counts entries by
        // default.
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
        TicketViewHolder holder = null;
        if (convertView == null) {
            holder = new TicketViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_tickets, null, false);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.myTicketsItemLay);
            holder.image = (NetworkImageView) convertView.findViewById(R.id.myTicketsItemImg);
            holder.deprecatedImage = (ImageView) convertView.findViewById(R.id.myTicketsDeprecatedImg);
            holder.title = (TextView) convertView.findViewById(R.id.myTicketsItemTitle);
            holder.time = (TextView) convertView.findViewById(R.id.myTicketsItemTime);
            holder.location = (TextView) convertView.findViewById(R.id.myTicketsItemLocation);
            holder.activationKey = (TextView) convertView.findViewById(R.id.myTicketsItemActivationKey);
            // 点击二维码时把图片交给页面处理
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyTicketsActivity.qrCodeDrawable = ((NetworkImageView) v).getDrawable();
                    MyTicketsActivity.handler.sendEmptyMessage(0);
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (TicketViewHolder) convertView.getTag();
        }

        if (infoList != null) {
            if (holder.layout != null) {
                // Even positions get bg_gray and odd ones white, so rows 0, 1 and 2 are gray,
                // white and gray. Both branches run so a recycled row never keeps the wrong color.
                if (position % 2 == 0) {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray));
                } else {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
                }
            }

            if (holder.image != null) {
                holder.image.setImageUrl(infoList.get(position).getQrcode(), imageLoader);
            }

            if (holder.title != null) {
                holder.title.setText(infoList.get(position).getTitle());
            }

            if (holder.time != null) {
                // Seconds become milliseconds by appending "000"; for example "1500000000" parses
                // as 1500000000000.
                startTime = Long.parseLong(infoList.get(position).getStart_time() + "000");
                holder.time.setText(DateFormat.format("yyyy-MM-dd kk:mm", startTime).toString());
            }

            if (holder.deprecatedImage != null) {
                // 根据活动结束时间决定票务是否显示过期图片
                endTime = Long.parseLong(infoList.get(position).getEnd_time() + "000");
                // The stamp shows only when the construction time is strictly later than the end
                // time. A ticket ending exactly at that moment still counts as valid.
                if (currentMillis > endTime) {
                    holder.deprecatedImage.setVisibility(View.VISIBLE);
                } else {
                    holder.deprecatedImage.setVisibility(View.GONE);
                }
            }

            if (holder.location != null) {
                holder.location.setText(infoList.get(position).getAddress());
            }

            if (holder.activationKey != null) {
                // The label and the captcha value sit on two separate lines.
                holder.activationKey.setText(myActivationKey + "\n" + infoList.get(position).getCaptcha());
            }
        }

        return convertView;
    }

    private class TicketViewHolder {
        RelativeLayout layout;
        NetworkImageView image;
        ImageView deprecatedImage;
        TextView title;
        TextView time;
        TextView location;
        TextView activationKey;
    }
}
