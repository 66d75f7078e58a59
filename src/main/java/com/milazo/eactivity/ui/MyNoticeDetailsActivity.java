/*
 * Shows one notice's title and content from the intent extras, each defaulting to an empty string;
 * the back button closes the screen.
 */
package com.milazo.eactivity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milazo.eactivity.R;

/**
 * Shows one notice: the "title" and "content" extras that NEW_NoticeActivity passes.
 */
public class MyNoticeDetailsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notice_details);

        // Expects the screen to be started with an extras bundle, since getExtras is used without
        // a null check.
        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.titleText)).setText(bundle.getString("title", ""));
        ((TextView) findViewById(R.id.contentText)).setText(bundle.getString("content", ""));
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
