/*
 * Stand-in for the AMap 2D map SDK's Marker: a marker on a map, with its position setPosition(LatLng),
 * title setTitle(String)/getTitle(), snippet setSnippet(String)/getSnippet() and visibility
 * setVisible(boolean). showInfoWindow() shows its info window on the map when the marker is visible.
 */
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {

	private final AMap map;
	private final MarkerOptions options;
	private LatLng position;
	private String title;
	private String snippet;
	private boolean visible = true;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void showInfoWindow() {
		if (visible) {
			map.showInfoWindow(this);
		}
	}
}
