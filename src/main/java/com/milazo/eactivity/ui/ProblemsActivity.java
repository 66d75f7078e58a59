/*
 * Shows the question list fetched from the server. onCreate binds the ListView to the problems
 * list through ProblemsListAdapter, then loadProblems sends a GET to qaListUrl on a Volley queue.
 * When SessionHelper accepts the reply's code, the parsed entries replace the list's contents and
 * the adapter is notified. A row tap stores its position in the static expandedIndex and redraws
 * the list. A network failure only shows a toast.
 */
package com.milazo.eactivity.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.ProblemsListAdapter;
import com.milazo.eactivity.model.QaList;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;

/**
 * Lists the common questions. Only the row at expandedIndex shows its answer; a tap moves it there.
 */
public class ProblemsActivity extends BaseActivity {
    private String TAG = "ProblemsActivity";

    /**
     * Built from baseUrl once, when the class is loaded, so a later change to baseUrl does not
     * reach this URL.
     */
    private static String qaListUrl = baseUrl + "/app/yl_api/qa_list";

    /**
     * -1: no answer is shown.
     */
    public static int expandedIndex = -1;

    private RequestQueue requestQueue;
    private Gson gson;
    /**
     * Starts empty, so the list shows no rows until the first accepted answer, and loadProblems
     * refills it in place.
     */
    private ArrayList<QaList.Qa_List> problems = new ArrayList<QaList.Qa_List>();
    private ProblemsListAdapter problemsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problems);

        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();
        // Reset here because the field is static and would otherwise keep the row that was open on
        // an earlier visit.
        expandedIndex = -1;

        problemsAdapter = new ProblemsListAdapter(problems, this);
        ListView problemsList = (ListView) findViewById(R.id.problemsList);
        problemsList.setAdapter(problemsAdapter);
        problemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already expanded keeps it expanded; nothing here sets
                // the index back to -1.
                expandedIndex = position;
                problemsAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadProblems();
    }

    public void loadProblems() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, qaListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getQaList : " + response);
                        QaList result = gson.fromJson(response, QaList.class);
                        // handleResponseCode decides from code and details whether the answer is
                        // usable; only then are the rows replaced, so a rejected answer leaves the
                        // old rows showing.
                        if (SessionHelper.handleResponseCode(result.getCode(),
                                result.getDetails(), ProblemsActivity.this)) {
                            problems.clear();
                            problems.addAll(result.getQa_list());
                            problemsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ProblemsActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        });
        // The request runs in the background, but Volley calls both listeners on the main thread,
        // so they may touch the list and adapter directly.
        requestQueue.add(stringRequest);
    }
}
