/*
 * Runs the search entry screen. Hot words arrive in the launching intent and are shown in a
 * four-column grid. Past searches are loaded from SharedPreferences and shown in a vertical list.
 * Typing, the search button or a tapped hot word start a search that is also added to the history;
 * a tapped history entry searches without being added again. Each search opens
 * NEW_SearchResultActivity with the keywords. The history is held in memory and written back only
 * in onDestroy.
 */
package com.milazo.eactivity.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.HotWordsAdapter;
import com.milazo.eactivity.adapter.SearchHistoryAdapter;
import com.umeng.fb.example.proguard.GridSpacingItemDecoration;
import com.umeng.fb.example.proguard.RowLimitedGridLayoutManager;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.List;

public class NEW_SearchActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, HotWordsAdapter.HotWordsClickListener, SearchHistoryAdapter.SearchHistoryClickListener
{
    /**
     * Name of the SharedPreferences file that SessionHelper.loadStringList and saveStringList use
     * for the history.
     */
    private static String SEARCH_HISTORY_PREFS = "his_words";

    private RecyclerView hotWordsList;
    private RecyclerView searchHistoryList;

    private HotWordsAdapter hotWordsAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private List<String> hotWords = new ArrayList<String>();
    /**
     * The oldest entry is at index 0. A new entry is announced at row 0, and onItemClick maps row
     * p to index size-1-p, so the list shows newest first.
     */
    private List<String> searchHistory = new ArrayList<String>();

    private SharedPreferences prefs;
    private ImageButton backButton;
    private ImageButton searchButton;
    private EditText searchEditText;
    private ImageButton deleteHistoryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_search);

        // Replaces the field's initial list. The extras must contain "hot_words".
        hotWords = getIntent().getExtras().getStringArrayList("hot_words");

        prefs =  getSharedPreferences(SEARCH_HISTORY_PREFS, Activity.MODE_PRIVATE);
        // The loaded list becomes the adapter's backing list, so the entries search appends show
        // up in it.
        searchHistory = SessionHelper.loadStringList(prefs);

        initViews();
    }

    public void initViews()
    {
        hotWordsList = (RecyclerView) findViewById(R.id.hotWordsList);
        searchHistoryList = (RecyclerView) findViewById(R.id.searchHisList);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        searchButton = (ImageButton) findViewById(R.id.searchBtn);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        deleteHistoryButton = (ImageButton) findViewById(R.id.deleteHisBtn);

        // Four columns, matching the span count given to the spacing decoration below.
        hotWordsList.setLayoutManager(new RowLimitedGridLayoutManager(this, 4, 2, 16));
        hotWordsList.addItemDecoration(new GridSpacingItemDecoration(4, 16, false));
        hotWordsAdapter = new HotWordsAdapter(this, hotWords);
        hotWordsList.setAdapter(hotWordsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchHistoryList.setLayoutManager(layoutManager);

        searchHistoryAdapter = new SearchHistoryAdapter(this, searchHistory);
        searchHistoryList.setAdapter(searchHistoryAdapter);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        deleteHistoryButton.setOnClickListener(this);
        searchHistoryAdapter.setClickListener(this);
        hotWordsAdapter.setClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.backBtn:
                finish();
                break;

            case R.id.searchBtn:
                search(searchEditText.getText().toString(), true);
                break;

            case R.id.deleteHisBtn:
                // This only empties the list in memory. The empty list is written to the
                // preferences in onDestroy.
                searchHistory.clear();
                searchHistoryAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Both adapters report clicks here, and the row's parent RecyclerView tells which list was
        // tapped. With 3 history entries, row 0 maps to index 2, the newest. History taps pass
        // false so the entry is not stored twice.
        if (view.getParent().equals(hotWordsList)) {
            search(hotWords.get(position), true);
        } else if (view.getParent().equals(searchHistoryList)) {
            // newest first
            search(searchHistory.get(searchHistory.size()-1-position), false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // IME_ACTION_UNSPECIFIED equals IME_NULL (0), so the Enter key from keyboards that send no
        // IME action also starts a search. Such an Enter comes here for its key down and again for
        // its key up; only the key down searches.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                search(searchEditText.getText().toString(), true);
            }
            // Key up events are also consumed, so the Enter key is not handled anywhere else.
            handled = true;
        }
        return handled;
    }

    public void search(String keywords, boolean needSaveHistory)
    {
        // Null or empty keywords only show a toast. Nothing is saved and no screen opens.
        if (!TextUtils.isEmpty(keywords))
        {
            if (needSaveHistory) {
                // Appended at the end, with duplicates kept. Row 0 is notified because the newest
                // entry is shown first.
                searchHistory.add(keywords);
                searchHistoryAdapter.notifyItemInserted(0);
            }
            Intent intent = new Intent(this, NEW_SearchResultActivity.class);
            intent.putExtra("keywords", keywords);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(this, R.string.please_insert_keywords, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the only place the history is written, so searches and clearing are stored only
        // when the screen is destroyed.
        SessionHelper.saveStringList(prefs, searchHistory);
    }
}
