// Stand-in for the Baidu map SDK's UiSettings: the map's gesture and compass switches. The
// compass, when enabled, is drawn by MapView in the top left corner.
package com.baidu.mapapi.map;

public final class UiSettings {

	private final BaiduMap mMap;

	private boolean mOverlookingGesturesEnabled = true;

	private boolean mCompassEnabled = false;

	UiSettings(BaiduMap map) {
		mMap = map;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		mOverlookingGesturesEnabled = enabled;
	}

	public boolean isOverlookingGesturesEnabled() {
		return mOverlookingGesturesEnabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
		mMap.refresh();
	}

	public boolean isCompassEnabled() {
		return mCompassEnabled;
	}
}
