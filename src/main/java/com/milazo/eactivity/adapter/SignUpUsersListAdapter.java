/*
 * Builds the rows of a list of event sign-up users: nickname, sign-in status, phone, avatar, a
 * sublist of extra info, and buttons to text, mail or call the user. Three lists indexed by the
 * same position feed each row: infoList gives the user record, signUpOtherInfoListData the
 * extra-info strings and connectValue the contact map. Only the row whose position equals
 * MyEventsDetailsActivity.selectedPosition is drawn expanded. Row views are recycled through a
 * UserViewHolder kept in the view's tag, and the contact buttons find their user through a
 * position stored in their own tags.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.EventUsers;
import com.milazo.eactivity.ui.MyEventsDetailsActivity;
import com.milazo.eactivity.view.MyListView;
import android.support.v4.util.LruCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignUpUsersListAdapter extends BaseAdapter {
	private List<EventUsers.Data> infoList;
	private Context mContext;
	private ArrayList<ArrayList<String>> signUpOtherInfoListData;
	/**
	 * The per-row contact map is read by key: phoneValue and emailValue give the address, and
	 * hasPhone and hasEmail hold the string true when that channel is offered.
	 */
	private ArrayList<HashMap<String, String>> connectValue;
	private String notCheck;
	private String alreadyCheck;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader; 

	public SignUpUsersListAdapter(List<EventUsers.Data> infolist,
			ArrayList<ArrayList<String>> data,
			ArrayList<HashMap<String, String>> connectValue, Context context,
			RequestQueue queue) {
		this.infoList = infolist;
		this.signUpOtherInfoListData = data;
		this.connectValue = connectValue;
		this.mContext = context;
		this.requestQueue = queue;
		notCheck = context.getResources().getString(R.string.not_check);
		alreadyCheck = context.getResources().getString(R.string.already_check);
		// LruCache's default size counts entries, so at most 20 decoded avatars are kept, keyed by
		// URL, and the least recently used is evicted first. ImageLoader checks this cache before
		// queueing a network request.
		LruCache<String,Bitmap> bitmapCache  = new LruCache<String,Bitmap>(20);
		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache(){
			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				bitmapCache.put(url,bitmap);
			}
			@Override
			public Bitmap getBitmap (String url){
				
			    return  bitmapCache.get(url);
			    
			}
		};
		imageLoader = new ImageLoader(queue, imageCache);
	}

	@Override
	public int getCount() {
		// Only infoList sets the row count, so the other two lists must have at least as many
		// entries, or binding a row throws.
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList == null ? null : infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserViewHolder holder = null;
		// Listeners are created once per inflated row. They read the row index from the button's
		// tag at click time instead of capturing position.
		if (convertView == null) {
			holder = new UserViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_sign_up_users, null, false);
			holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.itemSignUpArrowImg);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.itemSignUpName);
			holder.checkStatusText = (TextView) convertView
					.findViewById(R.id.itemCheckStatus);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.itemUsersPhone);
			holder.otherInfoLayout = (RelativeLayout) convertView
					.findViewById(R.id.otherInfoLay);
			holder.avatarImage = (CircleImageView) convertView
					.findViewById(R.id.userOtherInfoImg);
			holder.otherInfoList = (MyListView) convertView
					.findViewById(R.id.userOtherInfoList);
			holder.messageButton = (Button) convertView
					.findViewById(R.id.userOtherInfoMessBtn);
			holder.mailButton = (Button) convertView
					.findViewById(R.id.userOtherInfoMailBtn);
			holder.callButton = (Button) convertView
					.findViewById(R.id.userOtherInfoCallBtn);

			holder.messageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a messaging app addressed to the row's phoneValue, using the index
					// stored in this button's tag.
					Uri uri = Uri
							.parse("smsto:"
									+ connectValue.get((Integer) v.getTag()).get(
											"phoneValue"));
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					mContext.startActivity(intent);
				}
			});

			holder.mailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// startActivity throws when no app handles mailto; the exception is caught
					// here and shown as a toast.
					try {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("mailto:"
								+ connectValue.get((Integer) v.getTag()).get("emailValue")));
						mContext.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.no_app_for_email),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			holder.callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call to phoneValue directly instead of opening the
					// dialer.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ connectValue.get((Integer) v.getTag()).get("phoneValue")));
					mContext.startActivity(intent);
				}
			});

			// The holder travels with the view, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}

		// recycled rows keep their listeners, so the buttons carry the row they currently show
		holder.messageButton.setTag(position);
		holder.mailButton.setTag(position);
		holder.callButton.setTag(position);

		if (infoList != null) {
			if (holder.arrowImage != null) {
				// Only the row at selectedPosition is expanded. Its arrow points up and its
				// extra-info panel below is shown; every other row is collapsed.
				if (position == MyEventsDetailsActivity.selectedPosition) {
					holder.arrowImage
							.setImageResource(R.drawable.icon_arrow_up_black);
				} else {
					holder.arrowImage
							.setImageResource(R.drawable.icon_arrow_down_black);
				}
			}

			if (holder.nameText != null) {
				holder.nameText.setText(infoList.get(position).getNick_name());
			}

			if (holder.checkStatusText != null) {
				// Signed-in users get alreadyCheck in a fixed colour and others get notCheck in
				// text_black. Both branches set the colour, so a recycled row never keeps the
				// other state's colour.
				if (infoList.get(position).is_signin() == true) {
					holder.checkStatusText.setText(alreadyCheck);
					holder.checkStatusText.setTextColor(Color
							.parseColor("#1377bd"));
				} else {
					holder.checkStatusText.setText(notCheck);
					holder.checkStatusText.setTextColor(mContext.getResources().getColor(R.color.text_black));
				}
			}

			if (holder.otherInfoLayout != null) {
				// selectedPosition is a static field read only while binding, so a change to it
				// shows only once the rows are rebuilt through getView.
				if (position == MyEventsDetailsActivity.selectedPosition) {
					holder.otherInfoLayout.setVisibility(View.VISIBLE);
				} else {
					holder.otherInfoLayout.setVisibility(View.GONE);
				}
			}

			if (holder.phoneText != null) {
				holder.phoneText.setText(connectValue.get(position).get(
						"phoneValue"));
			}

			if (holder.avatarImage != null) {
				// bg_default is shown while the avatar loads and stays if the load fails. A recycled
				// row's earlier request is cancelled so it cannot land on this user's row.
				if (holder.avatarRequest != null) {
					holder.avatarRequest.cancelRequest();
				}
				holder.avatarRequest = imageLoader
						.get(infoList.get(position).getAvatar(),
								ImageLoader.getImageListener(holder.avatarImage, R.drawable.bg_default,
										R.drawable.bg_default));
			}

			if (holder.otherInfoList != null) {
				// A new ArrayAdapter of the row's extra-info strings is set on each bind, and the
				// nested list is disabled so it only displays them.
				holder.otherInfoList.setAdapter(new ArrayAdapter<String>(
						mContext,
						R.layout.item_sign_up_other_info,
						signUpOtherInfoListData.get(position).toArray(
								new String[signUpOtherInfoListData.get(
										position).size()])));
				holder.otherInfoList.setEnabled(false);
			}

			if (holder.messageButton != null) {
				// A missing hasPhone key hides the button just as a value other than true does;
				// the call button below follows the same rule.
				if (connectValue.get(position).containsKey("hasPhone")) {
					if (connectValue.get(position).get("hasPhone")
							.equals("true")) {
						holder.messageButton.setVisibility(View.VISIBLE);
					} else {
						holder.messageButton.setVisibility(View.GONE);
					}
				} else {
					holder.messageButton.setVisibility(View.GONE);
				}
			}

			if (holder.callButton != null) {
				if (connectValue.get(position).containsKey("hasPhone")) {
					if (connectValue.get(position).get("hasPhone")
							.equals("true")) {
						holder.callButton.setVisibility(View.VISIBLE);
					} else {
						holder.callButton.setVisibility(View.GONE);
					}
				} else {
					holder.callButton.setVisibility(View.GONE);
				}
			}

			if (holder.mailButton != null) {
				// The mail button depends only on hasEmail, so a user may show the mail button
				// without the message and call buttons, or the reverse.
				if (connectValue.get(position).containsKey("hasEmail")) {
					if (connectValue.get(position).get("hasEmail")
							.equals("true")) {
						holder.mailButton.setVisibility(View.VISIBLE);
					} else {
						holder.mailButton.setVisibility(View.GONE);
					}
				} else {
					holder.mailButton.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's subviews and its pending avatar request, so a recycled row can cancel that
	 * request before starting the next one.
	 */
	private class UserViewHolder {
		ImageView arrowImage;
		TextView nameText;
		TextView checkStatusText;
		TextView phoneText;
		RelativeLayout otherInfoLayout;
		CircleImageView avatarImage;
		ImageLoader.ImageContainer avatarRequest;
		MyListView otherInfoList;
		Button messageButton;
		Button mailButton;
		Button callButton;
	}
}
