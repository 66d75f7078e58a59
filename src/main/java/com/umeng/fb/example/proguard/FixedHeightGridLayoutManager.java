package com.umeng.fb.example.proguard;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FixedHeightGridLayoutManager extends GridLayoutManager {
    /**
     * Maximum height used when measuring; a negative value, the default, keeps the given height spec.
     */
    private int fixedHeight = -1;

    /**
     * The value set here caps the height, not the width; pass -1 to go back to the parent's height
     * spec.
     */
    public void setFixedHeight(int fixedHeight) {

        this.fixedHeight = fixedHeight;
    }

    public FixedHeightGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FixedHeightGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Only the height spec changes: 300 becomes AT_MOST 300, so the grid can be shorter but never
     * taller; width passes through.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(
                recycler,
                state,
                widthSpec,
                fixedHeight > -1
                        ? View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.AT_MOST)
                        : heightSpec);
    }

    /**
     * RecyclerView measures a wrap_content grid again from its laid-out children, with the parent's
     * height spec; the same cap applies there.
     */
    @Override
    public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
        super.setMeasuredDimension(
                childrenBounds,
                widthSpec,
                fixedHeight > -1
                        ? View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.AT_MOST)
                        : heightSpec);
    }
}
