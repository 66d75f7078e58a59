/*
 * Renders the fields of a sign-up form, one row per field map in formsData, and chooses the input
 * widget from the field's type code. Types 0 and 1 show a text box, types 2 and 3 a
 * MultiLineRadioGroup filled from elementsFormsData at the same position, and type 4 a tap-to-open
 * drop-down of those options. Empty defaults are filled from the sign-form preferences. Each row
 * gets an icon picked by matching the field's name against label strings loaded from resources.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.view.MultiLineRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class SignupListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> formsData;
	private ArrayList<ArrayList<String>> elementsFormsData;
	private Context mContext;
	/**
	 * Set on every touch-down on any drop-down in this list; the touch-up handler acts only once
	 * this flag is true.
	 */
	private boolean showDropDownFlag = false;
	private String xingming;
	private String dianhua;
	private String youxiang;
	private String dizhi;
	private String gongsi;
	private String hangye;
	private String xingqu;
	private String xueli;
	private String zhiwei;
	private String zidingyi;
	private SharedPreferences signFormPrefs;

	public SignupListAdapter(ArrayList<HashMap<String, String>> formsData,
			ArrayList<ArrayList<String>> elementsFormsData, Context mContext) {
		this.formsData = formsData;
		this.elementsFormsData = elementsFormsData;
		this.mContext = mContext;
		xingming = mContext.getResources().getString(R.string.xingming);
		dianhua = mContext.getResources().getString(R.string.dianhua);
		youxiang = mContext.getResources().getString(R.string.youxiang);
		dizhi = mContext.getResources().getString(R.string.dizhi);
		gongsi = mContext.getResources().getString(R.string.gongsi);
		hangye = mContext.getResources().getString(R.string.hangye);
		xingqu = mContext.getResources().getString(R.string.xingqu);
		xueli = mContext.getResources().getString(R.string.xueli);
		zhiwei = mContext.getResources().getString(R.string.zhiwei);
		zidingyi = mContext.getResources().getString(R.string.zidingyi);
		signFormPrefs = mContext.getSharedPreferences(BaseActivity.SIGN_FORM_PREFS_NAME, Context.MODE_PRIVATE);

	}

	@Override
	public int getCount() {
		return formsData == null ? 0 : formsData.size();
	}

	@Override
	public Object getItem(int position) {
		return formsData == null ? null : formsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no widget state
		// carries over from a recycled row.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_signup_item, null, false);
		ImageView iconImage = (ImageView) convertView
				.findViewById(R.id.signUpItemImg);
		EditText editText = (EditText) convertView
				.findViewById(R.id.signUpItemEditText);
		MultiLineRadioGroup radioGroup = (MultiLineRadioGroup) convertView
				.findViewById(R.id.signUpItemRadioGroup);
		AutoCompleteTextView autoCompleteText = (AutoCompleteTextView) convertView
				.findViewById(R.id.signUpItemAutoCompleteTextView);
		autoCompleteText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false in every case, so the view's own touch handling still runs after
				// the drop-down is toggled.
				switch (event.getAction()) {  
			    case MotionEvent.ACTION_DOWN:  
			    	showDropDownFlag = true;
			                break;  
			    case MotionEvent.ACTION_UP:  
			        if (showDropDownFlag == false) {  
			            break;  
			        }  
			  
			        // toggle the drop-down on each tap
			        if (((AutoCompleteTextView) v).isPopupShowing()) {  
			        	((AutoCompleteTextView) v).dismissDropDown();  
			        } else {  
			        	((AutoCompleteTextView) v).showDropDown();  
			        }  
			   
			  
			        break;  
			    }  
				return false;
			}
			
		});
		if (formsData != null) {
			String type = formsData.get(position).get("type");
			String name = formsData.get(position).get("name");
			String contentText = formsData.get(position).get("default");
			// An empty default takes the name, phone or e-mail that the last login saved.
			if (contentText == null || contentText.equals("")) {
				// Names are matched exactly here and map to the keys real_name, phone and
				// phone_email. If that key holds nothing, the original empty or null default is
				// kept.
				contentText = signFormPrefs.getString(name.equals(xingming) ? "real_name" : name.equals(dianhua) ? "phone"
						: name.equals(youxiang) ? "phone_email" : "", contentText);
			}
			if (iconImage != null) {
				iconImage.setImageResource(getIconId(name.trim()));
			}
			if (editText != null) {
				// Each field map must hold type and name, because both are read without a null
				// check.
				if (type.equals("0") || type.equals("1")) {
					editText.setVisibility(View.VISIBLE);
					editText.setHint(name);
					editText.setText(contentText);
				} else {
					editText.setVisibility(View.GONE);
				}
			}
			if (radioGroup != null) {
				if (type.equals("2") || type.equals("3")) {
					radioGroup.setVisibility(View.VISIBLE);
					if (radioGroup.getChildCount() == 0) {
						radioGroup.addItems(elementsFormsData.get(position));
					}
					// Passes true for type 2 and false for type 3. elementsFormsData must hold an
					// option list at this row's position.
					radioGroup.setChoiceMode(type.equals("2"));
				} else {
					radioGroup.setVisibility(View.GONE);
				}
			}

			if (autoCompleteText != null) {
				if (type.equals("4")) {
					autoCompleteText.setVisibility(View.VISIBLE);
					autoCompleteText.setHint(name);
						// TYPE_NULL keeps the soft keyboard from appearing, so a value can only be
						// picked from the drop-down list.
						autoCompleteText.setInputType(InputType.TYPE_NULL);
					autoCompleteText.setAdapter(new ArrayAdapter<String>(
							mContext,
							R.layout.simple_dropdown_item,
							elementsFormsData.get(position).toArray(
									new String[elementsFormsData.get(position)
											.size()])));
					
					
				} else {
					autoCompleteText.setVisibility(View.GONE);
				}
			}

		}
		return convertView;
	}

	private int getIconId(String name) {
		// Checks the labels in a fixed order with contains, and the first one found in the name
		// wins; a name matching none of them gets icon_zidingyi.
		return name.contains(xingming) ? R.drawable.icon_xingming : name
				.contains(dianhua) ? R.drawable.icon_dianhua : name
				.contains(youxiang) ? R.drawable.icon_youxiang : name
				.contains(dizhi) ? R.drawable.icon_dizhi : name
				.contains(gongsi) ? R.drawable.icon_gongsi : name
				.contains(hangye) ? R.drawable.icon_hangyelingyu : name
				.contains(xingqu) ? R.drawable.icon_xingquaihao : name
				.contains(xueli) ? R.drawable.icon_xueli : name
				.contains(zhiwei) ? R.drawable.icon_zhiwu
				: R.drawable.icon_zidingyi;
	}
}
