/*
 * Stand-in for the AMap 2D map SDK's LocationSource (called as com.amap.api.maps2d.e): what the map's
 * my-location layer gets fixes from. a(listener) activates it, with the listener (e.a, the
 * OnLocationChangedListener) to report fixes to; a() deactivates it.
 */
package com.amap.api.maps2d;

import android.location.Location;

public interface e {

	void a(a listener);

	void a();

	interface a {
		void a(Location location);
	}
}
