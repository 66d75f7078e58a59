/*
 * Shows one place on a map with a single marker and opens a navigation app when the marker's info
 * window is tapped. onCreate reads address, latitude and longitude strings from the intent, and
 * missing or empty coordinates become "0". initMap wires the map, the my-location layer and a
 * reverse-geocode request for that point. A successful geocode result moves the camera there and
 * shows the marker with the address and a tap-to-navigate hint. activate and deactivate start and
 * stop location updates that are forwarded to the map's listener; onPause also calls deactivate
 * directly.
 */
package com.milazo.eactivity.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.milazo.eactivity.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.PointConverter;

import java.io.File;

/**
 * 单地图点
 */
public class MapActivity extends BaseActivity implements
		AMapLocationListener,
		AMap.InfoWindowAdapter,
		AMap.OnInfoWindowClickListener,
		AMap.OnMarkerClickListener,
		LocationSource,
		GeocodeSearch.OnGeocodeSearchListener
{
	// UI相关
	private MapView mapView;
	/**
	 * Set only in initMap, which creates it once along with uiSettings and marker.
	 */
	private AMap aMap;
	private UiSettings uiSettings;
	private Marker marker;
	private GeocodeSearch geocodeSearch;

	private LocationManagerProxy locationManager;
	private LocationSource.OnLocationChangedListener locationListener;

	// Data相关
	private String address;
	private String latitude;
	private String longitude;
	/**
	 * Built once in onCreate from the intent strings; used for the geocode query and for placing
	 * the marker.
	 */
	private LatLonPoint targetPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		mapView = (MapView) this
				.findViewById(R.id.map);
		// MapView needs the activity lifecycle forwarded: onCreate here, then onResume, onPause,
		// onSaveInstanceState and onDestroy below each pass on the matching call.
		mapView.onCreate(savedInstanceState);

		Bundle bundle = getIntent()
				.getExtras();
		address = bundle.getString(
				"address", "");
		latitude = bundle.getString(
				"latitude", "0");
		longitude = bundle.getString(
				"longitude", "0");

		// The "0" default only covers a missing key, so an extra that is present but empty is also
		// turned into "0": latitude "" with longitude "121.5" gives the point (0, 121.5). A
		// non-numeric string still throws NumberFormatException from parseDouble.
		if (latitude.equals(""))
			latitude = "0";
		if (longitude.equals(""))
			longitude = "0";

		// 转换为LatLonPoint
		targetPoint = new LatLonPoint(
				Double.parseDouble(latitude),
				Double.parseDouble(longitude));

		// 初始化其他
		initMap();
	}

	/**
	 * 初始化地图对象
	 */
	public void initMap()
	{
		// The null check keeps a repeated initMap call from adding a second marker; the settings
		// and listeners below are applied again on each call.
		if (aMap == null)
		{
			aMap = mapView.getMap();
			uiSettings = aMap.getUiSettings();


			// Anchor (0.5, 0.5) centres the icon on its position. The marker gets no position
			// until onRegeocodeSearched sets one.
			MarkerOptions markerOption=new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker(0.0f));
			marker = aMap.addMarker(markerOption);
		}

		uiSettings.setScaleControlsEnabled(true);
		uiSettings
				.setCompassEnabled(true);
		// As LocationSource, this activity receives activate and deactivate from the map when the
		// my-location layer is turned on or off, which setMyLocationEnabled below triggers.
		aMap.setLocationSource(this);

		uiSettings.setMyLocationButtonEnabled(true);

		aMap.setMyLocationEnabled(true);

		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		// The listener is registered before reverseGeocode runs, so the result reaches
		// onRegeocodeSearched(result, rCode).
		geocodeSearch = new GeocodeSearch(
				this);
		geocodeSearch.setOnGeocodeSearchListener(this);

		// 开始转换
		reverseGeocode(targetPoint);
	}

	/**
	 * 显示所选marker的address
	 */
	public void showMarkerInfo()
	{
		// 设置标记的信息框文字

		marker.setTitle(address);
		// The title is the address from the intent, not the geocoded one. showInfoWindow makes the
		// map call getInfoContents to build the window.
		marker.setSnippet(getResources()
				.getString(
						R.string.click_to_navi));
		marker.setVisible(true);
		marker.showInfoWindow();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
		deactivate();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(
			Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 转换为可以处理的地址信息
	 */
	public void reverseGeocode(
			LatLonPoint latLonPoint)
	{
		// The indicator stays until onRegeocodeSearched, the only callback this asynchronous
		// request reaches.
		showLoading();
		// 第一个参数表示经纬度，第二个参数表示范围，第三个参数表示坐标系
		RegeocodeQuery query = new RegeocodeQuery(
				latLonPoint,
				200, "autonavi");
		geocodeSearch.getFromLocationAsyn(query);
	}

	// region implementation for OnMarkerClickListener
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Returning false does not consume the tap, so the map's default marker handling still
		// runs.
		return false;
	}

	// endregion

	// region implementation for OnInfoWindowClickListener

	@Override
	public void onInfoWindowClick(
			Marker marker)
	{
		try
		{
			// If the package checked here is installed, an explicit intent uses its navigation URI
			// scheme; otherwise a generic geo URI goes to any map app. The address is URI-encoded
			// and the coordinates are passed as the raw intent strings: latitude "39.9", longitude
			// "116.4" and address "A B" give geo:39.9,116.4?q=A%20B.
			if (isAppInstalled("com.autonavi.minimap"))
			{
				// 进行选择导航
				Uri navi_uri = Uri
						.parse("androidamap"
								+ "://navi?"
								+ "sourceApplication="
								+ "EActivity"
								+ "&poiname="
								+ Uri.encode(address)
								+ "&lat="
								+ latitude
								+ "&lon="
								+ longitude
								+ "&dev=1&style=2");
				Intent specific_intent = new Intent();
				specific_intent
						.setAction(Intent.ACTION_VIEW);
				specific_intent
						.setData(navi_uri);
				specific_intent
						.addCategory(Intent.CATEGORY_DEFAULT);
				specific_intent
						.setPackage("com.autonavi.minimap");
				startActivity(specific_intent);
			}
			else
			{
				// 通用导航
				Uri navi_uri = Uri
						.parse("geo"
								+ ":"
								+ latitude
								+ ","
								+ longitude
								+ "?q="
								+ Uri.encode(address));
				Intent generic_intent = new Intent(
						Intent.ACTION_VIEW,
						navi_uri);
				startActivity(generic_intent);
			}

		}
		catch (Exception e)
		{
			// startActivity throws when no app handles the intent; that exception and any other
			// end in the no_map_app toast.
			Toast.makeText(
					MapActivity.this,
					R.string.no_map_app,
					Toast.LENGTH_LONG)
					.show();
		}
	}

	// endregion

	/**
	 * 检测应用是否安装
	 */
	private boolean isAppInstalled(
			String packageName)
	{
		// Only checks whether the package's data directory path exists on the file system.
		File file = new File(
				"/data/data/"
						+ packageName);
		return file.exists();
	}

	@Override
	public View getInfoWindow(final Marker marker)
	{
		// Returning null leaves the window frame to the map, which then calls getInfoContents for
		// its inside.
		return null;
	}

	@Override
	public View getInfoContents(final Marker marker)
	{
		View view = getLayoutInflater()
				.inflate(
						R.layout.layout_map_marker_content,
						null);
		// A new view is inflated without a parent for each call, and fillMarkerInfo copies the
		// title and snippet into it.
		fillMarkerInfo(marker, view);
		return view;
	}

	public void fillMarkerInfo(
			final Marker marker, final View view)
	{
		{
			// A null title or snippet is shown as empty text, so the layout's own placeholder text
			// never appears.
			String title = marker
					.getTitle();
			TextView titleUi = ((TextView) view
					.findViewById(R.id.title));
			if (title != null)
				titleUi.setText(title);
			else
				titleUi.setText("");
		}

		{
			String snippet = marker
					.getSnippet();
			TextView snippetUi = ((TextView) view
					.findViewById(R.id.snippet));
			if (snippet != null)
			{
				snippetUi
						.setText(snippet);
			}
			else
				snippetUi.setText("");
		}
	}

	// region implementation for LocationListener
	@Override
	public void onLocationChanged(
			Location location)
	{
	}

	/**
	 * These platform location callbacks stay empty; updates arrive through
	 * onLocationChanged(AMapLocation) instead.
	 */
	@Override
	public void onStatusChanged(
			String provider,
			int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(
			String provider)
	{
	}

	@Override
	public void onProviderDisabled(
			String provider)
	{
	}

	// endregion

	// region implementation for LocationSource
	@Override
	public void activate(
			LocationSource.OnLocationChangedListener listener)
	{
		locationListener = listener;
		// Only one locationManager is created per activation. deactivate() nulls it, so the next
		// activation creates a fresh one.
		if (locationManager == null)
		{
			locationManager = LocationManagerProxy
					.getInstance(this);
			// Requests updates from the "lbs" provider with the arguments 2000 and 10, delivered
			// to onLocationChanged(AMapLocation).
			locationManager
					.requestLocationData(
							"lbs",
							2000,
							10,
							this);
		}
	}

	@Override
	public void deactivate()
	{
		// Clearing the listener first means a location that arrives late is dropped by the null
		// check in onLocationChanged(AMapLocation).
		locationListener = null;
		if (locationManager != null)
		{
			locationManager
					.removeUpdates(this);
			locationManager.destroy();
		}
		// Nulling outside the if means repeated deactivate calls, from onPause and from the map,
		// do nothing further.
		locationManager = null;
	}

	// endregion

	// region Interface Implementation for AMapLocationListener

	@Override
	public void onLocationChanged(
			AMapLocation amapLocation)
	{
		// Forwards each update to the listener the map handed to activate.
		if (locationListener != null)
		{
			locationListener
					.onLocationChanged(amapLocation);
		}
	}

	// endregion

	// region Interface Implementation for OnGeocodeSearchListener
	@Override
	public void onRegeocodeSearched(
			RegeocodeResult result, int rCode)
	{
		hideLoading();
		// Only result code 0 with a non-null formatted address moves the camera to targetPoint,
		// converted by PointConverter.toLatLng, at zoom 15 and places and shows the marker. Any
		// other outcome leaves the camera and marker untouched and shows no message.
		if (rCode == 0)
		{
			if (result != null
					&& result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress()
							.getFormatAddress() != null)
			{
				// 获取到了定位的信息
				aMap.moveCamera(
						CameraUpdateFactory
								.newLatLngZoom(PointConverter
										.toLatLng(targetPoint),
										15));
				marker.setPosition(PointConverter
						.toLatLng(targetPoint));
				showMarkerInfo();
			}
		}
	}

	/**
	 * No forward geocode is ever requested, so this callback stays empty.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result,
			int rCode)
	{
		
	}

	// endregion
}
