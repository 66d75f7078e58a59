/*
 * Runs the startup screen. On creation it asks the server whether this app version must be
 * updated, sending the app's version code and the platform. A required update stops startup with a
 * dialog that cannot be cancelled. Otherwise it fetches the load data and passes it on: to the
 * welcome screen on a first start, or to the main screen after that. Both requests go through one
 * Volley queue that lives as long as this screen, and each one sends the saved login cookie. Any
 * failure of the version check, whether a network error or a malformed answer, falls through to
 * the load request.
 */
package com.milazo.eactivity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Load;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NEW_LoadingActivity extends BaseActivity {
    /**
     * Both URLs are built from BaseActivity's baseUrl once, when this class is initialized.
     */
    private static String versionCheckUrl = baseUrl+"/app/yl_api/version_check";
    private static String loadUrl = baseUrl+"/app/yl_api/load";

    private static String TAG = "NEW_LoadingActivity";
    /**
     * Set from the load response and forwarded as the Parcelable extra "loadData". It stays null
     * until a body parses.
     */
    private Load loadData;
    private RequestQueue requestQueue;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This queue belongs to this screen alone and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();

        // The whole startup chain continues from the request callbacks. Nothing after this line
        // waits for them.
        startLoading();
    }

    public void startLoading()
    {
        checkVersion();
    }

    public void checkVersion()
    {
        // For version code 23 the params are version=23 and platform=android, which
        // SessionHelper.buildUrl combines with versionCheckUrl.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", getAppVersion(this));
        params.put("platform", "android");

        String url = SessionHelper.buildUrl(versionCheckUrl, params);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "checkVersion : " + response);
                        boolean force = false;
                        try
                        {
                            JSONObject json = new JSONObject(response);
                            // Only code 1 together with force_update 1 blocks startup. A missing
                            // key makes getInt throw, so force stays false and loading goes on,
                            // the same as with code 0 or force_update 0.
                            if (json.getInt("code") == 1 && json.getInt("force_update") == 1)
                            {
                                force = true;

                                // The dialog has no callback and cannot be cancelled, so
                                // requestLoadInfo is never reached on this path and the screen
                                // stays here.
                                new MaterialDialog.Builder(NEW_LoadingActivity.this)
                                        .content(R.string.force_update_content)
                                        .positiveText(android.R.string.ok)
                                        .cancelable(false)
                                        .show();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        if (!force)
                        {
                            requestLoadInfo();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure of the version check must not block startup, so loading
                // proceeds as if no update were required.
                requestLoadInfo();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The cookie saved at login is sent under COOKIE_HEADER. An empty string is sent
                // when none is stored.
                SharedPreferences loginPrefs = getSharedPreferences(
                        BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(COOKIE_HEADER, loginPrefs.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the load data and routes on it. The screen only leaves when handleResponseCode
     * accepts the code. On a network error or an answer that is no JSON envelope only a toast is
     * shown and nothing is retried.
     */
    public void requestLoadInfo()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, loadUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getLoadInfo : " + response);
                        try
                        {
                            // A JsonSyntaxException leaves loadData unchanged rather than clearing
                            // it.
                            loadData = gson.fromJson(response, Load.class);
                        } catch (JsonSyntaxException e)
                        {
                            e.printStackTrace();
                        }
                        // A body that is no JSON envelope (an error page, an empty body) counts as
                        // a network error.
                        if (loadData == null)
                        {
                            Toast.makeText(NEW_LoadingActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // When handleResponseCode rejects the code, this screen stays open and
                        // nothing else happens here.
                        if (SessionHelper.handleResponseCode(loadData.getCode(),
                                loadData.getDetails(), NEW_LoadingActivity.this))
                        {
                            SharedPreferences appPrefs = getSharedPreferences(
                                    BaseActivity.APP_PREFS_NAME, Context.MODE_PRIVATE);

                            // A missing key counts as a first start, so a fresh install goes to
                            // WelcomeActivity. This class never writes the key.
                            if (appPrefs.getBoolean(BaseActivity.FIRST_LOGIN_KEY, true))
                            {
                                Intent intent = new Intent(NEW_LoadingActivity.this,WelcomeActivity.class);
                                intent.putExtra("loadData", loadData);
                                startActivity(intent);
                                // finish removes the loading screen, so Back from the next screen
                                // does not land here.
                                finish();
                            }
                            else
                            {
                                Intent intent = new Intent(NEW_LoadingActivity.this,NEW_MainActivity.class);
                                intent.putExtra("loadData", loadData);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(NEW_LoadingActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same cookie header as the version check.
                SharedPreferences loginPrefs = getSharedPreferences(
                        BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(COOKIE_HEADER, loginPrefs.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatch threads together with the screen that created them.
        requestQueue.stop();
    }

    /**
     * 获取当前App的version信息
     */
    public static String getAppVersion(Context context)
    {
        // Holds the integer versionCode as text (23 becomes "23"), not the versionName.
        String versionCode = "";
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(info.versionCode);
            if ((versionCode != null) && (versionCode.length() > 0))
            {
                return versionCode;
            }
            else
            {
                return "";
            }
        } catch (Exception e)
        {
            // A failed lookup is only logged. The method then returns "", which is sent as an
            // empty version parameter.
            Log.e("VersionInfo Exception", e.toString());
        }
        return versionCode;
    }
}
