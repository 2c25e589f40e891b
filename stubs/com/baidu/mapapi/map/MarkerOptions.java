// Stand-in for the Baidu map SDK's MarkerOptions: position, icon and z-index of a Marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;

	private BitmapDescriptor mIcon;

	private float mRotate;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		mRotate = rotate;
		return this;
	}

	@Override
	Overlay createOverlay(BaiduMap map) {
		if (mPosition == null) {
			throw new IllegalArgumentException("marker's position can not be null");
		}
		if (mIcon == null) {
			throw new IllegalArgumentException("marker's icon can not be null");
		}
		Marker marker = new Marker(mPosition, mIcon);
		marker.mZIndex = mZIndex;
		marker.setRotate(mRotate);
		return marker;
	}
}
