package com.milazo.eactivity.ui;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

/**
 * Posts DetailsActivity's sign-up body as it is given: already form-encoded (key=value pairs joined
 * with "&"), which is what Volley's default content type, application/x-www-form-urlencoded;
 * charset=UTF-8, announces.
 */
public class SignupRequest extends StringRequest {
    
    private String postBody;
    
    public SignupRequest(DetailsActivity activity, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String postBody) {
        super(method, url, listener, errorListener);
        this.postBody = postBody;
    }
    
    @Override
    public byte[] getBody() {
        return postBody.getBytes(StandardCharsets.UTF_8);
    }
}
