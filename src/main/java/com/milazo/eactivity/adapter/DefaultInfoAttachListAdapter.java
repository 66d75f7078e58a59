/*
 * Shows attachment maps as rows holding the file name next to a check box. A row is inflated only
 * when none is recycled, and its child views are kept in a holder stored as the view's tag.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.milazo.eactivity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultInfoAttachListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, String>> infoList;
    private String activityDataDes;

    public DefaultInfoAttachListAdapter(ArrayList<HashMap<String, String>> infoList, Context mContext) {
        super();
        this.infoList = infoList;
        this.mContext = mContext;

        activityDataDes = mContext.getResources().getString(R.string.activity_data_des);
    }

    @Override
    public int getCount() {
        // A null list shows no rows; otherwise there is one row per map.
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

        final DefaultInfoAttachViewHolder holder;

        if (view == null) {

            holder = new DefaultInfoAttachViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_default_info_attachments_list, null, false);

            //初始化组件
            holder.titleView = (TextView) view.findViewById(R.id.itemDefaultInfoAttachTitle);
            holder.switchBox = (CheckBox) view.findViewById(R.id.itemAttachTitleSwitch);

            // The holder rides on the view, so a recycled view brings its looked-up children with
            // it.
            view.setTag(holder);
        } else {
            holder = (DefaultInfoAttachViewHolder) view.getTag();
        }

        if (infoList != null) {
            //给组件赋值
            if (holder.titleView != null) {
                // A map without "filename" gives null, which setText shows as empty text.
                holder.titleView.setText(infoList.get(position).get("filename"));
            }

            if (holder.switchBox != null) {

            }
        }
        return view;
    }

    /**
     * Filled once per inflated row and reused for every later bind of that view.
     */
    private class DefaultInfoAttachViewHolder{
        public TextView titleView;
        public CheckBox switchBox;
    }
}
