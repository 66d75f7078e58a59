/*
 * Stand-in for the AMap search SDK's GeocodeSearch: the geocoding service. getFromLocationAsyn(query)
 * asks for the address of the query's point; the answer reaches the listener set with
 * setOnGeocodeSearchListener(listener) later, on the main looper. There is no geocoding service
 * here: the address is the system property "eactivity.geocoder.address" or, when that is not set, the
 * point's "latitude,longitude" text; the result code is 0 (found).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

	private static final String ADDRESS_PROPERTY = "eactivity.geocoder.address";
	private static final int FOUND = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				LatLonPoint point = query.point;
				String address = System.getProperty(ADDRESS_PROPERTY,
						point.getLatitude() + "," + point.getLongitude());
				listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), FOUND);
			}
		});
	}

	/**
	 * Told of answers: onRegeocodeSearched(result, code) to address queries,
	 * onGeocodeSearched(result, code) to point queries.
	 */
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
