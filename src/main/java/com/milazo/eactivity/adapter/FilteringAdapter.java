/*
 * Shows a list of entries, each a map read under the key "name", as tappable text rows, and colors
 * the row at selectedIndex differently from the rest. RecyclerView's create and bind callbacks
 * hand off to createHolder and bindItem. Each holder forwards taps and long presses, with the
 * row's layout position, to whichever listener is set on the adapter at the moment of the touch.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milazo.eactivity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilteringAdapter extends RecyclerView.Adapter {

    FilteringClickListener clickListener;
    FilteringLongClickListener longClickListener;
    List<HashMap<String, String>> items = new ArrayList<>();
    private Context context;
    /**
     * This is the row drawn in the highlight color. Changing it repaints rows only when they are
     * next bound, so the caller has to notify the adapter for the old and new rows. A value
     * outside 0 to getItemCount() - 1 leaves every row in the plain color.
     */
    public int selectedIndex = 0;

    public FilteringAdapter(Context ctx, List<HashMap<String, String>> data) {
        context = ctx;
        // The caller's list is held, not copied, so later edits to it change what the adapter
        // reports; a null list makes getItemCount() throw.
        items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public FilteringViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's layout_ attributes from the XML, so the
        // holder sets its own layout params.
        View itemView = View.inflate(parent.getContext(), R.layout.new_filtering_item, null);
        return new FilteringViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindItem(FilteringViewHolder holder, int position) {
        // An entry without a "name" key yields null, which the TextView shows as empty text.
        holder.textView.setText(items.get(position).get("name"));
        // Both branches set a color, so a recycled row that was once highlighted loses the
        // highlight when it is bound to another position.
        if (position == selectedIndex) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.discovery_tab_text_1));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.discovery_tab_text_2));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FilteringViewHolder) holder, position);
    }

    public void setClickListener(FilteringClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(FilteringLongClickListener listener) {
        this.longClickListener = listener;
    }

    public class FilteringViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView textView;

        public FilteringViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.filteringItemText);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // The layout position indexes items as currently drawn and can differ from the
                // adapter position while updates are pending.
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

    public interface FilteringClickListener {
        void onItemClick(View view, int position);
    }

    public interface FilteringLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
