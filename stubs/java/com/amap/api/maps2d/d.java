/*
 * Stand-in for the AMap 2D map SDK's CameraUpdateFactory (called as com.amap.api.maps2d.d):
 * a(LatLng, zoom) is the camera update that centres the map on a point at a zoom level.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class d {

	public static CameraUpdate a(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}
}
