/*
 * Stand-in for the AMap 2D map SDK's map object (AMap): keeps its markers' info-window adapter and
 * listeners, the camera, the UI settings getUiSettings() and the location source. Turning the
 * my-location layer on with setMyLocationEnabled(true) activates the location source and keeps the
 * fixes it reports. A marker's showInfoWindow() shows the adapter's info window view in the MapView; a
 * tap on that view is an info-window click. Nothing is drawn for the map itself or the markers, so no
 * marker can be tapped.
 */
package com.amap.api.maps2d;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class AMap {

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private CameraUpdate camera;
	private LocationSource locationSource;
	private Location myLocation;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;

	private final LocationSource.OnLocationChangedListener myLocationListener =
			new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(this, options);
	}

	public void setLocationSource(LocationSource locationSource) {
		this.locationSource = locationSource;
	}

	/** Turns the my-location layer on (activates the location source) or off (deactivates it). */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(myLocationListener);
		} else {
			locationSource.deactivate();
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/**
	 * Shows the info window of this marker in place of the one shown before (used by the marker's
	 * showInfoWindow()).
	 */
	public void showInfoWindow(final Marker marker) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow);
			infoWindow = null;
		}
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			return;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mapView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindow = window;
	}

	/**
	 * Info-window adapter: getInfoWindow(marker) the whole window, or null to use
	 * getInfoContents(marker), its contents.
	 */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** Marker click listener: true when the click is handled. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
