// Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView (map type, camera,
// my-location data and configuration, overlays) and its listeners, which MapView calls when the
// view is touched (every touch), when a marker's drawn icon is tapped, or when the map elsewhere
// is tapped. Changes only redraw the view; there are no tiles and no animation.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final MapView mView;

	private final UiSettings mUiSettings = new UiSettings(this);

	private int mMapType = MAP_TYPE_NORMAL;

	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12.0f, 0.0f);

	private MyLocationConfiguration mLocationConfig = new MyLocationConfiguration(
			MyLocationConfiguration.LocationMode.NORMAL, true, null);

	private MyLocationData mLocationData;

	private boolean mMyLocationEnabled = false;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	OnMarkerClickListener mMarkerClickListener;

	OnMapTouchListener mMapTouchListener;

	OnMapClickListener mMapClickListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMapType(int type) {
		// The type is only stored: MapView draws the same plain grid for every type, whereas the
		// Baidu SDK switches between normal, satellite and blank maps.
		mMapType = type;
		refresh();
	}

	public int getMapType() {
		return mMapType;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** Spelled as in the SDK the app was written against. */
	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		if (config != null) {
			mLocationConfig = config;
		}
		refresh();
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return mLocationConfig;
	}

	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
		refresh();
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		refresh();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/** Moves the camera at once (the stand-in has no animation). */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mStatus = update.applyTo(mStatus);
			refresh();
		}
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		overlay.mMap = this;
		mOverlays.add(overlay);
		refresh();
		return overlay;
	}

	/** Removes every overlay. */
	public void clear() {
		for (Overlay overlay : mOverlays) {
			overlay.mMap = null;
		}
		mOverlays.clear();
		refresh();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mMapTouchListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	/** The overlays now on the map, lowest z-index first (drawing order); ties keep adding order. */
	public List<Overlay> getOverlays() {
		List<Overlay> list = new ArrayList<Overlay>(mOverlays);
		Collections.sort(list, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.mZIndex < b.mZIndex ? -1 : (a.mZIndex == b.mZIndex ? 0 : 1);
			}
		});
		return list;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		refresh();
	}

	void moveCamera(LatLng target) {
		mStatus = new MapStatus(target, mStatus.zoom, mStatus.overlook);
		refresh();
	}

	void refresh() {
		if (mView != null) {
			mView.postInvalidate();
		}
	}
}
