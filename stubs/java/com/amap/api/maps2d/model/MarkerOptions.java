/*
 * Stand-in for the AMap 2D map SDK's MarkerOptions: how a new marker looks, namely its
 * anchor(float, float) and icon(BitmapDescriptor).
 */
package com.amap.api.maps2d.model;

public class MarkerOptions {

	private float anchorU;
	private float anchorV;
	private BitmapDescriptor icon;

	public MarkerOptions anchor(float anchorU, float anchorV) {
		this.anchorU = anchorU;
		this.anchorV = anchorV;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
