/*
 * Shows search results for either a keyword or a tag, and loads further pages as the user scrolls.
 * keywords and tagId come from the extras, each defaulting to "". Every request sends both,
 * together with empty d, city and nearby values and the current page number. Answers are appended
 * to searchItems, except that a first load clears the list first and an answer with exist other
 * than 1 empties it. currentPageNum is raised before each later page and lowered when that request
 * fails, so the same page is asked for again. Requests go through NEW_MainActivity's static queue
 * and are parsed with its static Gson.
 */
package com.milazo.eactivity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.NEW_DiscoveryListAdapter;
import com.milazo.eactivity.model.Search;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search results for the "keywords" extra (from NEW_SearchActivity) or for the "tag" and "tag_id"
 * extras (from the home tag strip), paged like the Discovery tab.
 */
public class NEW_SearchResultActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private static String searchUrl = baseUrl + "/app/yl_api/search";

    /**
     * Replaced by every answer, including ones whose code fails; its pagination total decides
     * whether scrolling asks for more.
     */
    private Search searchResult;
    private List<Search.Data> searchItems = new ArrayList<>();
    private NEW_DiscoveryListAdapter resultAdapter;
    private TextView nullText;

    private String keywords;
    private String tagId;
    /**
     * Starts at 1 for the first request.
     */
    private int currentPageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_search_result);

        Bundle bundle = getIntent().getExtras();
        keywords = bundle.getString("keywords", "");
        tagId = bundle.getString("tag_id", "");
        // Only one of "keywords" and "tag" is passed; the title shows that one.
        ((TextView) findViewById(R.id.titleText)).setText(bundle.getString("keywords", bundle.getString("tag", "")));

        nullText = (TextView) findViewById(R.id.nullText);
        ListView resultList = (ListView) findViewById(R.id.resultList);
        resultAdapter = new NEW_DiscoveryListAdapter(this, searchItems);
        resultList.setAdapter(resultAdapter);
        resultList.setOnScrollListener(this);
        resultList.setOnItemClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);

        loadSearchList(true);
    }

    /**
     * The same query as NEW_FragmentDiscovery.loadSearchList, with q or tag set from the extras.
     */
    public void loadSearchList(final boolean isFirst) {
        HashMap<String, Object> searchParam = new HashMap<>();
        // The keyword is passed through SessionHelper.urlEncode before it goes into the query;
        // tagId goes in as it is.
        searchParam.put("q", SessionHelper.urlEncode(keywords));
        searchParam.put("d", "");
        searchParam.put("city", "");
        searchParam.put("nearby", "");
        searchParam.put("tag", tagId);
        searchParam.put("page", currentPageNum);

        StringRequest searchRequest = new StringRequest(StringRequest.Method.GET,
                SessionHelper.buildUrl(searchUrl, searchParam),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stored before the code check, so scroll paging also sees answers that
                        // failed.
                        searchResult = NEW_MainActivity.gson.fromJson(response, Search.class);
                        if (SessionHelper.handleResponseCode(searchResult.getCode(), searchResult.getDetails(), NEW_SearchResultActivity.this)) {
                            // A first load replaces the list, and a later page appends to it.
                            if (isFirst) {
                                searchItems.clear();
                            }
                            // With exist other than 1, the list is emptied even on a later page,
                            // and the empty text appears.
                            if (searchResult.getExist() == 1) {
                                searchItems.addAll(searchResult.getData());
                                nullText.setVisibility(View.GONE);
                            } else {
                                searchItems.clear();
                                nullText.setVisibility(View.VISIBLE);
                            }
                            resultAdapter.notifyDataSetChanged();
                        } else if (!isFirst) {
                            // The next scroll to the end asks for the same page again.
                            currentPageNum--;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed later page undoes the increment from onScrollStateChanged; the first
                // load never incremented, so there is nothing to undo.
                if (!isFirst)
                    currentPageNum--;
                Toast.makeText(NEW_SearchResultActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the stored cookie; an empty value is sent if none is stored.
                SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<>();
                headers.put(COOKIE_HEADER, prefs.getString("cookie", ""));
                return headers;
            }
        };
        // Needs NEW_MainActivity's static requestQueue and gson to be set before this screen
        // loads.
        NEW_MainActivity.requestQueue.add(searchRequest);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NEW_DetailsActivity.class);
        // position indexes searchItems directly to get the id that NEW_DetailsActivity opens.
        intent.putExtra("id", searchItems.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // At rest on the last row: load the next page, or say there is no more.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == (view.getCount() - 1)) {
            // With a total of 25, 20 rows loaded and currentPageNum at 2, page 3 is requested;
            // once the list size equals the total, a no-more toast appears instead.
            if (searchResult.getPagination().getTotal() != searchItems.size()) {
                currentPageNum++;
                loadSearchList(false);
            } else
                Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
