/*
 * Shows an event's full description: the "detailsDes" extra goes through DetailsActivity's static
 * showIntroduce into the WebView, and the back button finishes the screen.
 */
package com.milazo.eactivity.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.milazo.eactivity.R;

/**
 * The event description: the "detailsDes" extra shown as HTML, the way DetailsActivity shows it.
 */
public class DetailsDesActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_des);

        // A missing extra gives an empty page, but the intent must carry an extras bundle.
        DetailsActivity.showIntroduce((WebView) findViewById(R.id.desWebView),
                getIntent().getExtras().getString("detailsDes", ""));
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
