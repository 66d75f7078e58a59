/*
 * Builds a Volley request whose form parameters are the page's eventId and the token from the
 * "login" preferences. Volley calls getParams when it sends the body, so both values are read then
 * and not at construction. A missing token goes as an empty string.
 */
package com.milazo.eactivity.ui;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Toggles the favourite of DetailsActivity's event on the server: posts event_id and the stored
 * token.
 */
public class FavoriteRequest extends StringRequest {
    
    private DetailsActivity activity;
    
    public FavoriteRequest(DetailsActivity activity, int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }
    
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("event_id", activity.eventId);
        params.put("token", activity.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE).getString("token", ""));
        return params;
    }
}
