/*
 * Stand-in for the AMap search SDK's GeocodeSearch (called as com.amap.api.services.geocoder.c): the
 * geocoding service. b(query) asks for the address of the query's point; the answer reaches the
 * listener set with a(listener) later, on the main looper. There is no geocoding service here: the
 * address is the system property "eactivity.geocoder.address" or, when that is not set, the point's
 * "latitude,longitude" text; the result code is 0 (found).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class c {

	private static final String ADDRESS_PROPERTY = "eactivity.geocoder.address";
	private static final int FOUND = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private a listener;

	public c(Context context) {
	}

	public void a(a listener) {
		this.listener = listener;
	}

	public void b(final d query) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				LatLonPoint point = query.point;
				String address = System.getProperty(ADDRESS_PROPERTY,
						point.getLatitude() + "," + point.getLongitude());
				listener.a(new e(new RegeocodeAddress(address)), FOUND);
			}
		});
	}

	/** Told of answers: a(e, code) to address queries, a(b, code) to point queries. */
	public interface a {
		void a(e result, int rCode);

		void a(b result, int rCode);
	}
}
