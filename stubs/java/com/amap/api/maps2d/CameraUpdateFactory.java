/*
 * Stand-in for the AMap 2D map SDK's CameraUpdateFactory: newLatLngZoom(LatLng, zoom) is the camera
 * update that centres the map on a point at a zoom level.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}
}
