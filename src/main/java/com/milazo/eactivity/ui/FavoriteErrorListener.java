package com.milazo.eactivity.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed favourite request puts DetailsActivity's checkbox back to the last known state.
 */
public class FavoriteErrorListener implements Response.ErrorListener {
    
    private DetailsActivity activity;
    
    public FavoriteErrorListener(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        activity.favoriteCheckBox.setChecked(activity.isFavorite);
    }
}
