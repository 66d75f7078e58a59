/*
 * Stand-in for the AMap search SDK's RegeocodeResult (called as com.amap.api.services.geocoder.e): the
 * answer to an address query, b() being the address.
 */
package com.amap.api.services.geocoder;

public class e {

	private final RegeocodeAddress address;

	e(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress b() {
		return address;
	}
}
