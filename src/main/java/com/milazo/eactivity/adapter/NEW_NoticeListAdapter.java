/*
 * Lists notices as title and content rows. getView recycles rows through a holder kept in each
 * view's tag, and it colours both texts by the notice's read flag.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class NEW_NoticeListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater inflater;
	private List<Notice.Data> mData = new ArrayList<Notice.Data>();
	/**
	 * Shared between calls; it is reassigned in each getView before use.
	 */
	NoticeItemHolder holder;
	
	
	public NEW_NoticeListAdapter(Context context, List<Notice.Data> data){
		mContext = context;
		mData = data;
		inflater = LayoutInflater.from(context);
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
		// Children are looked up only when a row is first inflated; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
        	convertView = inflater.inflate(R.layout.new_item_my_notice_list, null);
        	holder = new NoticeItemHolder();
        	holder.title=(TextView) convertView.findViewById(R.id.itemNoticeTitle);
			holder.content=(TextView) convertView.findViewById(R.id.itemNoticeContent);
        	convertView.setTag(holder);
        }else{
        	holder =(NoticeItemHolder)convertView.getTag(); 
        }
		holder.title.setText(mData.get(position).getTitle());
		holder.content.setText(mData.get(position).getContent());
		// Only an is_read value of exactly "1" counts as read and is shown in gray; any other
		// value shows black. Both colours are set on every bind because rows are recycled.
		if(mData.get(position).getIs_read().equals("1")){
			holder.title.setTextColor(mContext.getResources().getColor(R.color.text_gray));
			holder.content.setTextColor(mContext.getResources().getColor(R.color.text_gray));
		}else{
			holder.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
			holder.content.setTextColor(mContext.getResources().getColor(R.color.text_black));
		}
		return convertView;
	}
	
	 private class NoticeItemHolder {
	        TextView title;
	        TextView content;
	    }
}
