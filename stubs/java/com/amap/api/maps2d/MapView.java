/*
 * Stand-in for the AMap 2D map SDK's MapView: the view (placed in a layout) that holds the map, got
 * with getMap(), and is told of its activity's life cycle: onCreate(Bundle), onResume(), onPause(),
 * onSaveInstanceState(Bundle), onDestroy(). No map tiles can be had here, so the view draws no map; it
 * shows the info window of a marker (see AMap), and the life cycle has nothing to start, stop or save.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private AMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}
}
