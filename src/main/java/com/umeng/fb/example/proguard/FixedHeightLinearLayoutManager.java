package com.umeng.fb.example.proguard;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FixedHeightLinearLayoutManager extends LinearLayoutManager {

    /**
     * Maximum height used when measuring; a negative value, the default, keeps the given height spec.
     */
    private int fixedHeight = -1;

    /**
     * A negative value keeps the parent's height spec; 0 or more caps the height.
     */
    public void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public FixedHeightLinearLayoutManager(Context context) {
        super(context);
    }

    public FixedHeightLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Only the height spec changes: 300 becomes AT_MOST 300, so the list can be shorter but never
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
     * RecyclerView measures a wrap_content list again from its laid-out children, with the parent's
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
