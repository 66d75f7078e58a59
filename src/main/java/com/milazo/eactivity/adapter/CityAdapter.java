/*
 * Shows a list of strings in a RecyclerView, one TextView row per string, and forwards taps and
 * long presses on a row to listeners the caller registers. Each holder sets itself as its row's
 * click and long-click listener. When an event fires, it looks up the adapter's current listener
 * and passes it the row view and its layout position.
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

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder>{
	private Context context;
	ItemClickListener clickListener;//Item点击事件的监听器
	CityAdapter.ItemLongClickListener longClickListener;//Item长按事件的监听器
	/**
	 * The constructor replaces this with the caller's list, held by reference and not copied. It
	 * must be non-null, since the count and binding read it directly.
	 */
	List<String> cities = new ArrayList<String>();

	public CityAdapter(Context context, List<String> cities) {
		super();
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getItemCount() {
		return cities.size();
	}
	
	@Override
	public CityHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(CityHolder holder, int position) {
		bindHolder(holder, position);
	}
	
	public CityHolder createHolder(ViewGroup parent, int viewType){
		// CityHolder casts the root of new_city_item to TextView, so that layout's root must be a
		// TextView.
		View itemView = View.inflate(parent.getContext(), R.layout.new_city_item, null);
		return new CityHolder(itemView);
	}

	public void bindHolder(CityHolder holder, int position){
		holder.textView.setText(cities.get(position));
	}

	/**
	 * This class is inner, not static, so its callbacks read the adapter's listener fields when
	 * the event happens; a listener set after rows already exist still takes effect.
	 */
	public class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
		public TextView textView;
		public CityHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView;
			// Set here because inflating with a null root keeps no layout params from the XML.
			itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			//条目点击事件
			itemView.setOnClickListener(this);
			//条目长按监听器
			itemView.setOnLongClickListener(this);
		}

		//条目点击事件
		@Override
		public void onClick(View v) {
			// With no click listener set, a tap is ignored.
			if (clickListener != null){
				clickListener.onItemClick(v, getLayoutPosition());
			}
		}

		//实现长按事件
		@Override
		public boolean onLongClick(View v) {
			if (longClickListener != null){
				longClickListener.onItemLongClick(v, getLayoutPosition());
				return true;
			}
			// With no long-click listener the long press is left unconsumed, so releasing the finger
			// still delivers a click.
			return false;
		}
	}
	
	public void setOnItemClickListener(ItemClickListener listener){
		this.clickListener = listener;
	}

	public void setOnItemLongClickListener(CityAdapter.ItemLongClickListener listener){
		this.longClickListener = listener;
	}
	
	public interface ItemClickListener{
		public void onItemClick(View view, int position);
	}
	
	public interface ItemLongClickListener{
		public void onItemLongClick(View view, int position);
	}
}
