/*
 * Lists groups of events in a RecyclerView, and each row holds a grid that shows one group through
 * NEW_MyEventsGridViewAdapter. Tapping a grid cell looks up the event by the row's layout position
 * and the cell's position, then opens a details screen for its id. The static
 * MyEventsActivity.isPublishedTab flag decides which details activity is started.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.UserEvents;
import com.milazo.eactivity.ui.MyEventsActivity;
import com.milazo.eactivity.ui.MyEventsDetailsActivity;
import com.milazo.eactivity.ui.NEW_DetailsActivity;
import com.milazo.eactivity.view.MyGridView;

import java.util.ArrayList;

public class UserEventsAdapter extends RecyclerView.Adapter<UserEventsAdapter.UserEventsHolder>{
	private ArrayList<ArrayList<UserEvents.Data>> eventGroups;
	private Context context;
	private int screenWidth;
	private RequestQueue requestQueue;

	public UserEventsAdapter(ArrayList<ArrayList<UserEvents.Data>> eventGroups, Context context,
			RequestQueue requestQueue, int screenWidth) {
		super();
		this.context = context;
		this.eventGroups = eventGroups;
		this.requestQueue = requestQueue;
		this.screenWidth = screenWidth;
		// Stable ids let RecyclerView match rows across data changes by getItemId instead of by
		// position.
		setHasStableIds(true);
	}

	@Override
	public int getItemCount() {
		return eventGroups.size();
	}

	@Override
	public long getItemId(int position){
		// ArrayList.hashCode is computed from its elements, so a group's id follows its contents
		// rather than the list object.
		return eventGroups.get(position).hashCode();
	}

	@Override
	public UserEventsHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(UserEventsHolder holder, int position) {
		bindHolder(holder, position);
	}

	public UserEventsHolder createHolder(ViewGroup parent, int viewType){
		View itemView = View.inflate(parent.getContext(), R.layout.item_myevents, null);
		return new UserEventsHolder(itemView);
	}

	public void bindHolder(UserEventsHolder holder,final int position){
		// A new grid adapter is built on every bind, because a recycled holder keeps its grid but
		// may now show another group.
		holder.gridView.setAdapter(new NEW_MyEventsGridViewAdapter(context, requestQueue, eventGroups.get(position)));


	}


	public class UserEventsHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener{
		public MyGridView gridView;

		public UserEventsHolder(View itemView) {
			super(itemView);
			gridView = (MyGridView) itemView.findViewById(R.id.myEventsGrid);
			// The holder is the grid's only item listener, set once when the row is created.
			gridView.setOnItemClickListener(this);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			if (MyEventsActivity.isPublishedTab){//我组织的活动使用老详情页
				Intent intent = new Intent(context , MyEventsDetailsActivity.class);
				// The outer index comes from the row and the inner one from the tapped cell. Both
				// branches pass the event id under the extra key id.
				intent.putExtra("id", eventGroups.get(getLayoutPosition()).get(position).getId());
				context.startActivity(intent);
			}else{//我参加的活动使用新的指定Details
				Intent intent = new Intent(context, NEW_DetailsActivity.class);
				intent.putExtra("id", eventGroups.get(getLayoutPosition()).get(position).getId());
				context.startActivity(intent);
			}


		}
	}






}
