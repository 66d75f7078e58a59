/*
 * Stand-in for the AMap location SDK's AMapLocException: the outcome of a location request, with
 * getErrorCode() 0 when a fix was had.
 */
package com.amap.api.location;

public class AMapLocException extends Exception {

	private final int errorCode;

	AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
