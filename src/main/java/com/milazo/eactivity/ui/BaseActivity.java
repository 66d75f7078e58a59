/*
 * Base of the app's screens: it holds process-wide static settings and the state that every screen
 * shares. Each screen's onCreate records the display size in pixels and, only on first use, loads
 * the login token from the "login" preferences. Subclasses call showLoading and hideLoading around
 * their requests; the dialog is built lazily and reused. onDestroy dismisses the dialog so a
 * finishing screen leaves none attached.
 */
package com.milazo.eactivity.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Login;

/**
 * 所有页面的基类: 服务器地址, 偏好设置名, 分享参数, 屏幕尺寸, 加载框
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Server root without a trailing "/"; set by the system property "eactivity.baseUrl".
     */
    public static final String baseUrl = System.getProperty("eactivity.baseUrl", "http://localhost:8080");

    public static final String COOKIE_HEADER = "Cookie";
    public static final String SET_COOKIE_HEADER = "Set-Cookie";

    public static final String LOGIN_PREFS_NAME = "login";  //登录信息
    public static final String SIGN_FORM_PREFS_NAME = "sign_form";  //报名表单默认值
    public static final String APP_PREFS_NAME = "app";
    public static final String FIRST_LOGIN_KEY = "first_login";

    /**
     * Ends with a separator, since file names are appended to it.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + "/eactivity/download/";

    // 分享 (QQ/QZone, 微信)
    public static final String shareAppId = "qq_app_id";
    public static final String shareAppKey = "qq_app_key";
    public static final String shareWxAppId = "wx_app_id";
    public static final String shareWxAppSecret = "wx_app_secret";

    /**
     * Read from preferences only while null, so a token stored later is not picked up here unless
     * this field is also set.
     */
    public static String token;
    public static Login currentLogin;
    public static boolean appFlag;

    /**
     * Overwritten by every screen's onCreate; MyTicketsActivity sizes its QR dialog from
     * screenWidth.
     */
    public static int screenWidth;
    public static int screenHeight;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (token == null) {
            token = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE).getString("token", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses before super.onDestroy so the dialog does not outlive its window.
        hideLoading();
        super.onDestroy();
    }

    public void showLoading() {
        // Built once per screen and reused; because it is not cancelable, a back press cannot
        // close it while a request runs.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
