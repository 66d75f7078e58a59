/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: the location device. getInstance(Activity)
 * gives a proxy; requestLocationData(provider, minTime, minDistance, listener) asks for fixes,
 * removeUpdates(listener) stops those of a listener, destroy() stops all. There is no location device
 * here: a request gets one fix, delivered on the main looper, in the city named by the system property
 * "eactivity.location.city"; when that is not set, the fix reports that no location could be had
 * (a non-zero error code).
 */
package com.amap.api.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static final String CITY_PROPERTY = "eactivity.location.city";
	private static final int NO_ERROR = 0;
	private static final int NO_LOCATION = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pendingFixes = new HashMap<>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				pendingFixes.remove(listener);
				String city = System.getProperty(CITY_PROPERTY);
				listener.onLocationChanged(new AMapLocation(provider, city,
						new AMapLocException(city != null ? NO_ERROR : NO_LOCATION)));
			}
		};
		pendingFixes.put(listener, fix);
		handler.post(fix);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix = pendingFixes.remove(listener);
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}

	public void destroy() {
		for (Runnable fix : pendingFixes.values()) {
			handler.removeCallbacks(fix);
		}
		pendingFixes.clear();
	}
}
