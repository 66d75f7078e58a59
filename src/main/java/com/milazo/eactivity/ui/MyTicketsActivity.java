/*
 * Loads page 1 of the user's tickets with a GET that carries the stored cookie, shows them in a
 * list, and shows an empty-state text when none come back. The static qrCodeDrawable and handler
 * carry a tapped QR code from the list adapter back to the screen. Each onCreate resets the
 * handler, so it points at the most recently created screen. Only page 1 is ever requested.
 */
package com.milazo.eactivity.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.MyTicketsAdapter;
import com.milazo.eactivity.model.Tickets;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's tickets. A tap on a QR code (MyTicketsAdapter) stores its drawable in
 * qrCodeDrawable and sends message 0, which shows that code enlarged in a dialog.
 */
public class MyTicketsActivity extends BaseActivity {
    private String TAG = "MyTicketsActivity";

    /**
     * Static, so it is built from baseUrl once, when the class loads.
     */
    private static String userTicketsUrl = baseUrl + "/app/yl_api/user_tickets";

    /**
     * Shared with MyTicketsAdapter: it is set before message 0 is sent and read by showQrCode.
     */
    public static Drawable qrCodeDrawable;
    public static Handler handler;

    private RequestQueue requestQueue;
    private Gson gson;
    private ArrayList<Tickets.Data> tickets = new ArrayList<Tickets.Data>();
    private MyTicketsAdapter ticketsAdapter;
    private TextView nullText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);

        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // Created on the main thread, so message 0 runs showQrCode on the UI thread; any other
        // message code is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    showQrCode();
                }
            }
        };

        nullText = (TextView) findViewById(R.id.nullText);
        ticketsAdapter = new MyTicketsAdapter(tickets, this, requestQueue);
        ((ListView) findViewById(R.id.ticketsList)).setAdapter(ticketsAdapter);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadTickets();
    }

    /**
     * The QR code enlarged to 4/5 of the screen width.
     */
    private void showQrCode() {
        // The square side is 4/5 of the screen width with integer division, so a 1080 px wide
        // screen gives 864 × 864.
        ImageView qrCodeImage = new ImageView(this);
        qrCodeImage.setImageDrawable(qrCodeDrawable);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(qrCodeImage,
                new ViewGroup.LayoutParams(screenWidth * 4 / 5, screenWidth * 4 / 5));
        dialog.show();
    }

    public void loadTickets() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", 1);

        // SessionHelper.buildUrl builds the query from params.
        String url = SessionHelper.buildUrl(userTicketsUrl, params);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getTickets : " + response);
                        Tickets result = gson.fromJson(response, Tickets.class);
                        // Only a code that passes handleResponseCode replaces the list; otherwise
                        // the list and the empty text stay as they were.
                        if (SessionHelper.handleResponseCode(result.getCode(),
                                result.getDetails(), MyTicketsActivity.this)) {
                            tickets.clear();
                            tickets.addAll(result.getData());
                            ticketsAdapter.notifyDataSetChanged();
                            // The empty text is shown only when the replaced list is empty.
                            nullText.setVisibility(tickets.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast, and the list is left unchanged.
                Toast.makeText(MyTicketsActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The cookie is read from preferences each time the request is sent; if none is
                // stored, the Cookie header is sent with an empty value.
                SharedPreferences loginPrefs = getSharedPreferences(
                        BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(COOKIE_HEADER, loginPrefs.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }
}
