/*
 * Stand-in for the shizhefei indicator library's Indicator: a view that shows one tab per page of an
 * IndicatorViewPager adapter and reports which tab the user taps. Only what IndicatorViewPager needs
 * from it is here.
 */
package com.shizhefei.view.indicator;

public interface Indicator {

	/** Shows one tab view per page of the adapter, built again on every call. */
	void setAdapter(IndicatorViewPager.IndicatorPagerAdapter adapter);

	/** Marks the tab of this page as the selected one. */
	void setCurrentItem(int item);

	int getCurrentItem();

	void setOnItemSelectListener(OnItemSelectedListener listener);

	interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}
