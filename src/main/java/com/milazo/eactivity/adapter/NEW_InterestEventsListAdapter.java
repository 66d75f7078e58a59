/*
 * Shows events of interest as rows in the same event layout the home list uses. The constructor
 * wraps a caller-supplied Volley queue with a small bitmap cache for posters. getView recycles
 * rows through a holder stored in each view's tag, then binds title, poster, date, city and up to
 * two tags from mData at the given position.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.EventDetails;
import com.milazo.eactivity.ui.BaseActivity;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 感兴趣的活动列表适配器
 */
public class NEW_InterestEventsListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<EventDetails.Event.InterestEvents> mData = new ArrayList<EventDetails.Event.InterestEvents>();
	/**
	 * Shared between calls; each getView reassigns it before use, either to a new holder or to the
	 * recycled view's tag.
	 */
	InterestEventHolder holder;
	private ImageLoader imageLoader;
	
	
	/**
	 * data is kept by reference, not copied, and its size becomes the row count.
	 */
	public NEW_InterestEventsListAdapter(Context context, RequestQueue requestQueue, List<EventDetails.Event.InterestEvents> data){
		mContext = context;
		mData = data;
		inflater = LayoutInflater.from(context);
  
        // With LruCache's default size of one per entry, at most 20 poster bitmaps stay in memory,
        // least recently used evicted first.
        final LruCache<String, Bitmap> cache = new LruCache<>(20); 
  
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() { 
            @Override 
            public void putBitmap(String key, Bitmap bitmap) { 
                cache.put(key, bitmap);
            } 
  
            @Override 
            public Bitmap getBitmap(String key) { 
                return cache.get(key); 
            } 
        }; 
        imageLoader = new ImageLoader(requestQueue, imageCache); 
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row: inflate it, look up its children once and store them
		// in the tag. Otherwise the stored holder is reused.
		if (convertView == null) {
        	convertView = inflater.inflate(R.layout.new_homelist_item04, null);
        	holder = new InterestEventHolder();
        	holder.title=(TextView) convertView.findViewById(R.id.itemTitleText);
			holder.image=(NetworkImageView) convertView.findViewById(R.id.itemLeftImage);
			holder.tag1=(TextView) convertView.findViewById(R.id.itemTagText01);
			holder.tag2=(TextView) convertView.findViewById(R.id.itemTagText02);
			holder.date=(TextView) convertView.findViewById(R.id.itemDateText);
			holder.address=(TextView) convertView.findViewById(R.id.itemAddressText);
			holder.image.setDefaultImageResId(R.drawable.bg_default);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			// The poster box is 240/640 by 180/640 of the screen width; a 720-pixel width gives
			// 270 by 202 pixels.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseActivity.screenWidth*240/640, BaseActivity.screenWidth*180/640);
			holder.image.setLayoutParams(layoutParams);
        	convertView.setTag(holder);
        }else{
        	holder =(InterestEventHolder)convertView.getTag(); 
        }
		holder.title.setText(mData.get(position).getTitle());
		holder.image.setImageUrl(mData.get(position).getPoster(), imageLoader);
		// Appending "000" turns the seconds string into milliseconds, so "1000" parses as 1000000;
		// a non-numeric value throws NumberFormatException.
		holder.date.setText(DateFormat.format("yyyy-MM-dd", Long.parseLong(mData.get(position).getStart_time()+"000")).toString());//星期使用"E"，不是"W"
		holder.address.setText(mData.get(position).getCity());
		// Both tag visibilities are set in every branch so a recycled row drops stale tags. Zero
		// tags hides both, one tag shows only the first, and more than one shows the first two.
		if(mData.get(position).getTags().size()==1){
			holder.tag1.setVisibility(View.VISIBLE);
			holder.tag2.setVisibility(View.INVISIBLE);
			holder.tag1.setText(mData.get(position).getTags().get(0).getTag());
		}else if(mData.get(position).getTags().size()>1){
			holder.tag1.setVisibility(View.VISIBLE);
			holder.tag2.setVisibility(View.VISIBLE);
			holder.tag1.setText(mData.get(position).getTags().get(0).getTag());
			holder.tag2.setText(mData.get(position).getTags().get(1).getTag());
		}else{
			holder.tag1.setVisibility(View.INVISIBLE);
			holder.tag2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	 private class InterestEventHolder {
	        TextView title;
	        NetworkImageView image;
	        TextView tag1;
	        TextView tag2;
	        TextView date;
	        TextView address;
	    }
}
