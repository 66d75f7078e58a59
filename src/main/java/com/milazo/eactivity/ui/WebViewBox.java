package com.milazo.eactivity.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.milazo.eactivity.R;

/**
 * A web page in the app: shows the "title" extra and loads the "url" extra.
 */
public class WebViewBox extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_box);

        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.titleText)).setText(bundle.getString("title", ""));
        WebView webView = (WebView) findViewById(R.id.webView);
        // Links the page follows open here too, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("url", ""));
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
