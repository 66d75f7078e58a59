/*
 * Stand-in for the AMap 2D map SDK's UiSettings (called as com.amap.api.maps2d.h): the switches of three
 * map controls, a(boolean), c(boolean) and d(boolean). No controls are drawn here, so the switches are
 * only kept.
 */
package com.amap.api.maps2d;

public class h {

	private boolean aEnabled;
	private boolean cEnabled;
	private boolean dEnabled;

	h() {
	}

	public void a(boolean enabled) {
		aEnabled = enabled;
	}

	public void c(boolean enabled) {
		cEnabled = enabled;
	}

	public void d(boolean enabled) {
		dEnabled = enabled;
	}
}
