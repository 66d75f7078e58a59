/*
 * Binds EventAttendees.Data items to rows showing a circular avatar, loaded by Picasso, and a
 * nickname. Recycled rows are reused through a holder kept on the view's tag.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.EventAttendees;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class EventMembersAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<EventAttendees.Data> infoList;

    public EventMembersAdapter(ArrayList<EventAttendees.Data> infoList, Context mContext, RequestQueue requestQueue) {
        this.infoList = infoList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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

        final EventMembersViewHolder holder;

        if (view == null) {

            holder = new EventMembersViewHolder();
            // The row is inflated without a parent, so the inflater does not apply layout params
            // from the row's root element.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_event_members, null, false);

            //初始化组件
            holder.avatarView = (CircleImageView) view.findViewById(R.id.itemEventMembersImg);
            holder.nameView = (TextView) view.findViewById(R.id.itemEventMembersName);

            view.setTag(holder);
        } else {
            holder = (EventMembersViewHolder) view.getTag();
        }

        if (infoList != null) {
            //给组件赋值
            if (holder.avatarView != null) {
                // Picasso shows bg_default while loading and on failure, and a new load into the
                // same recycled view replaces the earlier request for it.
                Picasso.with(mContext).load(infoList.get(position).getAvatar())
                        .placeholder(R.drawable.bg_default)
                        .error(R.drawable.bg_default)
                        .into(holder.avatarView);
            }

            if (holder.nameView != null) {
                holder.nameView.setText(infoList.get(position).getNick_name());
            }
        }
        return view;
    }

    /**
     * Filled once per inflated row and reused on later binds.
     */
    private class EventMembersViewHolder{
        public CircleImageView avatarView;
        public TextView nameView;
    }
}
