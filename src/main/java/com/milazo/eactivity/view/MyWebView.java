/*
 * A WebView that adds nothing of its own; it only passes through the constructor used when the
 * view is inflated from XML.
 */
package com.milazo.eactivity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 活动介绍
 */
public class MyWebView extends WebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
