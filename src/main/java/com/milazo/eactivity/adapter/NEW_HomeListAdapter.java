/*
 * Backs the home screen list: three fixed header rows followed by one row per recommended event.
 * getView asks getItemViewType for the row kind. It builds a new image slider at position 0, a
 * horizontal tag strip with two page dots at position 1 and a static layout at position 2.
 * Positions from 3 on reuse a holder-backed event row bound to mData at position-3. While the
 * slider and the tag strip scroll, they switch the pull-to-refresh of NEW_FragmentHome off, and
 * they switch it back on when they stop. Event posters load through a Volley ImageLoader with a
 * small in-memory cache built in the constructor.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.milazo.eactivity.R;
import com.milazo.eactivity.fragment.NEW_FragmentHome;
import com.milazo.eactivity.model.Load;
import com.milazo.eactivity.model.RecommendList;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.NEW_DetailsActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.milazo.eactivity.ui.NEW_SearchResultActivity;
import com.milazo.eactivity.view.NEW_MyRecycleView;
import android.support.v4.util.LruCache;
import com.daimajia.slider.library.Animations.DescriptionAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表适配器
 */
public class NEW_HomeListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<Load.Slideshow> mSlideshowData = new ArrayList<Load.Slideshow>();
	private List<Load.FilterTags> mFilterTagsData = new ArrayList<Load.FilterTags>();
	private List<RecommendList.Data> mData = new ArrayList<RecommendList.Data>();
	/**
	 * Shared between calls: each event-row pass of getView reassigns it before use, either to a
	 * new holder or to the holder in the recycled view's tag.
	 */
	HomeItemHolder holder;

	/**
	 * The three lists are kept by reference, not copied, so the adapter reads whatever the
	 * caller's lists hold when rows are drawn.
	 */
	public NEW_HomeListAdapter(Context context, List<RecommendList.Data> data, List<Load.Slideshow> slideshowData, List<Load.FilterTags> filterTagsData){
		mContext = context;
		mData = data;
		inflater = LayoutInflater.from(context);
		mSlideshowData = slideshowData;
		mFilterTagsData = filterTagsData;
   
         // LruCache's default sizeOf counts each entry as one, so this holds at most 20 bitmaps,
         // keyed by the strings the ImageLoader passes in, and evicts the least recently used
         // first.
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
   
         // Requests go through the static queue held by NEW_MainActivity, so that field must be
         // set before this adapter is built.
         imageLoader = new ImageLoader(NEW_MainActivity.requestQueue, imageCache); 
	}
	
	//前3个位置各自一种type，其余为活动列表项，共4个type
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	@Override
	public int getItemViewType(int position) {
		// Example: positions 0, 1 and 2 return themselves; position 7 returns 3, an event row.
		if(position>=3){
			return 3;
		}
		return position;
	}

	@Override
	public int getCount() {
		// The three header rows always come first, so an empty event list still gives a count of
		// 3. With 5 events the count is 8, and positions 3 to 7 map to mData 0 to 4.
		return mData.size()+3;
	}

	@Override
	public Object getItem(int position) {
		// Always null; event rows read mData at position-3 inside getView instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		//获取当前type
		int type = getItemViewType(position);
		if(type == 0){//焦点图
			// Header rows ignore convertView, so each call inflates a fresh view and adds every
			// slide again from mSlideshowData.
			convertView = inflater.inflate(R.layout.new_homelist_item01, null);
			// The height set below multiplies before it divides, so integer division keeps
			// precision: a 1080-pixel width gives 378000/1140 = 331 pixels.
			SliderLayout sliderLayout = (SliderLayout)convertView.findViewById(R.id.slider);
			//动态设置焦点图高度为屏幕宽度的350/1140
			sliderLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseActivity.screenWidth*350/1140));
			for(int j=0;j<mSlideshowData.size();j++){
				com.daimajia.slider.library.SliderTypes.TextSliderView textSliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(mContext);
				// A final copy of j lets each click listener know which slide it belongs to.
				final int index = j;
				textSliderView.image(mSlideshowData.get(j).getImage()).setScaleType(com.daimajia.slider.library.SliderTypes.BaseSliderView.ScaleType.Fit).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener(){
					@Override
					public void onSliderClick(BaseSliderView slider) {
						// A link containing "http" anywhere opens in an external viewer through
						// ACTION_VIEW. Any other link string is passed to NEW_DetailsActivity as
						// the "id" extra.
						if(mSlideshowData.get(index).getLink().contains("http")){
							Uri uri = Uri.parse(mSlideshowData.get(index).getLink());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mContext.startActivity(intent);
						}else{
							Intent intent = new Intent(mContext,NEW_DetailsActivity.class);
							intent.putExtra("id", mSlideshowData.get(index).getLink());
							mContext.startActivity(intent);
						}
					}});
				sliderLayout.addSlider(textSliderView); 
			}
			sliderLayout.setPresetTransformer(com.daimajia.slider.library.SliderLayout.Transformer.Accordion); 
			sliderLayout.setPresetIndicator(com.daimajia.slider.library.SliderLayout.PresetIndicators.Center_Bottom); 
			sliderLayout.setCustomAnimation(new DescriptionAnimation()); 
			sliderLayout.setDuration(4000); 
			sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				
				@Override
				public void onPageSelected(int position) {}
				
				//仅在状态为0时允许下拉刷新
				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {  
		             case ViewPagerEx.SCROLL_STATE_IDLE:  
		            	 NEW_FragmentHome.swipeRefreshLayout.setEnabled(true);  
		                 break;  
		             default:
		            	 NEW_FragmentHome.swipeRefreshLayout.setEnabled(false);
		                 break;  
		             }  
				}});	
		}
		else if(type == 1){//标签列表
			convertView = inflater.inflate(R.layout.new_homelist_item02, null);
			final LinearLayout dotGroup = (LinearLayout) convertView.findViewById(R.id.dotGroup);
			final NEW_MyRecycleView tagList =(NEW_MyRecycleView)convertView.findViewById(R.id.tagList);
			// Kept final so the scroll listener below can ask it for the first visible tag
			// position.
			final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
	        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//横向显示
	        tagList.setLayoutManager(linearLayoutManager);
	        final TagListAdapter adapter=new TagListAdapter(mContext, mFilterTagsData);
	        tagList.setAdapter(adapter);
	        
	        adapter.setClickListener(new TagListAdapter.TagListClickListener() {
		       @Override
		       public void onItemClick(View view, int pos) {
		           Intent intent = new Intent(mContext,NEW_SearchResultActivity.class);
		    		// The tapped tag's text and id go to the search screen as the "tag" and
		    		// "tag_id" extras, read from mFilterTagsData at the clicked position.
		    		intent.putExtra("tag", mFilterTagsData.get(pos).getTag());
		    		intent.putExtra("tag_id", mFilterTagsData.get(pos).getId());
		    		mContext.startActivity(intent);
		   }
		   });
	        
	        // The dot count is fixed at two whatever the number of tags. The first dot starts
	        // focused, and onScrolled moves focus as the strip scrolls.
	        int dotCount = 2;
	        final ImageView[] dots = new ImageView[dotCount];  
	        
	        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(  
	                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
	        // setMargins takes pixels, so the dot spacing does not scale with screen density.
	        dotParams.setMargins(4, 3, 4, 3);  
	        
	        dotGroup.removeAllViews(); // 清除所有圆点  
	        
	        for (int i = 0; i < dotCount; i++) {  
	            ImageView image = new ImageView(mContext);  
	            image.setLayoutParams(dotParams);  
	            dots[i] = image;  
	  
	            if (i == 0) {  
	                dots[i].setBackgroundResource(R.drawable.new_dot_focused);  
	            } else {  
	                dots[i].setBackgroundResource(R.drawable.new_dot_unfocused);  
	            }  
	  
	            dotGroup.addView(dots[i]);  
	  
	        }
	        
	        //绑定滚动事件
	        tagList.addOnScrollListener(new RecyclerView.OnScrollListener() {  
	            @Override  
	            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {  
	                super.onScrollStateChanged(recyclerView, newState);  
	                // Refresh stays off while the tag
	                // list is dragged or settling, so a horizontal swipe there does not start
	                // pull-to-refresh.
	                switch (newState) {  
	                case RecyclerView.SCROLL_STATE_IDLE:  
	                	NEW_FragmentHome.swipeRefreshLayout.setEnabled(true);  
	                    break;  
	                default:
	                	NEW_FragmentHome.swipeRefreshLayout.setEnabled(false);
	                    break;  
	                }  
	            }  
	  
	            @Override  
	            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {  
	                super.onScrolled(recyclerView, dx, dy);    
	                
                   // When findFirstVisibleItemPosition() exceeds 2, the second dot takes focus; otherwise the first does.
                   // Both dots are set on every scroll, so exactly one is focused.
                   if(linearLayoutManager.findFirstVisibleItemPosition()>2){
                   	dots[0].setBackgroundResource(R.drawable.new_dot_unfocused);    
                   	dots[1].setBackgroundResource(R.drawable.new_dot_focused);
                   }else{
                   	dots[0].setBackgroundResource(R.drawable.new_dot_focused);    
                   	dots[1].setBackgroundResource(R.drawable.new_dot_unfocused);
                   }
	            }  
	        });
		}
		else if(type==2){
			// A static layout with no data bound to it.
			convertView = inflater.inflate(R.layout.new_homelist_item03, null);
		}
		else{
			// Only event rows recycle convertView. Because getViewTypeCount reports four kinds,
			// any view handed back here is an event row that carries a HomeItemHolder in its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.new_homelist_item04, null);
				holder = new HomeItemHolder();
				holder.title=(TextView) convertView.findViewById(R.id.itemTitleText);
				holder.image=(NetworkImageView) convertView.findViewById(R.id.itemLeftImage);
				holder.tag1=(TextView) convertView.findViewById(R.id.itemTagText01);
				holder.tag2=(TextView) convertView.findViewById(R.id.itemTagText02);
				holder.date=(TextView) convertView.findViewById(R.id.itemDateText);
				holder.address=(TextView) convertView.findViewById(R.id.itemAddressText);
				holder.image.setDefaultImageResId(R.drawable.bg_default);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				// The poster box is 240/640 by 180/640 of the screen width, a 4:3 shape. A
				// 720-pixel width gives 270 by 202 pixels after integer division.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(BaseActivity.screenWidth*240/640, BaseActivity.screenWidth*180/640);
				holder.image.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			}else{
				holder = (HomeItemHolder) convertView.getTag();
			}
			// Event rows sit after the three headers, hence position-3 in every lookup.
			holder.title.setText(mData.get(position-3).getTitle());
			holder.image.setImageUrl(mData.get(position-3).getPoster(), imageLoader);
			// start_time holds seconds as a string. Appending "000" turns it into milliseconds
			// before parsing, so "1000" becomes 1000000. A non-numeric value makes Long.parseLong
			// throw NumberFormatException.
			holder.date.setText(DateFormat.format("yyyy-MM-dd", Long.parseLong(mData.get(position-3).getStart_time()+"000")).toString());//星期使用"E"，不是"W"
			holder.address.setText(mData.get(position-3).getCity());
			// Every branch sets both tag visibilities, because a recycled row may still show tags
			// from an earlier event. INVISIBLE keeps the empty slot's space, and beyond two tags
			// only the first two are shown.
			if(mData.get(position-3).getTags().size()==1){
				holder.tag1.setVisibility(View.VISIBLE);
				holder.tag2.setVisibility(View.INVISIBLE);
				holder.tag1.setText(mData.get(position-3).getTags().get(0).getTag());
			}else if(mData.get(position-3).getTags().size()>1){
				holder.tag1.setVisibility(View.VISIBLE);
				holder.tag2.setVisibility(View.VISIBLE);
				holder.tag1.setText(mData.get(position-3).getTags().get(0).getTag());
				holder.tag2.setText(mData.get(position-3).getTags().get(1).getTag());
			}else{
				holder.tag1.setVisibility(View.INVISIBLE);
				holder.tag2.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	 /**
	  * Holds the six child views of an event row so that rebinding skips findViewById.
	  */
	 private class HomeItemHolder {
	        TextView title;
	        NetworkImageView image;
	        TextView tag1;
	        TextView tag2;
	        TextView date;
	        TextView address;
	    }
}
