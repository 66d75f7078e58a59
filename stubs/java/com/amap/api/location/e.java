/*
 * Stand-in for the AMap location SDK's AMapLocationListener (called as com.amap.api.location.e): told of
 * each fix with a(AMapLocation).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface e extends LocationListener {

	void a(AMapLocation location);
}
