/*
 * Stand-in for the shizhefei indicator library's FixedIndicatorView: a row of equally wide tabs, one
 * per page, each made by the adapter's getViewForTab; a tap on a tab selects its page.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FixedIndicatorView extends LinearLayout implements Indicator {

	private int currentItem;
	private OnItemSelectedListener onItemSelectedListener;

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter) {
		View[] oldTabs = new View[getChildCount()];
		for (int i = 0; i < oldTabs.length; i++) {
			oldTabs[i] = getChildAt(i);
		}
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = adapter.getViewForTab(i, i < oldTabs.length ? oldTabs[i] : null, this);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onItemSelected(position);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(currentItem);
	}

	@Override
	public void setCurrentItem(int item) {
		currentItem = item;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}
}
