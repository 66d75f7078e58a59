/*
 * Supplies the sticky date headers for the schedule list by reading the "schedule_date_cn" value
 * of the date map at each row position. The library's create and bind callbacks pass through to
 * onCreateHeaderViewHolder and onBindHeaderViewHolder. getHeaderId tells the library which rows
 * sit under the same header.
 */
package com.milazo.eactivity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milazo.eactivity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleHeaderAdapter implements com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter {

    private ArrayList<HashMap<String, String>> dates;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindHeaderViewHolder((ScheduleHeaderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return onCreateHeaderViewHolder(parent);
    }

    public ScheduleHeaderAdapter(ArrayList<HashMap<String, String>> dates_list) {
        dates = dates_list;
    }

    public ScheduleHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflating against the parent without attaching to it keeps the header root's layout_
        // attributes.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_schedule, parent, false);
        return new ScheduleHeaderViewHolder(view);
    }

    public void onBindHeaderViewHolder(ScheduleHeaderViewHolder holder, int position) {
        // The position is a row of the item list, so dates must line up index for index with the
        // item adapter's rows.
        holder.headerText.setText(dates.get(position).get("schedule_date_cn"));
    }

    // items sharing a date share a header
    @Override
    public long getHeaderId(int position) {
        // Equal date strings give equal ids, and a missing date key makes this throw.
        return dates.get(position).get("schedule_date_cn").hashCode();
    }

    public static class ScheduleHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public ScheduleHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.scheduleHeader);
        }
    }
}
