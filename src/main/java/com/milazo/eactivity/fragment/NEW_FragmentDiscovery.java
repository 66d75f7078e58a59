/*
 * Shows a paged, filterable list of search results fetched over HTTP with Volley. Three checkbox
 * tabs each open a dropdown popup of choices: tag, date or city. initViews builds the popup and
 * the three choice lists from NEW_MainActivity.loadData, wires the listeners and loads page one.
 * Picking a choice stores its value, resets to page one and reloads; scrolling to the bottom while
 * idle fetches the next page and appends it. searchItems is shared with the list adapter and
 * filterItems with the popup adapter, so both are changed in place and then notified, and checking
 * a tab opens the popup while closing the popup unchecks the tab.
 */
package com.milazo.eactivity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.NEW_DiscoveryListAdapter;
import com.milazo.eactivity.adapter.FilteringAdapter;
import com.milazo.eactivity.model.Search;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.NEW_DetailsActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.milazo.eactivity.ui.NEW_SearchActivity;
import com.shizhefei.fragment.LazyFragment;
import com.umeng.fb.example.proguard.FixedHeightLinearLayoutManager;
import com.umeng.fb.example.proguard.SessionHelper;
import com.bravilix.library.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for refresh, clicks, list scrolling, tab checks, popup dismissal and
 * popup item taps, so all of those callbacks share the fields below.
 */
public class NEW_FragmentDiscovery extends LazyFragment  implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener ,PopupWindow.OnDismissListener,FilteringAdapter.FilteringClickListener {


    /**
     * Last parsed answer, kept so onScrollStateChanged can compare its pagination total with the
     * rows loaded; it stays null until the first answer arrives.
     */
    private Search searchResult;
    private static String searchUrl = BaseActivity.baseUrl + "/app/yl_api/search";
    private static String logTag = "NEW_FragmentDiscovery";
    private NEW_DiscoveryListAdapter discoveryAdapter;


    private ImageButton scannerButton;
    private ImageButton searchButton;
    private CheckBox filteringTab1;
    private CheckBox filteringTab2;
    private CheckBox filteringTab3;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View nullNoticeView;
    private ListView discoveryList;
    private View tabBottomLayout;
    private PopupWindow filterPopup;
    private FrameLayout filterPopupView;
    private RecyclerView filterRecyclerView;
    private FilteringAdapter filterAdapter;
    /**
     * The list the popup adapter shows. When a tab opens, its contents are replaced with a copy of
     * tagItems, dateItems or cityItems, and onItemClick reads the tapped entry's "name" and
     * "value" from it.
     */
    private List<HashMap<String, String>> filterItems = new ArrayList<>();
    private List<HashMap<String, String>> tagItems = new ArrayList<>();
    private List<HashMap<String, String>> dateItems = new ArrayList<>();
    private List<HashMap<String, String>> cityItems = new ArrayList<>();
    /**
     * Current filter values sent with each request; an empty string is the value of each list's
     * first, unfiltered entry.
     */
    private String dateValue = "";
    private String cityValue = "";
    private String tagValue = "";
    private List<Search.Data> searchItems = new ArrayList<>();
    /**
     * Set true when unchecking a tab closes the popup, so onDismiss leaves the tabs alone. It is
     * set false each time the popup opens, so any other dismissal (back key, frame tap, item tap)
     * unchecks the open tab.
     */
    private boolean dismissedByUncheck = false;
    /**
     * Which tab the popup is listing: 0 tag, 1 date, 2 city. onItemClick uses it to decide which
     * value a tap sets.
     */
    private int listedTab = 0;
    /**
     * Last chosen index in each choice list, restored as the adapter's selected index when that
     * tab reopens.
     */
    private int tagPosition = 0;
    private int datePosition =0;
    private int cityPosition =0;
    /**
     * Page to request, starting at 1.
     */
    private int currentPageNum=1;

    /**
     * Opens the details screen for a tapped row; position indexes searchItems directly, the same
     * list the list adapter draws from.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            Intent intent = new Intent(getActivity(), NEW_DetailsActivity.class);
            intent.putExtra("id", searchItems.get(position).getId());
            startActivity(intent);
        }


    };


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The layout must be set before initViews, since its findViewById calls look up views of
        // this layout.
        setContentView(R.layout.new_fragment_discovery);
        initViews();
    }

    public void initViews() {
        scannerButton = (ImageButton) findViewById(R.id.scannerBtn);
        searchButton = (ImageButton) findViewById(R.id.searchBtn);
        filteringTab1 = (CheckBox) findViewById(R.id.filteringTab1);
        filteringTab2 = (CheckBox) findViewById(R.id.filteringTab2);
        filteringTab3 = (CheckBox) findViewById(R.id.filteringTab3);

        tabBottomLayout = findViewById(R.id.tabBottomLin);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        discoveryList = (ListView) findViewById(R.id.discoveryList);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the popup, not a view group, hosts this view.
        filterPopupView = (FrameLayout) layoutInflater.inflate(
                R.layout.new_discovery_filtering_window, null);
        filterPopup = new PopupWindow(filterPopupView);
        filterPopup.setWindowLayoutMode(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        filterPopup.setOutsideTouchable(false);
        // The popup never takes focus, so while it shows the back key still reaches the fragment's
        // key listener set in onResumeLazy.
        filterPopup.setFocusable(false);
        filterPopup.setAnimationStyle(R.style.popPushAnim);
        filterPopup.setOnDismissListener(this);

        filterRecyclerView = (RecyclerView) filterPopupView.findViewById(R.id.filteringList);
        FixedHeightLinearLayoutManager linearLayoutManager = new FixedHeightLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Caps the choice list at a third of the screen height, for example 640 pixels on a 1920
        // pixel high screen.
        linearLayoutManager.setFixedHeight(BaseActivity.screenHeight / 3);
        filterRecyclerView.setLayoutManager(linearLayoutManager);
        // Alpha 128 out of 255 makes the full-screen frame's background about half transparent.
        filterPopupView.getBackground().setAlpha(128);

        discoveryAdapter = new NEW_DiscoveryListAdapter(getActivity(), searchItems);
        discoveryList.setAdapter(discoveryAdapter);
        filterAdapter = new FilteringAdapter(getActivity(),filterItems);
        filterRecyclerView.setAdapter(filterAdapter);

        dateValue = "";
        cityValue = "";
        tagValue = "";
        // Index 0 is an "all" entry with an empty value, and each later index i maps to filter tag
        // i-1. With 3 tags the list holds 4 entries, and position 2 holds tag 1's name and id.
        for (int i = 0; i < NEW_MainActivity.loadData.getFilter_tags().size()+1; i++) {
            HashMap<String, String> item = new HashMap<>();
            if(i==0) {
                item.put("name", getActivity().getResources().getString(R.string.discovery_tab_text1));
                item.put("value", "");
            }else{
                item.put("name", NEW_MainActivity.loadData.getFilter_tags().get(i-1).getTag());
                item.put("value", NEW_MainActivity.loadData.getFilter_tags().get(i-1).getId());
            }
            tagItems.add(item);
        }

        String[] dateString = getActivity().getResources().getStringArray(
                R.array.filteringDate);
        // The first date string sends an empty value; every other entry sends its own displayed
        // text as the value.
        for (int i = 0; i < dateString.length; i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("name", dateString[i]);
            if(i==0)
                item.put("value","");
            else
                item.put("value", dateString[i]);
            dateItems.add(item);
        }
        // Built like the tag list: entry 0 is the whole-country entry with an empty value, then
        // one entry per city whose name and value are both the city string.
        for (int i = 0; i < NEW_MainActivity.loadData.getCities().size()+1; i++) {
            HashMap<String, String> item = new HashMap<>();
            if(i==0){
                item.put("name",getActivity().getResources().getString(R.string.country));
                item.put("value","");
            }else{
                item.put("name", NEW_MainActivity.loadData.getCities().get(i-1));
                item.put("value", NEW_MainActivity.loadData.getCities().get(i-1));
            }
            cityItems.add(item);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        discoveryList.setOnScrollListener(this);
        searchButton.setOnClickListener(this);
        scannerButton.setOnClickListener(this);
        filteringTab1.setOnCheckedChangeListener(this);
        filteringTab2.setOnCheckedChangeListener(this);
        filteringTab3.setOnCheckedChangeListener(this);

        filterPopupView.setOnClickListener(this);

        filterAdapter.setClickListener(this);

        discoveryList.setOnItemClickListener(onItemClickListener);

        // Loads page one at once, with all three filters empty.
        loadSearchList(true);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // The view must be focusable and focused for its key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {


            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-up is handled, so back acts once per press. Returning true consumes it;
                // with no filter popup showing, back goes on to the activity.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                        return true;
                    }else
                        return false;
                }else
                    return false;
            }
        });
    }



    private void showNullNotice() {
        if (nullNoticeView != null) {
            nullNoticeView.setVisibility(View.VISIBLE);
        } else {
            // A ViewStub can be inflated only once, because inflating removes it from the layout.
            // The inflated view is cached so later calls just make it visible again.
            nullNoticeView = ((ViewStub) findViewById(R.id.nullLay)).inflate();
            ((TextView) nullNoticeView.findViewById(R.id.nullText))
                    .setText(R.string.null_notice);
        }
    }

    private void hideNullNotice() {
        if (nullNoticeView != null)
            nullNoticeView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // A tap on the popup's own frame closes it, and through onDismiss this also unchecks the
        // open tab.
        if (v.equals(filterPopupView)) {

            filterPopup.dismiss();
        } else {
            switch (v.getId()) {
                case R.id.scannerBtn:
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                    break;
                case R.id.searchBtn:
                    Intent searchIntent = new Intent(getActivity(), NEW_SearchActivity.class);
                    // Passes the hot keywords from the shared load data as a string list extra.
                    searchIntent.putStringArrayListExtra("hot_words",new ArrayList<>(NEW_MainActivity.loadData.getHot_keywords()));
                    startActivity(searchIntent);
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case passes its tab index (0 tag, 1 date, 2 city) and the two other tabs to
        // uncheck.
        switch (buttonView.getId()) {
            case R.id.filteringTab1:
                toggleFilterTab(isChecked, 0, filteringTab2, filteringTab3);
                break;
            case R.id.filteringTab2:
                toggleFilterTab(isChecked, 1, filteringTab1, filteringTab3);
                break;
            case R.id.filteringTab3:
                toggleFilterTab(isChecked, 2, filteringTab2, filteringTab1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Marks the tapped row as selected before the popup closes, so it shows highlighted when
        // the same list reopens.
        filterAdapter.selectedIndex = position;
        filterAdapter.notifyDataSetChanged();
        String name = filterItems.get(position).get("name");
        String value = filterItems.get(position).get("value");
        switch (listedTab) {
            case 0:
                tagPosition = position;

                filteringTab1.setText(name);
                tagValue = value;
                break;
            case 1:
                datePosition = position;
                filteringTab2.setText(name);
                dateValue = value;
                break;
            case 2:
                cityPosition = position;
                filteringTab3.setText(name);
                cityValue = value;
                break;
        }
        // Dismissing here runs onDismiss with dismissedByUncheck false, which unchecks the tab
        // that opened the popup.
        filterPopup.dismiss();
        // a new filter starts again from the first page
        currentPageNum = 1;
        loadSearchList(true);
    }

    /**
     * Builds a GET request from the three filter values and currentPageNum and queues it on the
     * shared Volley queue; isFirst true replaces the rows and false appends them. Callers set
     * currentPageNum first: 1 for a fresh load, or one more than the last page for paging.
     */
    public void loadSearchList(final boolean isFirst) {
        HashMap<String, Object> searchParam = new HashMap<>();
        searchParam.put("q", "");
        // Date and city values are URL-encoded through SessionHelper before going into the query
        // map, while the tag id goes in as it is.
        searchParam.put("d", SessionHelper.urlEncode(dateValue));
        searchParam.put("city", SessionHelper.urlEncode(cityValue));
        searchParam.put("nearby", "");
        searchParam.put("tag", tagValue);
        searchParam.put("page", currentPageNum);


        String url = SessionHelper.buildUrl(searchUrl, searchParam);

        StringRequest searchRequest = new StringRequest(
                StringRequest.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(logTag,"getSearchList : " + response);
                        // Parses the whole body with the shared Gson into a Search;
                        // handleResponseCode then decides from its code and details whether the
                        // answer counts as success.
                        searchResult = NEW_MainActivity.gson.fromJson(response, Search.class);
                        if (SessionHelper.handleResponseCode(searchResult.getCode(), searchResult.getDetails(), getActivity())) {
                            // The rows are cleared only after a good answer, so they stay on
                            // screen when a reload fails.
                            if (isFirst) {
                                searchItems.clear();
                            }
                            // An exist value of 1 means the page has rows. An empty first page
                            // shows the empty-state notice over a cleared list.
                            if (searchResult.getExist() == 1) {
                                searchItems.addAll(searchResult.getData());
                                hideNullNotice();
                            } else if (isFirst) {
                                showNullNotice();
                            } else {
                                // An empty later page keeps the rows shown and takes back its increment.
                                currentPageNum--;
                            }
                            // Notified after every successful answer, because the rows may have
                            // been cleared, appended or left as they were.
                            discoveryAdapter.notifyDataSetChanged();
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            // On a failed code, a first load just stops the spinner. A later page
                            // takes back its increment, so the next scroll asks for the same page
                            // again.
                            if (isFirst)
                                swipeRefreshLayout.setRefreshing(false);
                            else
                                currentPageNum--;
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same rollback as a failed code, plus a network error toast.
                if (isFirst)
                    swipeRefreshLayout.setRefreshing(false);
                else
                    currentPageNum--;
                Toast.makeText(getActivity(),
                        R.string.net_work_error, Toast.LENGTH_SHORT)
                        .show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the cookie stored in the login preferences with every request, or an empty
                // cookie when none is stored.
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<>();
                headers.put(BaseActivity.COOKIE_HEADER, prefs.getString("cookie", ""));
                return headers;
            }
        };
        NEW_MainActivity.requestQueue.add(searchRequest);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads from page one and replaces the whole list.
        currentPageNum = 1;
        loadSearchList(true);
    }

    @Override
    public void onDismiss() {
        // Only the first checked tab in the order 1, 2, 3 is unchecked. Unchecking it re-enters
        // toggleFilterTab with isChecked false, which then does nothing because the popup is no
        // longer showing.
        if (!dismissedByUncheck) {
            if (filteringTab1.isChecked())
                filteringTab1.setChecked(false);
            else if (filteringTab2.isChecked())
                filteringTab2.setChecked(false);
            else
                filteringTab3.setChecked(false);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A page is requested only when scrolling comes to rest with the last row visible.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到最底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // 加载更多 (nothing to page before an answer with a pagination has come)
                    if (searchResult != null && searchResult.getPagination() != null
                            && searchResult.getPagination().getTotal() != searchItems.size()) {
                        // Raised before the request; the response handlers lower it again if this
                        // page fails or comes back empty.
                        currentPageNum++;
                        loadSearchList(false);
                    } else
                        Toast.makeText(getActivity(),
                                R.string.no_more, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Keeps at most one tab checked and the popup in step with the tabs. Checking a tab first
     * unchecks the other two. If one of them had the popup open, that nested call closes it with
     * dismissedByUncheck set, so this tab then finds the popup closed and reopens it with its own
     * choices. Unchecking the open tab closes the popup without onDismiss unchecking anything
     * again.
     */
    public void toggleFilterTab(boolean isChecked, int tab, CheckBox otherTab1,
                                 CheckBox otherTab2) {
        if (isChecked) {
            otherTab1.setChecked(false);
            otherTab2.setChecked(false);
        }
        if (isChecked && !filterPopup.isShowing()) {
            // Recorded before the popup opens, so onItemClick knows which filter a tap sets.
            listedTab = tab;
            switch (tab) {
                case 0:
                    // Copies this tab's choices into filterItems and restores its last chosen
                    // index before notifying the adapter.
                    if (filterItems != tagItems) {
                        filterAdapter.selectedIndex = tagPosition;
                        filterItems.clear();
                        filterItems.addAll(tagItems);
                        filterAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    if (filterItems != dateItems) {
                        filterAdapter.selectedIndex = datePosition;
                        filterItems.clear();
                        filterItems.addAll(dateItems);
                        filterAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    if (filterItems != cityItems) {
                        filterAdapter.selectedIndex = cityPosition;
                        filterItems.clear();
                        filterItems.addAll(cityItems);
                        filterAdapter.notifyDataSetChanged();
                    }
                    break;
            }

            // Reset on every open, so any dismissal other than an uncheck unchecks this tab.
            dismissedByUncheck = false;
            // Anchors the popup just below the tab bar layout.
            filterPopup.showAsDropDown(tabBottomLayout);

        } else if (!isChecked && filterPopup.isShowing()) {
            dismissedByUncheck = true;
            filterPopup.dismiss();
        }
    }


}
