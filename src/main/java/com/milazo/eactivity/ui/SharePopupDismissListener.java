/*
 * Looks up the overlay view once, in the constructor, so the activity must have its content view
 * set before this listener is built.
 */
package com.milazo.eactivity.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.milazo.eactivity.R;

/**
 * However the share popup closes, the event page's dimming overlay (detailsGaoSiImg) goes away.
 */
public class SharePopupDismissListener implements PopupWindow.OnDismissListener {
    
    private ImageView dimBackgroundImage;
    
    public SharePopupDismissListener(Activity activity) {
        dimBackgroundImage = (ImageView) activity.findViewById(R.id.detailsGaoSiImg);
    }
    
    @Override
    public void onDismiss() {
        dimBackgroundImage.setVisibility(View.GONE);
        // Besides hiding the overlay, this resets its background to transparent, so the next time
        // it is shown it starts without the earlier tint.
        dimBackgroundImage.setBackgroundColor(dimBackgroundImage.getResources().getColor(android.R.color.transparent));
    }
}
