/*
 * Stand-in for the AMap 2D map SDK's map object (AMap, called as com.amap.api.maps2d.a): keeps its
 * markers' info-window adapter and listeners, the camera, the UI settings k() and the location source.
 * Turning the my-location layer on with b(true) activates the location source and keeps the fixes it
 * reports. A marker's j() shows the adapter's info window view in the MapView; a tap on that view is an
 * info-window click. Nothing is drawn for the map itself or the markers, so no marker can be tapped.
 */
package com.amap.api.maps2d;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.MarkerOptions;

public class a {

	private final MapView mapView;
	private final h uiSettings = new h();
	private CameraUpdate camera;
	private e locationSource;
	private Location myLocation;
	private j onMarkerClickListener;
	private d onInfoWindowClickListener;
	private b infoWindowAdapter;
	private View infoWindow;

	private final e.a myLocationListener = new e.a() {
		@Override
		public void a(Location location) {
			myLocation = location;
		}
	};

	a(MapView mapView) {
		this.mapView = mapView;
	}

	public h k() {
		return uiSettings;
	}

	public com.amap.api.maps2d.model.d a(MarkerOptions options) {
		return new com.amap.api.maps2d.model.d(this, options);
	}

	public void a(e locationSource) {
		this.locationSource = locationSource;
	}

	/** Turns the my-location layer on (activates the location source) or off (deactivates it). */
	public void b(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.a(myLocationListener);
		} else {
			locationSource.a();
		}
	}

	public void a(j listener) {
		onMarkerClickListener = listener;
	}

	public void a(d listener) {
		onInfoWindowClickListener = listener;
	}

	public void a(b adapter) {
		infoWindowAdapter = adapter;
	}

	/** Moves the camera. */
	public void b(CameraUpdate update) {
		camera = update;
	}

	/** Shows the info window of this marker in place of the one shown before (used by the marker's j()). */
	public void showInfoWindow(final com.amap.api.maps2d.model.d marker) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow);
			infoWindow = null;
		}
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.a(marker);
		if (window == null) {
			window = infoWindowAdapter.b(marker);
		}
		if (window == null) {
			return;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.c(marker);
				}
			}
		});
		mapView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindow = window;
	}

	/** Info-window adapter: a(marker) the whole window, or null to use b(marker), its contents. */
	public interface b {
		View a(com.amap.api.maps2d.model.d marker);

		View b(com.amap.api.maps2d.model.d marker);
	}

	/** Info-window click listener. */
	public interface d {
		void c(com.amap.api.maps2d.model.d marker);
	}

	/** Marker click listener: true when the click is handled. */
	public interface j {
		boolean d(com.amap.api.maps2d.model.d marker);
	}
}
