/*
 * Shows the signed-in user's profile as label and value rows. Labels come from the userInfo string
 * array, and each row's value is read from the login preferences under a key chosen by row
 * position, from nickname at 0 to address at 7. The birthday row is converted from a stored number
 * to a yyyy-MM-dd date.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.BaseActivity;

public class UserInfoItemAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Scratch field that every getView call reuses to hold the value being shown.
	 */
	private String content;
	private String[] userInfoArray;
	private long birthday;
	private SharedPreferences sharedPreferences;

	public UserInfoItemAdapter(Context context){
		this.mContext = context;
		// The preferences are read afresh in every getView, so values saved to them appear once
		// the rows are redrawn.
		sharedPreferences = mContext.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, 
				Context.MODE_PRIVATE);
		this.userInfoArray = context.getResources().getStringArray(R.array.userInfo);
	}

	@Override
	public int getCount() {
		// The row count follows the userInfo array, so the array's order must match the position
		// cases in getView.
		return userInfoArray == null ? 0 : userInfoArray.length;
	}

	@Override
	public Object getItem(int position) {
		return userInfoArray == null ? null : userInfoArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// The holder is stored in the view's tag, so a recycled row skips the view lookups.
		if (convertView == null){
			holder = new ItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_info, null,false);
			holder.titleText = (TextView)convertView.findViewById(R.id.userInfoItemTitle);
			holder.contentText = (TextView)convertView.findViewById(R.id.userInfoItemContent);

			convertView.setTag(holder);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}

		if (userInfoArray != null){
			if (holder.titleText != null){
				holder.titleText.setText(userInfoArray[position]);
			}
			if (holder.contentText != null){
				// Missing keys show as empty text, because every lookup defaults to an empty
				// string.
				switch (position) {
				case 0:
					content = sharedPreferences.getString("nickname", "");
					break;
				case 1:
					content = sharedPreferences.getString("realname", "");
					break;
				case 2:
					content = sharedPreferences.getString("phone","");
					break;
				case 3:
					content = sharedPreferences.getString("phone_email", "");
					break;
				case 4:
					content = sharedPreferences.getString("birthday", "");
					// The stored birthday is in seconds. Appending "000" turns it into
					// milliseconds, so "86400" becomes 86400000, which formats as 1970-01-02 in
					// UTC. A non-numeric value throws NumberFormatException. No birthday stays empty.
					if (content.length() > 0) {
						birthday = Long.parseLong(content+"000");
						content = DateFormat.format("yyyy-MM-dd", birthday).toString();
					}
					break;
				case 5:
					content = sharedPreferences.getString("company", "");
					break;
				case 6:
					content = sharedPreferences.getString("profession", "");
					break;
				case 7:
					
					content = sharedPreferences.getString("address", "");
					break;
				}				
				holder.contentText.setText(content);
			}
		}
		return convertView;
	}
	
	private class ItemHolder{
		TextView titleText;
		TextView contentText;
	}
}
