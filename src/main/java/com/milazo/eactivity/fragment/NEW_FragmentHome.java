/*
 * Shows the home tab as one list. Its header rows come from the startup data in
 * NEW_MainActivity.loadData, and its event rows come from a Volley request for page 1 of the
 * recommended list. The fragment's item list is handed to the adapter once and then refilled in
 * place after each accepted reply. The same load runs on creation and on every pull-to-refresh,
 * and both the success and the error callback stop the spinner. Tapping an event row opens
 * NEW_DetailsActivity with that event's id.
 */
package com.milazo.eactivity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.NEW_HomeListAdapter;
import com.milazo.eactivity.model.RecommendList;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.NEW_DetailsActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.shizhefei.fragment.LazyFragment;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home tab: the slides and filter tags of the load data, then the recommended events.
 */
public class NEW_FragmentHome extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Resolved once, when the class loads, from BaseActivity.baseUrl as it is at that moment.
     */
    private static String recommendListUrl = BaseActivity.baseUrl + "/app/yl_api/recommend_list";

    /**
     * NEW_HomeListAdapter turns pull-to-refresh off while the slider or the tag strip is dragged.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Handed to the adapter in onCreateViewLazy. Later loads clear and refill this same object
     * rather than replacing it, so the adapter and onItemClick see the same rows.
     */
    private List<RecommendList.Data> recommendItems = new ArrayList<>();
    private NEW_HomeListAdapter homeAdapter;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.new_fragment_home);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        ListView homeList = (ListView) findViewById(R.id.homeList);
        // NEW_MainActivity.loadData must already be set, because the slides and filter tags are
        // read from it here, once, when the adapter is built.
        homeAdapter = new NEW_HomeListAdapter(getActivity(), recommendItems,
                NEW_MainActivity.loadData.getSlideshow(), NEW_MainActivity.loadData.getFilter_tags());
        homeList.setAdapter(homeAdapter);
        homeList.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The first load starts only after the adapter exists, because the response callback
        // writes to homeAdapter.
        loadRecommendList();
    }

    public void loadRecommendList() {
        HashMap<String, Object> params = new HashMap<>();
        // Always page 1, so a refresh replaces the rows with the first page and never appends to
        // them.
        params.put("page", 1);

        StringRequest recommendRequest = new StringRequest(StringRequest.Method.GET,
                SessionHelper.buildUrl(recommendListUrl, params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        RecommendList recommendList = NEW_MainActivity.gson.fromJson(response, RecommendList.class);
                        // Rows change only when handleResponseCode returns true; otherwise the
                        // previous rows stay on screen.
                        if (SessionHelper.handleResponseCode(recommendList.getCode(), recommendList.getDetails(), getActivity())) {
                            recommendItems.clear();
                            recommendItems.addAll(recommendList.getData());
                            homeAdapter.notifyDataSetChanged();
                        }
                        // Sits outside the if, so a rejected code also ends the spinner.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley asks for the headers when it sends the request, so the cookie is read from
            // the login prefs at that moment; with no stored cookie the header carries an empty
            // string.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences prefs = getActivity().getSharedPreferences(
                        BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<>();
                headers.put(BaseActivity.COOKIE_HEADER, prefs.getString("cookie", ""));
                return headers;
            }
        };
        // Queued on the app-wide queue held by NEW_MainActivity; the listeners above run when the
        // request completes.
        NEW_MainActivity.requestQueue.add(recommendRequest);
    }

    @Override
    public void onRefresh() {
        loadRecommendList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows 0 to 2 are the slider, the tag strip and the static row; events start at row 3.
        if (position >= 3) {
            Intent intent = new Intent(getActivity(), NEW_DetailsActivity.class);
            // Event rows are offset by the three header rows: position 3 opens
            // recommendItems.get(0), and position 5 opens get(2).
            intent.putExtra("id", recommendItems.get(position - 3).getId());
            startActivity(intent);
        }
    }
}
