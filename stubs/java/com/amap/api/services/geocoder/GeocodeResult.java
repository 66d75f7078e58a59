/*
 * Stand-in for the AMap search SDK's GeocodeResult: the answer to a point-for-address query. The app
 * asks only for addresses of points, so the stand-in geocoder never makes one; it is here as the type
 * of the listener's second method.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

	private GeocodeResult() {
	}
}
