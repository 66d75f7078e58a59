/*
 * Shows one fixed row per entry of the defaultInfo string array, titling each row with that entry.
 * Each row's content comes from a single info map by position: 0 published_at, 1 title, 2
 * description as plain text, 3 address, 4 start_time. Rows are inflated only when no recycled view
 * is given, with child views kept in a holder on the view's tag.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milazo.eactivity.R;

import java.util.HashMap;

public class DefaultInfoItemAdapter extends BaseAdapter {

    private Context mContext;
    private HashMap<String, String> infoMap;
    private String[] defaultInfoArray;
    private String content;
    private long time;

    public DefaultInfoItemAdapter(HashMap<String, String> infoMap, Context mContext) {
        super();
        this.infoMap = infoMap;
        this.mContext = mContext;

        defaultInfoArray = mContext.getResources().getStringArray(R.array.defaultInfo);
    }

    @Override
    public int getCount() {
        // The row count follows the resource array, not the map, so every row shows even when map
        // keys are absent.
        return defaultInfoArray == null ? 0 : defaultInfoArray.length;
    }

    @Override
    public Object getItem(int i) {
        return defaultInfoArray == null ? null : defaultInfoArray[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final DefaultInfoItemViewHolder holder;

        if (view == null) {

            holder = new DefaultInfoItemViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_default_info, null, false);

            //初始化组件
            holder.titleView = (TextView) view.findViewById(R.id.defaultInfoItemTitle);
            holder.contentView = (TextView) view.findViewById(R.id.defaultInfoItemContent);
            holder.arrowView = (ImageView) view.findViewById(R.id.defaultInfoItemArrow);

            view.setTag(holder);
        } else {
            holder = (DefaultInfoItemViewHolder) view.getTag();
        }

        if (defaultInfoArray != null) {
            //给组件赋值
            if (holder.titleView != null) {
                holder.titleView.setText(defaultInfoArray[position]);
            }

            if (holder.contentView != null) {
                // content is a field and the switch has no default, so a position above 4 would
                // show whatever the previous bind left there.
                switch (position) {
                    case 0:
                        content = infoMap.get("published_at");
                        break;
                    case 1:
                        content = infoMap.get("title");
                        break;
                    case 2:
                        // Html.fromHtml is skipped when description is missing, and the row stays
                        // empty. When present, its markup is reduced to plain text.
                        content = null;
                        if (infoMap.get("description") != null) {
                            content = Html.fromHtml(infoMap.get("description")).toString();
                        }
                        break;
                    case 3:
                        content = infoMap.get("address");
                        break;
                    case 4:
                        // The raw start_time string is shown without date formatting.
                        content = infoMap.get("start_time");
                        break;
                }
                // A null content shows as empty text.
                holder.contentView.setText(content);
            }

            if (holder.arrowView != null) {
                // Visibility is set in both branches because a recycled row keeps the state of its
                // last bind; only row 0 hides its arrow.
                if (position == 0) {
                    holder.arrowView.setVisibility(View.INVISIBLE);
                } else {
                    holder.arrowView.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    /**
     * Holds the views found at inflation for reuse on later binds.
     */
    private class DefaultInfoItemViewHolder{
        public TextView titleView;
        public TextView contentView;
        public ImageView arrowView;
    }
}
