/*
 * Receives the social SDK's share result. onStart does nothing, and onComplete dismisses the
 * activity's sharePopup through its package-visible field.
 */
package com.milazo.eactivity.ui;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Closes DetailsActivity's share popup once a share is done, whatever eCode reports.
 */
public class SharePostListener implements SocializeListeners.SnsPostListener {
    
    private DetailsActivity activity;
    
    public SharePostListener(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onStart() {
    }
    
    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        // sharePopup is read when the share completes, so it must already be set on the activity
        // by then.
        activity.sharePopup.dismiss();
    }
}
