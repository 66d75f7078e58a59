/*
 * Shows the attendees of one event, named by the "id" extra, in a grid, loading them page by page
 * from membersUrl and parsing each reply with Gson. Pull-to-refresh resets page to 1 and replaces
 * the list. Scrolling to the bottom while idle increments page and appends, as long as the
 * server's pagination total differs from the number loaded. page, attendees and members are shared
 * by the scroll listener, onRefresh and both response callbacks, and a failed next-page load steps
 * page back so the same page is requested again.
 */
package com.milazo.eactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.EventMembersAdapter;
import com.milazo.eactivity.model.EventAttendees;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EventMembersActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = EventMembersActivity.class.getSimpleName();
    /**
     * GET endpoint taking the event_id and page query parameters.
     */
    private static final String membersUrl = baseUrl + "/app/yl_api/event_attendees";

    private ImageButton backButton;
    private GridView membersGrid;
    private TextView emptyNotice;
    private SwipeRefreshLayout refreshLayout;

    private Gson gson;
    private RequestQueue requestQueue;

    private EventMembersAdapter adapter;
    /**
     * 1-based page of the next request; it is incremented before a next-page load and decremented
     * again when that load fails.
     */
    private int page = 1;
    private String eventId;

    /**
     * Most recently parsed reply; its pagination total decides whether more pages exist.
     */
    private EventAttendees attendees;
    /**
     * Backing list shared with the adapter; the response callback changes it and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<EventAttendees.Data> members = new ArrayList<EventAttendees.Data>();

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(backButton)) {
                EventMembersActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_members);
        eventId = getIntent().getExtras().getString("id", "");
        initViews();
    }

    public void initViews() {
        requestQueue = Volley.newRequestQueue(EventMembersActivity.this);
        gson = new Gson();

        backButton = (ImageButton) findViewById(R.id.eventMembersBackBtn);
        membersGrid = (GridView) findViewById(R.id.eventMembersList);
        emptyNotice = (TextView) findViewById(R.id.dataNullNotice);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.membersRefreshLayout);

        // The adapter is handed this screen's request queue as well.
        adapter = new EventMembersAdapter(members, EventMembersActivity.this, requestQueue);
        membersGrid.setAdapter(adapter);

        backButton.setOnClickListener(backClickListener);
        membersGrid.setOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(EventMembersActivity.this);

        // The first load counts as a refresh, which clears members when the reply arrives.
        page = 1;
        loadMembers(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState){
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // The bottom is reached when the last visible position is the last item, e.g.
                    // position 19 of 20 items.
                    if (view.getLastVisiblePosition() == view.getCount()-1){
                        // More pages remain while the loaded count differs from the server's
                        // total; before a first answer with a pagination there is nothing to page.
                        if (attendees != null && attendees.getPagination() != null
                                && attendees.getPagination().getTotal() != members.size()) {
                            // With 20 members loaded and a total of 35, page goes from 1 to 2.
                            page++;
                            loadMembers(false);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * refresh true replaces the list and stops the swipe spinner at the end; false appends the
     * next page.
     */
    public void loadMembers(final boolean refresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("event_id", eventId);
        params.put("page", page);
        String url = SessionHelper.buildUrl(membersUrl, params);

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getMembers : " + response);

                        attendees = gson.fromJson(response, EventAttendees.class);
                        if (refresh) {
                            // Cleared only once the reply has arrived, so the old entries stay
                            // visible while a refresh is loading.
                            members.clear();
                        }
                        // Members are appended only when handleResponseCode returns true. Otherwise a refresh
                        // stops its spinner, or a next-page load steps page back.
                        if (SessionHelper.handleResponseCode(attendees.getCode(), attendees.getDetails(), EventMembersActivity.this)) {
                            members.addAll(attendees.getData());
                        } else {
                            if (refresh) {
                                refreshLayout.setRefreshing(false);
                            } else {
                                page--;
                            }
                        }
                        // Runs on both outcomes, so the grid also reflects a cleared list.
                        adapter.notifyDataSetChanged();

                        if (members.size() > 0) {
                            emptyNotice.setVisibility(View.GONE);
                        } else {
                            emptyNotice.setVisibility(View.VISIBLE);
                        }
                        if (refresh) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error keeps the current members, and the notice reflects
                        // whatever is already loaded.
                        if (members.size() > 0) {
                            emptyNotice.setVisibility(View.GONE);
                        } else {
                            emptyNotice.setVisibility(View.VISIBLE);
                        }
                        if (refresh) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            // Undoes the increment from the scroll listener, so the next scroll to
                            // the bottom retries the same page.
                            page--;
                        }
                        Toast.makeText(EventMembersActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<String, String>();
                // Cookie header from the login preferences, empty if none was saved.
                headers.put(COOKIE_HEADER, sharedPreferences.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 pairs with the clear in loadMembers, so the pagination check
        // compares the total against a fresh count.
        page = 1;
        loadMembers(true);
    }
}
