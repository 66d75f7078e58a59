/*
 * Shows a list of one type of notice, with the title and type taken from the launching intent.
 * Each load asks notice_list for one page and either replaces the rows (refresh) or appends to
 * them. Swipe-to-refresh, a completed delete and a successful login all reload from page 1. A long
 * press remembers the row and opens a dialog with a single delete option, which calls
 * notice_delete with that row's id. When the server answers code 40041, the login screen is opened
 * for a result; its RESULT_OK triggers the reload. Every request sends the saved login cookie.
 */
package com.milazo.eactivity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.NEW_NoticeListAdapter;
import com.milazo.eactivity.model.Notice;
import com.google.gson.Gson;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NEW_NoticeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Request code for the login screen started on code 40041. onActivityResult matches it.
     */
    private static final int REQUEST_LOGIN = 1;

    private String TAG = "NEW_NoticeActivity";

    private static String noticeListUrl = baseUrl+"/app/yl_api/notice_list";
    private static String noticeDeleteUrl = baseUrl+"/app/yl_api/notice_delete";

    /**
     * Replaced with new instances on every onCreate. Each screen has its own queue, which stops
     * when the screen is destroyed.
     */
    public RequestQueue requestQueue;
    /**
     * Static, so all instances share whichever Gson the most recent onCreate created.
     */
    public static Gson gson;

    private Notice notice;
    /**
     * Backing list of NEW_NoticeListAdapter. It is only changed in place, by clear and addAll, so
     * the adapter keeps seeing it after notifyDataSetChanged.
     */
    private List<Notice.Data> notices = new ArrayList<Notice.Data>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView noticeList;
    private NEW_NoticeListAdapter noticeListAdapter;
    /**
     * Stays null until the first empty result inflates the ViewStub.
     */
    private View emptyView;

    private MaterialDialog optionsDialog;

    private ImageView backButton;
    private TextView titleText;

    private String title = "";
    private String noticeType = "";
    /**
     * Page sent with the next list request. It is reset to 1 on refresh, after a delete and after
     * login.
     */
    private int page = 1;
    /**
     * Row of the most recent long press, read when the delete option is chosen.
     */
    private int selectedPosition;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(NEW_NoticeActivity.this, MyNoticeDetailsActivity.class);
            intent.putExtra("title", notices.get(position).getTitle());
            intent.putExtra("content", notices.get(position).getContent());
            startActivity(intent);
        }
    };

    private  AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPosition = position;
            // The dialog is built once and reused. selectedPosition is set first, so the callback
            // always sees the current row.
            if (optionsDialog == null) {
                createOptionsDialog();
            }
            optionsDialog.show();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_notice);

        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();

        Bundle bundle = getIntent().getExtras();
        // Missing keys default to "", which leaves the title blank and sends an empty type.
        title = bundle.getString("title", "");
        noticeType = bundle.getString("type", "");

        initViews();
    }
    public void initViews()
    {
        backButton = (ImageButton) findViewById(R.id.backBtn);
        titleText = (TextView) findViewById(R.id.titleText);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        noticeList = (ListView) findViewById(R.id.noticeList);

        //显示标题
        titleText.setText(title);

        noticeListAdapter = new NEW_NoticeListAdapter(this, notices);
        noticeList.setAdapter(noticeListAdapter);

        backButton.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        noticeList.setOnItemClickListener(itemClickListener);
        noticeList.setOnItemLongClickListener(itemLongClickListener);

        // The first load counts as a refresh, so the list is cleared before rows are added.
        loadNotices(true);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.backBtn:
                finish();
                break;
        }
    }
    private void showEmptyView()
    {
        if (emptyView != null)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            // The stub replaces itself when inflated, so this branch runs only once. Later calls
            // reuse emptyView.
            emptyView = ((ViewStub) findViewById(R.id.nullLay)).inflate();
            ((TextView)emptyView.findViewById(R.id.nullText)).setText(R.string.no_messages);
        }
    }

    private void hideEmptyView()
    {
        // Before the stub has been inflated there is nothing to hide.
        if (emptyView != null)
        {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void createOptionsDialog() {
        optionsDialog = new MaterialDialog.Builder(this)
                .items(new String[]{getResources().getString(R.string.delete)})
                .itemsCallback(new MaterialDialog.ListCallback() {

                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The id comes from the shown list at the long-pressed position.
                        deleteNotice(notices.get(selectedPosition).getId());
                    }
                })
                .build();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadNotices(true);
    }

    public void loadNotices(final boolean isRefresh)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("type", noticeType);

        String url = SessionHelper.buildUrl(noticeListUrl, params);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getNoticeList : " + response);
                        // The code and details from the parsed envelope decide which branch runs
                        // below.
                        notice = gson.fromJson(response, Notice.class);
                        if (SessionHelper.handleResponseCode(notice.getCode(),
                                notice.getDetails(), NEW_NoticeActivity.this))
                        {
                            // A refresh drops the old rows. A paging load appends the new page's
                            // rows after them.
                            if (isRefresh) {
                                notices.clear();
                            }
                            notices.addAll(notice.getData());

                            // Both branches notify the adapter; they differ only in the empty
                            // view. A refresh with 0 rows shows it, and one with 3 rows hides it.
                            if(notices.size()==0)
                            {
                                noticeListAdapter.notifyDataSetChanged();
                                showEmptyView();
                            }
                            else
                            {
                                   noticeListAdapter.notifyDataSetChanged();
                                   hideEmptyView();
                            }

                            swipeRefreshLayout.setRefreshing(false);
                        }
                        else
                        {
                            // Code 40041 opens the login screen for a result. The reload waits for
                            // onActivityResult.
                            if (notice.getCode() == 40041)
                            {
                                Intent intent = new Intent();
                                intent.setClass(NEW_NoticeActivity.this, LoginActivity.class);
                                startActivityForResult(intent, REQUEST_LOGIN);
                            }
                            // A failed refresh only stops the spinner. A failed paging load steps
                            // page back, so page 3 becomes 2 and the same page is requested on the
                            // next call.
                            if (isRefresh) {
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                page -= 1;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error follows the same rollback rule as a rejected code, and also
                // shows a toast.
                if (isRefresh) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    page -= 1;
                }
                Toast.makeText(NEW_NoticeActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences loginPrefs = getSharedPreferences(
                        BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(COOKIE_HEADER, loginPrefs.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void deleteNotice(final String noticeId)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the notice id goes into the query.
        params.put("notice_id", noticeId);

        String url = SessionHelper.buildUrl(noticeDeleteUrl, params);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "deleteNotice : " + response);
                        // The body is only logged. Any answer reloads from page 1, so the list
                        // shows what the server holds after the delete.
                        page = 1;
                        loadNotices(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the shown list stays as it was.
                Toast.makeText(NEW_NoticeActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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
        requestQueue.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_LOGIN:
                // A cancelled login leaves the list and page as they were.
                if (resultCode == Activity.RESULT_OK) {
                    page = 1;
                    loadNotices(true);
                }
                break;
        }
    }
}
