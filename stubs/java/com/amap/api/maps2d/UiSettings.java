/*
 * Stand-in for the AMap 2D map SDK's UiSettings: the switches of three map controls, the scale
 * control, the compass and the my-location button. No controls are drawn here, so the switches are
 * only kept.
 */
package com.amap.api.maps2d;

public class UiSettings {

	private boolean scaleControlsEnabled;
	private boolean compassEnabled;
	private boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
