package com.milazo.eactivity.ui;

import android.text.format.DateFormat;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.EventDetails;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the old API's event (the EventDetails answer) on DetailsActivity and prepares its share
 * content.
 */
public class EventDetailsListener implements Response.Listener<String> {
    
    private DetailsActivity activity;
    
    public EventDetailsListener(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResponse(String response) {
        EventDetails eventDetails = new Gson().fromJson(response, EventDetails.class);
        if (SessionHelper.handleResponseCode(eventDetails.getCode(), eventDetails.getDetails(), activity)) {
            EventDetails.Event event = eventDetails.getEvent();
            activity.shareTitle = event.getTitle();
            activity.titleText.setText(event.getTitle());
            activity.activityTitleText.setText(event.getTitle());
            activity.shareImageUrl = event.getPoster();
            activity.imageListener = ImageLoader.getImageListener(activity.coverImage, R.drawable.bg_default, R.drawable.bg_default);
            activity.imageLoader.get(event.getPoster(), activity.imageListener);
            // Times come in seconds.
            activity.shareDate = DateFormat.format("yyyy-MM-dd kk:mm", Long.parseLong(event.getStart_time() + "000")).toString();
            activity.dateUpText.setText(activity.shareDate);
            activity.dateDownText.setText(DateFormat.format("yyyy-MM-dd kk:mm", Long.parseLong(event.getEnd_time() + "000")));
            // A city that is its own province is named once.
            activity.shareLocation = (event.getProvince().equals(event.getCity()) ? "" : event.getProvince())
                    + event.getCity() + event.getLocation();
            activity.locationText.setText(activity.shareLocation);
            activity.eventUrl = event.getUrl();
            activity.showIntroduce(event.getDescription());
            
            // Without forms the sign-up is on the event's own page, not in this form.
            if (event.forms == null) {
                activity.signupBtnText.setText(R.string.baoming_enabled);
                activity.signupBtnLayout.setEnabled(false);
            }
            if (System.currentTimeMillis() > Long.parseLong(event.getSignup_deadline() + "000")) {
                activity.signupBtnText.setText(R.string.baoming_forbidden);
                activity.signupBtnLayout.setEnabled(false);
            }
            activity.isSignedUp = event.is_signup();
            if (activity.isSignedUp) {
                // Unpaid while sign-up is still open: the button stays on for the pay notice.
                boolean needPay = !event.is_paid() && activity.signupBtnLayout.isEnabled();
                activity.signupBtnText.setText(needPay ? R.string.baoming_already_need_pay : R.string.baoming_already);
                activity.signupBtnLayout.setEnabled(needPay);
            }
            activity.isFavorite = event.is_favorited();
            activity.favoriteCheckBox.setChecked(activity.isFavorite);
            
            // The page keeps no attachments, so the data row stays hidden; the members row is for
            // those checked in.
            activity.joinDataLayout.setVisibility(View.GONE);
            activity.joinVerLine.setVisibility(View.GONE);
            activity.joinInfoLayout.setVisibility(event.is_signin() ? View.VISIBLE : View.GONE);
            
            fillGuests(event, activity.guestItems);
            activity.guestsAdapter.notifyDataSetChanged();
            fillForms(event, activity.signupForms, activity.signupFormElements, activity.signupAnswers);
            
            activity.setupShareContent();
        }
        activity.hideLoading();
    }
    
    /**
     * Guests as GuestsListAdapter's rows: "avatar", "real_name" and "job" (the summary).
     */
    static void fillGuests(EventDetails.Event event, ArrayList<HashMap<String, String>> guests) {
        guests.clear();
        for (EventDetails.Event.Guests guest : event.getGuests()) {
            HashMap<String, String> guestRow = new HashMap<String, String>();
            guestRow.put("avatar", guest.getAvatar());
            guestRow.put("real_name", guest.getReal_name());
            guestRow.put("job", guest.getSummary());
            guests.add(guestRow);
        }
    }
    
    /**
     * The sign-up form: a row per field for SignupListAdapter ("key", "type", "name", "default",
     * "required"), its choices, and an empty answer {"Key": field id, "Value": ""}. No forms give
     * empty lists.
     */
    static void fillForms(EventDetails.Event event, ArrayList<HashMap<String, String>> forms,
            ArrayList<ArrayList<String>> elements, ArrayList<HashMap<String, String>> answers) {
        forms.clear();
        elements.clear();
        answers.clear();
        if (event.forms == null) {
            return;
        }
        for (EventDetails.Event.Forms form : event.getForms()) {
            HashMap<String, String> formRow = new HashMap<String, String>();
            formRow.put("key", form.getId());
            formRow.put("type", form.getType());
            formRow.put("name", form.getName());
            formRow.put("default", form.getDefault_value());
            formRow.put("required", form.getRequired());
            forms.add(formRow);
            HashMap<String, String> answer = new HashMap<String, String>();
            answer.put("Key", form.getId());
            answer.put("Value", "");
            answers.add(answer);
            ArrayList<String> elementsList = new ArrayList<String>();
            if (form.elements != null) {
                elementsList.addAll(form.getElements());
            }
            elements.add(elementsList);
        }
    }
}
