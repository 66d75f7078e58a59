/*
 * Stand-in for the AMap 2D map SDK's MarkerOptions: how a new marker looks, namely its anchor
 * a(float, float) and icon a(BitmapDescriptor).
 */
package com.amap.api.maps2d.model;

public class MarkerOptions {

	private float anchorU;
	private float anchorV;
	private BitmapDescriptor icon;

	public MarkerOptions a(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
		return this;
	}

	public MarkerOptions a(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
