package com.milazo.eactivity.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Default;
import com.umeng.fb.example.proguard.SessionHelper;

/**
 * A stored sign-up closes DetailsActivity's form and reloads the event, which then shows it as
 * signed up.
 */
public class SignupListener implements Response.Listener<String> {
    
    private DetailsActivity activity;
    
    public SignupListener(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResponse(String response) {
        Default result = new Gson().fromJson(response, Default.class);
        // Hidden before the reload, which shows the loading again until its own answer.
        activity.hideLoading();
        if (SessionHelper.handleResponseCode(result.getCode(), result.getDetails(), activity)) {
            Toast.makeText(activity, R.string.baoming_successfully, Toast.LENGTH_SHORT).show();
            activity.hideSignupView();
            activity.loadEventData();
        }
    }
}
