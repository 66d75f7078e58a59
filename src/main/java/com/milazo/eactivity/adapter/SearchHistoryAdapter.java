/*
 * Shows saved search strings as tappable rows in reverse order, so the last element of the held
 * list is drawn first. The create and bind callbacks go through createHolder and bindItem. Each
 * holder passes taps and long presses to the adapter's listeners with its layout position, which
 * counts from the top of the reversed display and is not the list index.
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
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    SearchHistoryClickListener clickListener;
    SearchHistoryLongClickListener longClickListener;
    List<String> items = new ArrayList<>();
    private Context context;

    public SearchHistoryAdapter(Context ctx, List<String> data) {
        context = ctx;
        // The list is held, not copied; a null list makes getItemCount() throw.
        items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SearchHistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // The inflated root is itself the TextView and is cast directly in the holder, so the
        // layout's root must be a TextView or the cast throws.
        View itemView = View.inflate(parent.getContext(), R.layout.new_search_his_item, null);
        return new SearchHistoryViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Display position p maps to index size - 1 - p. With five entries, position 0 shows index 4
     * and position 4 shows index 0.
     */
    public void bindItem(SearchHistoryViewHolder holder, int position) {
        // newest entries first
        holder.textView.setText(items.get(items.size() - 1 - position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchHistoryViewHolder) holder, position);
    }

    public void setClickListener(SearchHistoryClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(SearchHistoryLongClickListener listener) {
        this.longClickListener = listener;
    }

    public class SearchHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView textView;

        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            // The null parent at inflation discarded the XML's layout params, so full width and
            // wrap-content height are set here.
            itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // A listener that needs the clicked string must reverse the position the same way,
                // as size - 1 - position.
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

    public interface SearchHistoryClickListener {
        void onItemClick(View view, int position);
    }

    public interface SearchHistoryLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
