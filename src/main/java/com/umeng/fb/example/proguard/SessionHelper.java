/*
 * Static helpers for talking to the server with a login token. buildUrl assembles a GET query that
 * always ends up carrying a token, and handleResponseCode maps server codes to success, a toast or
 * the re-login dialog. saveStringList and loadStringList keep a string list in SharedPreferences
 * under numbered keys, and urlEncode encodes one value as UTF-8. showOverdueDialog keeps its
 * dialog in the static overdueDialog field; its OK button opens LoginActivity, and its cancel
 * button clears the saved login and BaseActivity.token.
 */
package com.umeng.fb.example.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.LoginActivity;
import com.milazo.eactivity.ui.MyEventsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会话工具类
 */
public class SessionHelper {

    /**
     * Holds the dialog while it shows; a new showOverdueDialog call dismisses the one before, and
     * dismissing clears the field, so no finished Activity is kept.
     */
    public static MaterialDialog overdueDialog;  //重新登录弹框

    /**
     * 拼接请求URL, 未带token时追加token
     */
    public static String buildUrl(String actionUrl, Map<String, Object> params) {

        // Keys and values are appended as given, unencoded, in the map's iteration order; a null
        // value appears as "null".
        StringBuilder builder = new StringBuilder(actionUrl);
        builder.append("?");

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            builder.append("&");
        }
        String url = "";

        // Each pair leaves a trailing "&". With a token key, {id=3, token=t} yields
        // "a?id=3&token=t" once that "&" is dropped. Otherwise "token=" plus BaseActivity.token is
        // appended, e.g. "a?id=3&token=x", or "a?token=x" for an empty map, and a null token
        // becomes "token=null".
        if (params.containsKey("token")) {
            String value = builder.toString();
            url = value.substring(0, value.length() - 1);
        } else {
            url = builder.append("token=" + BaseActivity.token).toString();
        }

        return url;
    }

    /**
     * Handle common codes
     */
    public static boolean handleResponseCode(int code, String msg, Context context) {
        boolean success = false;
        Log.i("debug", "code = " + code);
        // 1 is the only success. 40040 opens the re-login dialog, 40041 is ignored, and any other
        // code toasts msg, where msg + "" shows a null msg as "null".
        switch (code) {
            case 1:
                success = true;
                break;
            case 40040:
                showOverdueDialog(context);
                break;

            case 40041:

                break;
            default:
                Toast.makeText(context, msg + "", Toast.LENGTH_LONG).show();
                break;
        }

        return success;
    }

    /**
     * 保存字符串列表
     */
    public static boolean saveStringList(SharedPreferences prefs, List<String> list) {
        SharedPreferences.Editor editor = prefs.edit();
        // The count is stored so loadStringList knows how many Status_ keys to read; entries from
        // a longer earlier list stay stored but are never read.
        editor.putInt("Status_size", list.size());

        for (int i = 0; i < list.size(); i++) {
            editor.remove("Status_" + i);
            editor.putString("Status_" + i, list.get(i));
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * 读取字符串列表
     */
    public static List<String> loadStringList(SharedPreferences prefs) {
        List<String> strings = new ArrayList<String>();

        // No saved count gives 0 and an empty list; a missing entry comes back as null.
        int size = prefs.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {
            strings.add(prefs.getString("Status_" + i, null));
        }
        return strings;
    }

    /**
     * URL-encode a value
     */
    public static String urlEncode(String value) {
        // UTF-8 is a charset every Java platform must support, so the catch is not reached and ""
        // is not the result for non-null input; spaces become "+".
        String encoded = "";
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return encoded;
    }

    /**
     * 弹出过期dialog
     * Show overdue dialog
     */
    public static void showOverdueDialog(final Context context) {
        try {
            // The old dialog's dismiss listener checks identity against this field, so it cannot
            // clear the newer dialog assigned below.
            if (overdueDialog != null && overdueDialog.isShowing()) {
                overdueDialog.dismiss();
            }
            // Not cancelable: only OK or Cancel closes it.
            overdueDialog = new MaterialDialog.Builder(context).title(R.string.login_overdue)
                                                               .content(R.string.login_overdue_pl_relogin)
                                                               .cancelable(false)
                                                               .positiveText(android.R.string.ok)
                                                               .negativeText(android.R.string.cancel)
                                                               .callback(new MaterialDialog.ButtonCallback() {
                                                                   @Override
                                                                   public void onPositive(MaterialDialog dialog) {
                                                                       super.onPositive(dialog);
                                                                       Intent intent = new Intent(context, LoginActivity.class);
                                                                       context.startActivity(intent);

                                                                       // Exact class match, so a subclass of
                                                                       // MyEventsActivity, or any other Activity, stays
                                                                       // open.
                                                                       if (context.getClass() == MyEventsActivity.class) {
                                                                           ((Activity)context).finish();
                                                                       }
                                                                   }

                                                                   @Override
                                                                   public void onNegative(MaterialDialog dialog) {
                                                                       super.onNegative(dialog);
                                                                       // Cancel wipes the whole login preferences file
                                                                       // synchronously.
                                                                       SharedPreferences.Editor editor = context.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE).edit();
                                                                       editor.clear();
                                                                       editor.commit();
                                                                       // logged out, as the Me tab's logout leaves it
                                                                       BaseActivity.token = null;
                                                                   }
                                                               })
                                                               .dismissListener(new DialogInterface.OnDismissListener() {
                                                                   @Override
                                                                   public void onDismiss(DialogInterface dialog) {
                                                                       if (overdueDialog == dialog) {
                                                                           overdueDialog = null;
                                                                       }
                                                                   }
                                                               }).build();
            overdueDialog.show();
        } catch (Exception e) {
            // Showing on a window that is gone throws, e.g. WindowManager.BadTokenException; it is
            // logged and the prompt is skipped.
            e.printStackTrace();
        }
    }
}
