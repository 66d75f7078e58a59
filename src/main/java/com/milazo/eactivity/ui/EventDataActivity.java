/*
 * Lists the attachments of an event, passed in as the "attachments" Parcelable extra, through
 * AttachListAdapter over simple string maps. A notice is shown when there are none. DOWNLOAD_DIR
 * is created first if it does not exist yet.
 */
package com.milazo.eactivity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.AttachListAdapter;
import com.milazo.eactivity.model.EventDetails;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventDataActivity extends BaseActivity {

    private static final String TAG = EventDataActivity.class.getSimpleName();

    private ImageButton backButton;
    private ListView listView;
    private TextView emptyNotice;

    private AttachListAdapter adapter;
    /**
     * Read from the intent in onCreate; initViews needs the list to be present, since it reads its
     * size.
     */
    private List<EventDetails.Event.Attachments> attachments;
    /**
     * One map per attachment, with the keys filename, description and url, in the form
     * AttachListAdapter receives.
     */
    private ArrayList<HashMap<String, String>> attachmentItems = new ArrayList<HashMap<String, String>>();

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(backButton)) {
                EventDataActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_data);
        attachments = getIntent().getExtras().getParcelableArrayList("attachments");
        initViews();
    }

    public void initViews() {
        // Make sure the download directory exists
        File downloadDir = new File(DOWNLOAD_DIR);
        try {
            if (!downloadDir.exists()) {
                // mkdirs also creates missing parent directories; its boolean result is not
                // checked.
                downloadDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        backButton = (ImageButton) findViewById(R.id.eventDataBackBtn);
        listView = (ListView) findViewById(R.id.eventDataList);
        emptyNotice = (TextView) findViewById(R.id.dataNullNotice);

        // The notice is visible only when there are zero attachments.
        if (attachments.size() > 0) {
            emptyNotice.setVisibility(View.GONE);
        } else {
            emptyNotice.setVisibility(View.VISIBLE);
        }

        for (int i=0; i<attachments.size(); i++) {
            HashMap<String, String> attachmentItem;
            attachmentItem = new HashMap<String, String>();
            attachmentItem.put("filename", attachments.get(i).getFilename());
            // The description is always an empty string; only filename and url come from the
            // attachment.
            attachmentItem.put("description", "");
            attachmentItem.put("url", attachments.get(i).getUrl());
            attachmentItems.add(attachmentItem);
        }

        adapter = new AttachListAdapter(attachmentItems, EventDataActivity.this);
        listView.setAdapter(adapter);

        backButton.setOnClickListener(backClickListener);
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
}
