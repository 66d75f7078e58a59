package com.milazo.eactivity.ui;

/**
 * Like a failed load, a failed sign-up only hides the loading.
 */
public class SignupErrorListener extends EventDetailsErrorListener {
    
    public SignupErrorListener(DetailsActivity activity) {
        super(activity);
    }
}
