/*
 * Binds notice records, each a map of strings, to list rows with an icon, a title and a content
 * line. A row's icon depends on its "type" value. Both text views turn gray when "is_read" equals
 * "1" and black otherwise, so read and unread notices differ only by color. Each row is inflated
 * once, and its child views are cached in a holder stored as the view's tag.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milazo.eactivity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyNoticeListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> infoList;
    private Context mContext;

    public MyNoticeListAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        infoList = list;
        mContext = context;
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
        NoticeViewHolder holder = null;
        // Only a fresh row is inflated; a recycled convertView already carries its holder in the
        // tag.
        if (convertView == null) {
            holder = new NoticeViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_notice_list, null, false);
            holder.image = (ImageView) convertView.findViewById(R.id.itemNoticeImg);
            holder.title = (TextView) convertView.findViewById(R.id.itemNoticeTitle);
            holder.content = (TextView) convertView.findViewById(R.id.itemNoticeContent);
            convertView.setTag(holder);
        } else {
            holder = (NoticeViewHolder) convertView.getTag();
        }

        if (infoList != null) {
            if (holder.image != null) {
                // Only the "event" type has an icon here; other types show none.
                if (infoList.get(position).get("type").equals("event")) {
                    holder.image.setImageResource(R.drawable.icon_notice_events);
                } else {
                    // The drawable must be cleared because a recycled row may still show the event
                    // icon from an earlier position.
                    holder.image.setImageDrawable(null);
                }
            }
            if (holder.title != null) {
                holder.title.setText(infoList.get(position).get("title"));
                // Any value other than "1", such as "0", counts as unread and gives black text.
                // Both branches set a color so a recycled row never keeps the previous one.
                if (infoList.get(position).get("is_read").equals("1")) {
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                } else {
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
                }
            }
            if (holder.content != null) {
                holder.content.setText(infoList.get(position).get("content"));
                // The same read rule as the title applies, so the title and content always share
                // one color.
                if (infoList.get(position).get("is_read").equals("1")) {
                    holder.content.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                } else {
                    holder.content.setTextColor(mContext.getResources().getColor(R.color.text_black));
                }
            }
        }

        return convertView;
    }

    private class NoticeViewHolder {
        ImageView image;
        TextView title;
        TextView content;
    }
}
