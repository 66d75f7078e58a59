/*
 * Stand-in for the AMap 2D map SDK's MapView: the view (placed in a layout) that holds the map, got
 * with getMap(), and is told of its activity's life cycle: a(Bundle) create, a() resume, b() pause,
 * b(Bundle) save state, c() destroy. No map tiles can be had here, so the view draws no map; it shows
 * the info window of a marker (see com.amap.api.maps2d.a), and the life cycle has nothing to start,
 * stop or save.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private a map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(Bundle savedInstanceState) {
	}

	public void a() {
	}

	public void b() {
	}

	public void b(Bundle outState) {
	}

	public void c() {
	}

	public a getMap() {
		if (map == null) {
			map = new a(this);
		}
		return map;
	}
}
