package com.milazo.eactivity.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Default;
import com.umeng.fb.example.proguard.SessionHelper;

/**
 * The server's answer decides DetailsActivity's isFavorite; the checkbox, already toggled by the
 * click, is set to it, so a rejected toggle is undone.
 */
public class FavoriteListener implements Response.Listener<String> {
    
    private DetailsActivity activity;
    
    public FavoriteListener(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResponse(String response) {
        Default result = new Gson().fromJson(response, Default.class);
        if (SessionHelper.handleResponseCode(result.getCode(), result.getDetails(), activity)) {
            activity.isFavorite = result.getIs_favorited() == 1;
            Toast.makeText(activity, activity.isFavorite ? R.string.save_successfully : R.string.cancel_save_successfully,
                    Toast.LENGTH_SHORT).show();
        }
        activity.favoriteCheckBox.setChecked(activity.isFavorite);
    }
}
