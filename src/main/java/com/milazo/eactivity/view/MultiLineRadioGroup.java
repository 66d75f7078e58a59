/*
 * Lays out check boxes from left to right and starts a new line when the next box would pass the
 * available width. addItems creates one CheckBox per string and hooks each to a shared listener,
 * and setChoiceMode sets the flag that listener reads. getCheckedValues collects the texts of the
 * checked boxes in child order. onMeasure and onLayout walk the children with the same wrap rule,
 * so the measured size matches where the boxes are placed.
 */
package com.milazo.eactivity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名表单的选择项: one check box per choice, wrapped over as many lines as the width needs.
 * In single-choice mode checking one box unchecks the others.
 */
public class MultiLineRadioGroup extends ViewGroup {

    /**
     * Read at each check event, so switching modes does not uncheck boxes that are already checked
     * together.
     */
    private boolean singleChoice;

    /**
     * Shared by every box. Unchecking another box fires this listener again with isChecked false,
     * which does nothing, so the loop does not recurse.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (singleChoice && isChecked) {
                for (int i = 0; i < getChildCount(); i++) {
                    // Every child must be a CheckBox, as the ones addItems creates are.
                    CheckBox child = (CheckBox) getChildAt(i);
                    if (child != buttonView && child.isChecked()) {
                        child.setChecked(false);
                    }
                }
            }
        }
    };

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItems(ArrayList<String> items) {
        for (String item : items) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(item);
            checkBox.setOnCheckedChangeListener(checkedChangeListener);
            // Plain ViewGroup LayoutParams carry no margins, so the boxes sit edge to edge and
            // only their own padding spaces them.
            addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * true: single choice (type "2"); false: multiple choice (type "3").
     */
    public void setChoiceMode(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    /**
     * Gives an empty list when nothing is checked; a text that appears on several checked boxes is
     * added once for each.
     */
    public List<String> getCheckedValues() {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < getChildCount(); i++) {
            CheckBox child = (CheckBox) getChildAt(i);
            if (child.isChecked()) {
                values.add(child.getText().toString());
            }
        }
        return values;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the width is unspecified, every child fits on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // A child wider than the whole line still gets a line of its own, because no wrap
            // happens while the line is empty. Example: with maxWidth 300 and widths 120, 120,
            // 120, the third child gives 360 > 300, so the first line's height is added and the
            // third child starts line two; usedWidth ends at 240.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // Adds the last line, which the loop never closes; with no visible children this adds 0
        // and only the padding remains.
        height += lineHeight;
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit inside the padding, in this view's own coordinates.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap test as onMeasure, with x starting at the left padding instead of 0, so
            // the lines break at the same children when the final width equals the measured width.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
