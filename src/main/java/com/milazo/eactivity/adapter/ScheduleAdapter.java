/*
 * Lists schedule entries, each pairing a date map with the list of event strings at the same
 * index, as rows that show a time range and a nested list of events. dates and events are parallel
 * lists, and getItemCount reads dates alone, so events needs at least as many elements or binding
 * throws. Stable ids come from each date map's hash. Holders report taps and long presses to the
 * adapter's listeners by layout position.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milazo.eactivity.R;
import com.milazo.eactivity.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleAdapter extends RecyclerView.Adapter {

    ScheduleClickListener clickListener;
    ScheduleLongClickListener longClickListener;
    private Context context;
    private ArrayList<HashMap<String, String>> dates;
    private ArrayList<ArrayList<String>> events;
    /**
     * Each bindItem call writes this scratch value, so it holds only the most recently bound row's
     * time text, and nothing else in the class reads it.
     */
    private String timeRange = "";

    public ScheduleAdapter(ArrayList<HashMap<String, String>> dates_list, ArrayList<ArrayList<String>> events_list, Context ctx) {
        context = ctx;
        dates = dates_list;
        events = events_list;
        // item ids come from getItemId(int)
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the map's content hash, so two date maps with equal keys and values get the
        // same id.
        return dates.get(i).hashCode();
    }

    public ScheduleViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.schedule_item, null);
        return new ScheduleViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindItem(ScheduleViewHolder holder, int position) {
        // A map without "schedule_time_cn" yields null here, and the contains check below then
        // throws.
        timeRange = dates.get(position).get("schedule_time_cn");
        holder.timeRangeText.setText(timeRange);
        // afternoon ranges get an orange background, others blue
        if (timeRange.contains("-")) {
            // Only the part before the first dash is tested. For "2:00 PM-4:00 PM" that part is
            // "2:00 PM", so the row turns orange. For "9:00 AM-1:00 PM" it is "9:00 AM", so the
            // row is blue even though the range ends after noon.
            if (timeRange.split("-")[0].contains("PM")) {
                holder.timeRangeText.setBackgroundResource(R.drawable.schedule_orange_bg);
            } else {
                holder.timeRangeText.setBackgroundResource(R.drawable.schedule_blue_bg);
            }
        } else {
            // Holders are recycled, so without clearing the background a row would keep the color
            // from an earlier binding.
            holder.timeRangeText.setBackgroundResource(0);
        }
        // A new ArrayAdapter is built on every bind, over an array copy of this row's event
        // strings.
        holder.eventList.setAdapter(new ArrayAdapter<String>(context, R.layout.item_schedule_events, events.get(position).toArray(new String[events.get(position).size()])));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ScheduleViewHolder) holder, position);
    }

    public void setClickListener(ScheduleClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(ScheduleLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface ScheduleClickListener {
        void onItemClick(View view, int position);
    }

    public interface ScheduleLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView timeRangeText;
        public MyListView eventList;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            timeRangeText = (TextView) itemView.findViewById(R.id.scheduleTimeRange);
            eventList = (MyListView) itemView.findViewById(R.id.scheduleEventList);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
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
