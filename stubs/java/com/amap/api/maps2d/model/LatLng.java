/*
 * Stand-in for the AMap 2D map SDK's LatLng: a point on the map.
 */
package com.amap.api.maps2d.model;

public class LatLng {

	private final double latitude;
	private final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
