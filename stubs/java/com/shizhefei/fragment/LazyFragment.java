/*
 * Stand-in for the shizhefei indicator library's LazyFragment: a support Fragment whose subclass builds
 * its content in onCreateViewLazy with setContentView/findViewById, and hears onResumeLazy. Here the
 * content is built as soon as the fragment's view is created, and onResumeLazy follows onResume.
 */
package com.shizhefei.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LazyFragment extends Fragment {

	private LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		contentView = null;
		onCreateViewLazy(savedInstanceState);
		return contentView;
	}

	protected void onCreateViewLazy(Bundle savedInstanceState) {
	}

	public void setContentView(int layoutResID) {
		contentView = inflater.inflate(layoutResID, container, false);
	}

	public View findViewById(int id) {
		return contentView == null ? null : contentView.findViewById(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		onResumeLazy();
	}

	protected void onResumeLazy() {
	}
}
