/*
 * Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: defaultMarker(hue) is the default marker
 * pin in that hue.
 */
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
