/*
 * Renders a list of strings as tappable text rows, one per element, in list order. RecyclerView's
 * create and bind callbacks delegate to createHolder and bindItem. Each holder reports taps and
 * long presses to the adapter's current listeners, passing its layout position, which maps
 * straight to the index into the held list.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milazo.eactivity.R;

import java.util.ArrayList;
import java.util.List;

public class HotWordsAdapter extends RecyclerView.Adapter {

    HotWordsClickListener clickListener;
    HotWordsLongClickListener longClickListener;
    List<String> items = new ArrayList<>();
    private Context context;

    public HotWordsAdapter(Context ctx, List<String> data) {
        context = ctx;
        // The caller's list is held, not copied, so later edits change the row count and text; a
        // null list makes getItemCount() throw.
        items = data;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public HotWordsViewHolder createHolder(ViewGroup parent, int viewType) {
        // With a null parent, the XML root's layout_ attributes are not applied, and unlike the
        // filtering and history holders, this holder sets no layout params of its own.
        View itemView = View.inflate(parent.getContext(), R.layout.new_hot_words_item, null);
        return new HotWordsViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindItem(HotWordsViewHolder holder, int position) {
        // Each element is shown as it is, and the text from a recycled row is always overwritten.
        holder.textView.setText(items.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HotWordsViewHolder) holder, position);
    }

    public void setClickListener(HotWordsClickListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(HotWordsLongClickListener listener) {
        this.longClickListener = listener;
    }

    public class HotWordsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView textView;

        public HotWordsViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder and reused on every rebind.
            textView = (TextView) itemView.findViewById(R.id.hotWordsTextView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Taps are ignored while no click listener is set. The listener is read at tap
                // time, so setting it after rows exist still takes effect.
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

    public interface HotWordsClickListener {
        void onItemClick(View view, int position);
    }

    public interface HotWordsLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
