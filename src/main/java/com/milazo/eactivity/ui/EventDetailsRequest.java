package com.milazo.eactivity.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * DetailsActivity's load of one event from the old API; the URL already carries eventId, page and
 * token, so the request adds nothing to it.
 */
public class EventDetailsRequest extends StringRequest {
    
    public EventDetailsRequest(DetailsActivity activity, int method, String url,
            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
