/*
 * A RecyclerView with no added behaviour; it only has the two-argument constructor that XML
 * inflation uses.
 */
package com.milazo.eactivity.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 首页横向标签列表
 */
public class NEW_MyRecycleView extends RecyclerView {

    public NEW_MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
