/*
 * Stand-in for the AMap 2D map SDK's BitmapDescriptor: a marker icon, here the default pin in a hue.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
