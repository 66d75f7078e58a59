/*
 * Stand-in for the AMap location SDK's LocationManagerProxy (called as com.amap.api.location.f): the
 * location device. a(Activity) gives a proxy; b(provider, minTime, minDistance, listener) asks for fixes,
 * a(listener) stops those of a listener, b() stops all. There is no location device here: a request gets
 * one fix, delivered on the main looper, in the city named by the system property
 * "eactivity.location.city"; when that is not set, the fix reports that no location could be had
 * (a non-zero error code).
 */
package com.amap.api.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class f {

	private static final String CITY_PROPERTY = "eactivity.location.city";
	private static final int NO_ERROR = 0;
	private static final int NO_LOCATION = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<e, Runnable> pendingFixes = new HashMap<>();

	private f() {
	}

	public static f a(Activity activity) {
		return new f();
	}

	public void b(final String provider, long minTime, float minDistance, final e listener) {
		a(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				pendingFixes.remove(listener);
				String city = System.getProperty(CITY_PROPERTY);
				listener.a(new AMapLocation(provider, city,
						new AMapLocException(city != null ? NO_ERROR : NO_LOCATION)));
			}
		};
		pendingFixes.put(listener, fix);
		handler.post(fix);
	}

	public void a(e listener) {
		Runnable fix = pendingFixes.remove(listener);
		if (fix != null) {
			handler.removeCallbacks(fix);
		}
	}

	public void b() {
		for (Runnable fix : pendingFixes.values()) {
			handler.removeCallbacks(fix);
		}
		pendingFixes.clear();
	}
}
