/*
 * Stand-in for the AMap 2D map SDK's Marker (called as com.amap.api.maps2d.model.d): a marker on a map,
 * with its position a(LatLng), title a(String)/g(), snippet b(String)/h() and visibility a(boolean).
 * j() shows its info window on the map when the marker is visible.
 */
package com.amap.api.maps2d.model;

public class d {

	private final com.amap.api.maps2d.a map;
	private final MarkerOptions options;
	private LatLng position;
	private String title;
	private String snippet;
	private boolean visible = true;

	public d(com.amap.api.maps2d.a map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public void a(LatLng position) {
		this.position = position;
	}

	public void a(String title) {
		this.title = title;
	}

	public void b(String snippet) {
		this.snippet = snippet;
	}

	public void a(boolean visible) {
		this.visible = visible;
	}

	public String g() {
		return title;
	}

	public String h() {
		return snippet;
	}

	public void j() {
		if (visible) {
			map.showInfoWindow(this);
		}
	}
}
