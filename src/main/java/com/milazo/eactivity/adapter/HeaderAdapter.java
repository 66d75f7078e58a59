/*
 * Supplies the sticky section headers for a RecyclerView through the StickyHeadersAdapter
 * interface. Each header shows the title stored at an item's position and is keyed by that title's
 * hash.
 */
package com.milazo.eactivity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milazo.eactivity.R;
import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;

import java.util.ArrayList;

public class HeaderAdapter implements StickyHeadersAdapter<HeaderAdapter.HeaderHolder>{
	private ArrayList<String> titles;
	
	public HeaderAdapter(ArrayList<String> titles) {
		super();
		this.titles = titles;
	}


	public HeaderHolder createHolder(ViewGroup parent){
		// Inflating against the parent without attaching it keeps the layout params declared in
		// header_myevents.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_myevents, parent, false);
		return new HeaderHolder(itemView);
	}

	@Override
	public void onBindViewHolder(HeaderHolder holder, int position) {
		bindHolder(holder, position);
	}

	public void bindHolder(HeaderHolder holder, int position){
		holder.titleText.setText(titles.get(position));
		// The first header hides its upper line image.
		if (position == 0){
			holder.lineUpImage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public long getHeaderId(int position){
		// Equal titles give equal ids, so items whose titles match report the same header id;
		// titles must hold one entry for each item position.
		return titles.get(position).hashCode();
	}



	@Override
	public HeaderHolder onCreateViewHolder(ViewGroup parent) {
		return createHolder(parent);
	}




	public static class HeaderHolder extends RecyclerView.ViewHolder{
		TextView titleText;
		ImageView lineUpImage;
		ImageView lineDownImage;

		public HeaderHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.myEventsHeader);
			lineUpImage = (ImageView) itemView.findViewById(R.id.greenLineUp);
			lineDownImage = (ImageView) itemView.findViewById(R.id.greenLineDown);
		}
	}
}
