/*
 * Stand-in for the AMap 2D map SDK's LocationSource: what the map's my-location layer gets fixes from.
 * activate(listener) activates it, with the OnLocationChangedListener to report fixes to; deactivate()
 * deactivates it.
 */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
