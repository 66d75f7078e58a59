/*
 * Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory (called as com.amap.api.maps2d.model.a):
 * a(hue) is the default marker pin in that hue.
 */
package com.amap.api.maps2d.model;

public class a {

	public static BitmapDescriptor a(float hue) {
		return new BitmapDescriptor(hue);
	}
}
