/*
 * Shows the user's events as rows in the shared event layout. Posters load through a Volley
 * ImageLoader built on the caller's queue with a small bitmap cache. getView recycles rows through
 * a holder in each view's tag and binds title, poster, start date and city from mData at the given
 * position.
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
import com.milazo.eactivity.model.UserEvents;
import com.milazo.eactivity.ui.BaseActivity;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动列表适配器
 */
public class NEW_MyEventsGridViewAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<UserEvents.Data> mData = new ArrayList<UserEvents.Data>();
	/**
	 * Shared between calls; each getView sets it before binding, either to a new holder or to the
	 * one in the recycled view's tag.
	 */
	MyEventHolder holder;
	private ImageLoader imageLoader;
	
	
	/**
	 * data is stored by reference; the row count follows its size.
	 */
	public NEW_MyEventsGridViewAdapter(Context context, RequestQueue requestQueue, List<UserEvents.Data> data){
		mContext = context;
		mData = data;
		inflater = LayoutInflater.from(context);
  
        // Holds at most 20 bitmaps, since LruCache counts each entry as one by default.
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
		// New rows are inflated and their children looked up once; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
        	convertView = inflater.inflate(R.layout.new_homelist_item04, null);
        	holder = new MyEventHolder();
        	holder.title=(TextView) convertView.findViewById(R.id.itemTitleText);
			holder.image=(NetworkImageView) convertView.findViewById(R.id.itemLeftImage);
			holder.tag1=(TextView) convertView.findViewById(R.id.itemTagText01);
			holder.tag2=(TextView) convertView.findViewById(R.id.itemTagText02);
			holder.date=(TextView) convertView.findViewById(R.id.itemDateText);
			holder.address=(TextView) convertView.findViewById(R.id.itemAddressText);
			holder.image.setDefaultImageResId(R.drawable.bg_default);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Multiplying before dividing keeps precision: a 720-pixel width gives a 270 by 202
			// pixel poster.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseActivity.screenWidth*240/640, BaseActivity.screenWidth*180/640);
			holder.image.setLayoutParams(layoutParams);
        	convertView.setTag(holder);
        }else{
        	holder =(MyEventHolder)convertView.getTag(); 
        }
		holder.title.setText(mData.get(position).getTitle());
		holder.image.setImageUrl(mData.get(position).getPoster(), imageLoader);
		// start_time is in seconds; the appended "000" makes milliseconds, so "1000" becomes
		// 1000000 before formatting.
		holder.date.setText(DateFormat.format("yyyy-MM-dd", Long.parseLong(mData.get(position).getStart_time()+"000")).toString());//星期使用"E"，不是"W"
		holder.address.setText(mData.get(position).getCity());
		return convertView;
	}
	
	 private class MyEventHolder {
	        TextView title;
	        NetworkImageView image;
	        TextView tag1;
	        TextView tag2;
	        TextView date;
	        TextView address;
	    }
}
