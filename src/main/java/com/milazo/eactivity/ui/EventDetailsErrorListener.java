/*
 * Error callback for the details page's Volley requests. The error itself is ignored, with no
 * toast or retry, and the page keeps what it showed before.
 */
package com.milazo.eactivity.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed request of DetailsActivity only hides the loading.
 */
public class EventDetailsErrorListener implements Response.ErrorListener {
    
    private DetailsActivity activity;
    
    public EventDetailsErrorListener(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        activity.hideLoading();
    }
}
