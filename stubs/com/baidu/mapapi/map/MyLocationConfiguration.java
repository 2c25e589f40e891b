// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the my-location layer is shown
// (mode, whether the direction is drawn, an optional custom icon; null = the default dot).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		/**
		 * Only NORMAL exists here, while the SDK's LocationMode also offers FOLLOWING and COMPASS.
		 */
		NORMAL
	}

	public final LocationMode locationMode;

	public final boolean enableDirection;

	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode == null ? LocationMode.NORMAL : mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
