/*
 * Stand-in for the AMap location SDK's AMapLocation: a location fix with the outcome of the request
 * getAMapException() and the city getCity() it lies in.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String city;
	private final AMapLocException exception;

	AMapLocation(String provider, String city, AMapLocException exception) {
		super(provider);
		this.city = city;
		this.exception = exception;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCity() {
		return city;
	}
}
