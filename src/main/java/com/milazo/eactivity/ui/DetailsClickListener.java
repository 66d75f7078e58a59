/*
 * Routes every click on the details page by comparing the clicked view against the page's fields,
 * in a fixed order where the first match wins. The stored token is read on each click, and an
 * empty token sends sign-up and favourite clicks to the login screen before any other branch can
 * act on them. The share button opens the popup over a dimmed layer, and the popup's buttons copy
 * the link or hand a platform to the page's doShare. Submitting the form reads each row's widget
 * into the page's answer list and checks required rows. It then builds a URL-encoded body and
 * passes it to the page's signUp with the loading dialog showing.
 */
package com.milazo.eactivity.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.milazo.eactivity.R;
import com.milazo.eactivity.view.MultiLineRadioGroup;
import com.umeng.fb.example.proguard.SessionHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

/**
 * Every click of DetailsActivity: the page, its sign-up form and its share popup.
 */
public class DetailsClickListener implements View.OnClickListener {
    
    private DetailsActivity activity;
    
    public DetailsClickListener(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Read fresh on every click so that a login completed in the meantime counts; an empty
        // string means not logged in.
        String token = activity.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE).getString("token", "");
        if (v.equals(activity.backBtn)) {
            activity.finish();
        } else if (v.equals(activity.shareBtn)) {
            // The popup rises from the bottom over a black layer with alpha 190 of 255, which is
            // about 75% opaque; that layer is made visible only here.
            activity.sharePopup.showAtLocation(activity.bgLayout, Gravity.BOTTOM, 0, 0);
            activity.dimBackgroundImage.setBackgroundColor(activity.getResources().getColor(android.R.color.black));
            activity.dimBackgroundImage.getBackground().setAlpha(190);
            activity.dimBackgroundImage.setVisibility(View.VISIBLE);
        } else if (v.equals(activity.locationLayout)) {
            // The page keeps no coordinates, so the map gets the address alone.
            Intent intent = new Intent(activity, MapActivity.class);
            intent.putExtra("address", activity.shareLocation);
            activity.startActivity(intent);
        } else if (v.equals(activity.joinMembersLayout)) {
            Intent intent = new Intent(activity, EventMembersActivity.class);
            intent.putExtra("id", activity.eventId);
            activity.startActivity(intent);
        } else if (token.equals("") && (v.equals(activity.signupBtnLayout) || v.equals(activity.favoriteCheckBox))) {
            // Both need a login. The click has already toggled the checkbox, so it is put back;
            // the page reloads on return.
            activity.favoriteCheckBox.setChecked(activity.isFavorite);
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.needRefresh = true;
        } else if (v.equals(activity.signupBtnLayout) && activity.isSignedUp) {
            // Signed up, so the button is on only while payment is due.
            activity.showNoticeDialog();
        } else if (v.equals(activity.signupBtnLayout)) {
            activity.showSignupView();
        } else if (v.equals(activity.favoriteCheckBox)) {
            activity.requestFavorite();
        } else if (v.equals(activity.signupNowBtn)) {
            signUp(token);
        } else if (v.equals(activity.signupCancelBtn)) {
            activity.hideSignupView();
        } else if (v.equals(activity.copyShareBtn)) {
            NoticeDialogCallback.copyUrl(activity, activity.eventUrl);
            activity.sharePopup.dismiss();
        } else if (v.equals(activity.shareCancelBtn)) {
            activity.sharePopup.dismiss();
        } else if (v.equals(activity.weChatFriendsShareBtn)) {
            activity.doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (v.equals(activity.weChatShareBtn)) {
            activity.doShare(SHARE_MEDIA.WEIXIN);
        } else if (v.equals(activity.qqZoneShareBtn)) {
            activity.doShare(SHARE_MEDIA.QZONE);
        } else if (v.equals(activity.qqShareBtn)) {
            activity.doShare(SHARE_MEDIA.QQ);
        } else if (v.equals(activity.weiboShareBtn)) {
            activity.doShare(SHARE_MEDIA.SINA);
        }
    }
    
    /**
     * Reads every form row into the answers (signupAnswers); an empty required row stops with a toast.
     * Then posts event_id, each answer under its field id (with "[]" for choice rows) and the
     * token, form-encoded.
     */
    private void signUp(String token) {
        // Pairs form i with answer i and with child view i of the list, so it relies on child
        // positions matching form positions.
        for (int i = 0; i < activity.signupForms.size(); i++) {
            HashMap<String, String> form = activity.signupForms.get(i);
            View row = activity.signupListView.getChildAt(i);
            String type = form.get("type");
            String value = "";
            // Types 0 and 1 are text rows, 2 and 3 are choice rows, and 4 is an auto-complete row;
            // any other type leaves value as "" and so fails only if the row is required.
            if (type.equals("0") || type.equals("1")) {
                EditText input = (EditText) row.findViewById(R.id.signUpItemEditText);
                value = input.getText().toString();
            } else if (type.equals("2") || type.equals("3")) {
                MultiLineRadioGroup choices = (MultiLineRadioGroup) row.findViewById(R.id.signUpItemRadioGroup);
                // Checked choices are joined with commas: A and C give "A,C", and nothing checked
                // gives "".
                value = TextUtils.join(",", choices.getCheckedValues());
                // Choice rows post their key with "[]" appended, so field id 12 goes out as
                // "12[]".
                activity.signupAnswers.get(i).put("Key", form.get("key") + "[]");
            } else if (type.equals("4")) {
                AutoCompleteTextView autoCompleteInput = (AutoCompleteTextView) row.findViewById(R.id.signUpItemAutoCompleteTextView);
                value = autoCompleteInput.getText().toString();
            }
            // Stops at the first empty required row and posts nothing, although answers for
            // earlier rows were already stored by setItemValue.
            if (value.equals("") && "1".equals(form.get("required"))) {
                Toast.makeText(activity, activity.getResources().getString(R.string.please_insert_) + form.get("name"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            activity.setItemValue(i, value);
        }
        // The body has the shape event_id=…&key=value…&token=…, with the answers in form order and
        // every part passed through SessionHelper.urlEncode.
        StringBuilder postBody = new StringBuilder("event_id=" + SessionHelper.urlEncode(activity.eventId));
        for (HashMap<String, String> answer : activity.signupAnswers) {
            postBody.append("&" + SessionHelper.urlEncode(answer.get("Key")) + "=" + SessionHelper.urlEncode(answer.get("Value")));
        }
        postBody.append("&token=" + SessionHelper.urlEncode(token));
        // The dialog stays up until something calls hideLoading.
        activity.showLoading();
        activity.signUp(postBody.toString());
    }
}
