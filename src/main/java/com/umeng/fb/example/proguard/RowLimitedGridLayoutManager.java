package com.umeng.fb.example.proguard;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 限制gridview的行数
 */
public class RowLimitedGridLayoutManager extends GridLayoutManager {
    private int rowLimit;
    private int rowSpacing;

    public RowLimitedGridLayoutManager(Context context, int spanCount, int rowLimit, int rowSpacing) {
        super(context, spanCount);
        this.rowLimit = rowLimit;
        this.rowSpacing = rowSpacing;
    }

    /**
     * This constructor leaves rowLimit and rowSpacing at 0.
     */
    public RowLimitedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * onMeasure below sets the height itself, so RecyclerView must not measure from the children.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            // the first item's height sets the height of every row
            View firstItem = recycler.getViewForPosition(0);

            // When firstItem is null the branch ends without further calls.
            if (firstItem != null) {
                measureChild(firstItem, widthSpec, heightSpec);
                int width = View.MeasureSpec.getSize(widthSpec);
                // Rows of 100 px with rowLimit 2 and rowSpacing 10 give 100*2 + 1*10 = 210;
                // spacing goes only between rows.
                int height = firstItem.getMeasuredHeight() * rowLimit + (rowLimit - 1) * rowSpacing;
                setMeasuredDimension(width, height);
            }
        }
    }
}
