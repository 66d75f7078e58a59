/*
 * Stand-in for the shizhefei indicator library's IndicatorViewPager: joins an Indicator (the tabs) and a
 * ViewPager (the pages), so a tap on a tab shows its page and a page change selects its tab, and tells
 * a listener about each change. The fragment adapter hands its pages to the ViewPager through the
 * support library's FragmentPagerAdapter.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {

	private final Indicator indicator;
	private final ViewPager viewPager;
	private OnIndicatorPageChangeListener onIndicatorPageChangeListener;

	public IndicatorViewPager(Indicator indicator, final ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				viewPager.setCurrentItem(position, false);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int preItem = IndicatorViewPager.this.indicator.getCurrentItem();
				IndicatorViewPager.this.indicator.setCurrentItem(position);
				if (onIndicatorPageChangeListener != null) {
					onIndicatorPageChangeListener.onIndicatorPageChange(preItem, position);
				}
			}
		});
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		adapter.indicator = indicator;
		viewPager.setAdapter(adapter.getPagerAdapter());
		indicator.setCurrentItem(viewPager.getCurrentItem());
		indicator.setAdapter(adapter);
	}

	public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
		onIndicatorPageChangeListener = listener;
	}

	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}

	/** Pages for the ViewPager and one tab view per page for the Indicator. */
	public static abstract class IndicatorPagerAdapter {

		private Indicator indicator;

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		abstract PagerAdapter getPagerAdapter();

		/** Tells the pager that the pages changed and builds the tab views again. */
		public void notifyDataSetChanged() {
			getPagerAdapter().notifyDataSetChanged();
			if (indicator != null) {
				indicator.setAdapter(this);
			}
		}
	}

	public static abstract class IndicatorFragmentPagerAdapter extends IndicatorPagerAdapter {

		private final FragmentPagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}
			};
		}

		public abstract Fragment getFragmentForPage(int position);

		@Override
		PagerAdapter getPagerAdapter() {
			return pagerAdapter;
		}
	}
}
