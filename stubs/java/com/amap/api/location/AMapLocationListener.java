/*
 * Stand-in for the AMap location SDK's AMapLocationListener: told of each fix with
 * onLocationChanged(AMapLocation).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
