package com.milazo.eactivity.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milazo.eactivity.R;

/**
 * The pay notice of DetailsActivity: OK opens the event's page (eventUrl) in the
 * browser, "copy url" puts that URL on the clipboard.
 */
public class NoticeDialogCallback extends MaterialDialog.ButtonCallback {
    
    private DetailsActivity activity;
    
    public NoticeDialogCallback(DetailsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.eventUrl)));
    }
    
    @Override
    public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
        copyUrl(activity, activity.eventUrl);
    }
    
    /**
     * Puts url on the clipboard and says so in a toast.
     */
    static void copyUrl(Context context, String url) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, url));
        Toast.makeText(context, R.string.copy_link_successful, Toast.LENGTH_SHORT).show();
    }
}
