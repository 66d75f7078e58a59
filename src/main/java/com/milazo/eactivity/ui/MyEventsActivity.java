/*
 * Shows the signed-in user's events in one of three lists, chosen by the tab codes "1", "2" and
 * "3". The events are fetched page by page over HTTP and grouped under sticky day headers.
 * switchTab styles the tab strip, resets to page 1, cancels pending requests and calls loadEvents;
 * the scroll listener calls loadEvents again for the next page once the last item is visible.
 * loadEvents parses the JSON, checks its code, and splits the page's events into per-day groups in
 * groupedEvents, with one matching day string in headers, which the two adapters read. The page
 * counter, loading flag and reload flag are shared by these callbacks and onResume.
 */
package com.milazo.eactivity.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.HeaderAdapter;
import com.milazo.eactivity.adapter.UserEventsAdapter;
import com.milazo.eactivity.model.UserEvents;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 我的活动页
 *
 */
public class MyEventsActivity extends BaseActivity {

    //当前是否为"我发布的"标签
    public static boolean isPublishedTab = false;
    /**
     * Used both as the log tag and as the request tag, so cancelAll in switchTab drops exactly the
     * requests that loadEvents added.
     */
    private String logTag = "MyEventsActivity";

    /** 定义控件实例 */
    private ImageButton backButton;
    private TextView titleText;
    private RelativeLayout publishedTabLayout, joinedTabLayout, favoritesTabLayout;
    private TextView publishedText, joinedText, favoritesText;
    private TextView publishedLine, joinedLine, favoritesLine;
    private RecyclerView eventsList;
    private TextView emptyNotice;
    private LinearLayoutManager layoutManager;

    /** 定义适配器 */
    private UserEventsAdapter adapter;
    private StickyHeadersItemDecoration headersDecoration;

    /** 定义网络请求实例*/
    private RequestQueue requestQueue;
    private Gson gson;

    /**
     * Last parsed response; it is overwritten by every response, whether accepted or not.
     */
    private UserEvents userEvents;

    /**
     * loadEvents completes each URL with the page number and the stored token; tabs "1", "2" and
     * "3" pick these three URLs in order.
     */
    private String publishedEventsUrl = BaseActivity.baseUrl + "/app/yl_api/user_events";
    private String joinedEventsUrl = BaseActivity.baseUrl + "/app/yl_api/user_joined_events";
    private String favoriteEventsUrl = BaseActivity.baseUrl + "/app/yl_api/user_favorites";

    /** 定义判断条件 */
    //原活动标识，1:发布的；2：参与的；3:收藏的
    private String tab = "";
    /**
     * 1-based page number sent with each request; the scroll listener raises it before a load, and
     * it is lowered again when that load fails or is rejected.
     */
    private int page = 1;
    /**
     * Starts at 10 and is overwritten from each accepted response's pagination, so the scroll
     * check compares against the server's page size.
     */
    private int pageSize = 10;

    /** 定义数据集合 */
    private ArrayList<String> headers = new ArrayList<>();
    /**
     * Holds only the events of the last accepted page, not every event loaded so far.
     */
    private ArrayList<UserEvents.Data> events = new ArrayList<>();
    /**
     * One inner list per day, in the order the days first appear; kept index-aligned with headers,
     * one header string per group.
     */
    private ArrayList<ArrayList<UserEvents.Data>> groupedEvents = new ArrayList<>();

    /** 请求结果未通过校验时置位，返回页面时重新加载 */
    private boolean needsReload = false;
    /** A list request is pending: no further page is asked for until it is answered. */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_events);

        // tab must be set before initViews, which reads it to pick the first tab; a value other
        // than "1", "2" or "3" leaves every tab unstyled and loads nothing.
        tab = getIntent().getExtras().getString("tag");

        gson = new Gson();
        //初始化视图控件
        initViews();

    }

    /** 初始化视图控件 */
    public void initViews() {

        //初始化网络请求
        requestQueue = Volley.newRequestQueue(this);

        backButton = (ImageButton) findViewById(R.id.myEventsBackBtn);
        titleText = (TextView) findViewById(R.id.myEventsTitle);
        publishedTabLayout = (RelativeLayout) findViewById(R.id.wfbdTitleLay);
        joinedTabLayout = (RelativeLayout) findViewById(R.id.wcydTitleLay);
        favoritesTabLayout = (RelativeLayout) findViewById(R.id.wscdTitleLay);
        publishedLine = (TextView) findViewById(R.id.wfbdLineText);
        joinedLine = (TextView) findViewById(R.id.wcydLineText);
        favoritesLine = (TextView) findViewById(R.id.wscdLineText);
        publishedText = (TextView) findViewById(R.id.wfbdText);
        joinedText = (TextView) findViewById(R.id.wcydText);
        favoritesText = (TextView) findViewById(R.id.wscdText);
        eventsList = (RecyclerView) findViewById(R.id.myEventsList);
        emptyNotice = (TextView) findViewById(R.id.dataNullNotice);

        // The same preferences file that loadEvents and getHeaders read.
        SharedPreferences settings = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
        // The title shows the stored nickname, or stays empty when none is stored.
        titleText.setText(settings.getString("nickname", ""));

        //初始化RecyclerView
        layoutManager = new LinearLayoutManager(this);
        eventsList.setLayoutManager(layoutManager);

        //初始化适配器
        adapter = new UserEventsAdapter(groupedEvents, this, requestQueue, screenWidth);
        // The adapter is handed the groupedEvents list itself, so loadEvents changes that list in
        // place and then calls notify methods instead of passing a new list.
        eventsList.setAdapter(adapter);

        //设置按日期分组的悬停标题
        headersDecoration = new StickyHeadersBuilder().setAdapter(adapter).setRecyclerView(eventsList).setStickyHeadersAdapter(new HeaderAdapter(headers)).build();
        // The header adapter shares the headers list in the same way, so headers must keep exactly
        // one entry per group in groupedEvents.
        eventsList.addItemDecoration(headersDecoration);
        //监听器
        eventsList.addOnScrollListener(scrollListener);

        //初始化界面的显示效果
        if (tab.equals("1")) {
            // Styling the initial tab through switchTab also triggers the first load of page 1.
            switchTab(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, R.color.text_black, R.color.text_gray, R.color.text_gray);
        } else if (tab.equals("2")) {
            switchTab(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, R.color.text_gray, R.color.text_black, R.color.text_gray);
        } else if (tab.equals("3")) {
            switchTab(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, R.color.text_gray, R.color.text_gray, R.color.text_black);
        }

        backButton.setOnClickListener(clickListener);
        publishedTabLayout.setOnClickListener(clickListener);
        joinedTabLayout.setOnClickListener(clickListener);
        favoritesTabLayout.setOnClickListener(clickListener);

    }

    /** 监听点击事件 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(backButton)) {
                finish();
            } else if (v.equals(publishedTabLayout)) {
                tab = "1";
                switchTab(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, R.color.text_black, R.color.text_gray, R.color.text_gray);
                // Every tab press, including a press on the tab already selected, reloads page 1
                // through switchTab, and the list is scrolled back to the top.
                eventsList.scrollToPosition(0);
            } else if (v.equals(joinedTabLayout)) {
                tab = "2";
                switchTab(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, R.color.text_gray, R.color.text_black, R.color.text_gray);
                eventsList.scrollToPosition(0);
            } else if (v.equals(favoritesTabLayout)) {
                tab = "3";
                switchTab(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, R.color.text_gray, R.color.text_gray, R.color.text_black);
                eventsList.scrollToPosition(0);
            }
        }
    };

    /** 提供recycler view滑动监听器 */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Another page is requested only when the latest response filled a whole page and no
            // request is pending. events holds just that page, so a shorter page stops further loading.
            if ((layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1)
                    && (events.size() == pageSize) && !isLoading) {
                //获取更多数据
                page = page + 1;
                // Example: with pageSize 10, a first page of 10 events and the last item visible,
                // page becomes 2 and is appended; a second page of 4 events leaves events.size()
                // at 4, so page 3 is never asked for.
                loadEvents(false);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // needsReload is set only when a response fails the code check; page 1 is loaded again
        // only if nothing is shown, so data already on screen is kept.
        if (needsReload) {
            //没有数据时重新加载第一页
            if (groupedEvents.size() == 0) {
                page = 1;
                loadEvents(true);
            }
            //恢复状态
            needsReload = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers once the activity is destroyed.
        requestQueue.stop();
    }

    /** Tab导航切换 */
    public void switchTab(int publishedVisibility, int joinedVisibility, int favoritesVisibility, int publishedColor, int joinedColor, int favoritesColor) {
        publishedLine.setVisibility(publishedVisibility);
        joinedLine.setVisibility(joinedVisibility);
        favoritesLine.setVisibility(favoritesVisibility);
        // getColor is given color resource ids here, so the last three arguments of switchTab are
        // R.color ids, not color values.
        publishedText.setTextColor(getResources().getColor(publishedColor));
        joinedText.setTextColor(getResources().getColor(joinedColor));
        favoritesText.setTextColor(getResources().getColor(favoritesColor));

        //重置页数
        page = 1;
        // A pending answer of the previous tab is dropped, so it never lands in this tab's list.
        requestQueue.cancelAll(logTag);
        //加载我的活动
        loadEvents(true);
    }

    /** 加载我的活动 */
    public void loadEvents(final boolean firstLoad) {
        // isLoading stays true until one of the two listeners runs, which keeps the scroll
        // listener from asking for the same page twice.
        showLoading();
        isLoading = true;
        // isPublishedTab is static, so it reflects the tab of the most recent load across all
        // instances.
        if (tab.equals("1")) {
            isPublishedTab = true;
        } else if (tab.equals("2")) {
            isPublishedTab = false;
        } else if (tab.equals("3")) {
            isPublishedTab = false;
        }

        final SharedPreferences settings = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);

        HashMap<String, Object> params = new HashMap<>();
        // Only the page and the token are sent; the page size comes back from the server.
        params.put("page", page);
        params.put("token", settings.getString("token", ""));

        String url;
        if (tab.equals("1")) {
            url = SessionHelper.buildUrl(publishedEventsUrl, params);
        } else if (tab.equals("2")) {
            url = SessionHelper.buildUrl(joinedEventsUrl, params);
        } else if (tab.equals("3")) {
            url = SessionHelper.buildUrl(favoriteEventsUrl, params);
        } else {
            url = "";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(logTag, "details response" + response);
                        // The whole body is parsed before any check, and the result is kept in the
                        // userEvents field.
                        userEvents = gson.fromJson(response, UserEvents.class);
                        isLoading = false;

                        //首先清空所有数据和标题
                        if (firstLoad) {
                            groupedEvents.clear();
                            headers.clear();
                        }

                        // Taken after the optional clear, so it is 0 on a first load and the
                        // earlier group count on a later page; for example, 3 groups plus 2 new
                        // ones notify an insertion at position 3 with count 2.
                        int groupCountBefore = groupedEvents.size();
                        // On a first load the lists are already cleared before this check, so a
                        // rejected first page leaves them empty and shows the empty notice.
                        boolean accepted = SessionHelper.handleResponseCode(userEvents.getCode(), userEvents.getDetails(), MyEventsActivity.this);

                        if (accepted) {
                            pageSize = userEvents.getPagination().getPageSize();

                            //首先清空我的活动数据
                            events.clear();
                            //再重新在开头填充进数据
                            events.addAll(userEvents.getData());

                            ArrayList<UserEvents.Data> group = new ArrayList<>();
                            String day = "";
                            // start_time is in seconds, so appending "000" turns it into
                            // milliseconds for DateFormat; for example "1400000000" becomes
                            // 1400000000000. previousDay starts empty, so the first event always opens
                            // a new group and a new header.
                            String previousDay = "";
                            //根据按天(年月日)分类的活动体，将活动数据装入相应活动体中
                            for (int j = 0; j < events.size(); j++) {
                                //控制分类标题是否出现
                                day = (DateFormat.format("yyyy-MM-dd", Long.parseLong(events.get(j).getStart_time() + "000"))).toString();

                                //终止指定计数活动体内的数据填充,再新建该活动体
                                if (j > 0) {
                                    // Example: days A, A, B give [e0] with header A, then [e0,
                                    // e1]; at e2 the A group is closed and [e2] is opened with
                                    // header B, and the last event closes [e2]. The result is two
                                    // groups and two headers.
                                    if (!day.equals(previousDay)) {
                                        //完成上一条数据填充后，新增至活动list中
                                        groupedEvents.add(group);
                                    }
                                }
                                //开始新的活动体
                                if (!day.equals(previousDay)) {
                                    group = new ArrayList<>();
                                    group.add(events.get(j));
                                } else if (day.equals(previousDay)) {
                                    group.add(events.get(j));
                                }

                                //加入标题到标题体中
                                if (!day.equals(previousDay)) {
                                    // A header is added exactly where a group is opened, which
                                    // keeps headers and groupedEvents the same length.
                                    headers.add(day);
                                }

                                // Closing the group at the last index adds the final group; with
                                // an empty page the loop never runs and nothing is added.
                                if (j == (events.size() - 1)) {
                                    //完成该数据填充后，新增至活动list中
                                    groupedEvents.add(group);
                                }

                                // previousDay holds the previous event's day, so the next iteration can
                                // detect a day change.
                                previousDay = day;
                            }
                        } else {
                            needsReload = true;
                            // A rejected next page is asked for again on the next scroll.
                            if (!firstLoad) {
                                // The scroll listener raised page before this load, so lowering it
                                // lets the next scroll ask for the same page again.
                                page--;
                            }
                        }

                        // Decided from the groups, so a rejected later page keeps the notice
                        // hidden while the earlier groups remain.
                        if (groupedEvents.size() > 0) {
                            emptyNotice.setVisibility(View.GONE);
                        } else {
                            emptyNotice.setVisibility(View.VISIBLE);
                        }

                        //非第一次加载时，只加载更多
                        if (!firstLoad) {
                            //当加载更多的时候不需要刷新
                            adapter.notifyItemRangeInserted(groupCountBefore, groupedEvents.size() - groupCountBefore);
                        } else {
                            // A first load replaced the whole list, so the entire adapter is
                            // refreshed.
                            adapter.notifyDataSetChanged();
                        }

                        hideLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the loading indicator is hidden and a failed next page
                        // is asked for again on the next scroll. The lists and the notice stay as
                        // they were.
                        hideLoading();
                        isLoading = false;
                        if (!firstLoad) {
                            page--;
                        }
                    }
                })  {
            @Override
            public Map<String, String> getHeaders () throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, so the cookie stored at that
                // moment is sent, or an empty value when none is stored.
                SharedPreferences settings = getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, MODE_PRIVATE);
                Map<String, String> headers = new HashMap<>();
                headers.put(BaseActivity.COOKIE_HEADER, settings.getString("cookie", ""));
                return headers;
            }
        };

        stringRequest.setTag(logTag);
        // The request runs asynchronously; Volley delivers both listeners later on the main
        // thread, after loadEvents has returned.
        requestQueue.add(stringRequest);
    }

}
