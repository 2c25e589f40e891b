// Stand-in for the Baidu map SDK's Marker: an icon standing on a point of the map (anchored at
// the middle of its bottom edge), optionally rotated. A tap inside the rectangle MapView draws
// its icon in counts as a click on the marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private LatLng mPosition;

	private BitmapDescriptor mIcon;

	private float mRotate;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		changed();
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
		changed();
	}

	public float getRotate() {
		return mRotate;
	}

	/** Rotation of the icon in degrees, anticlockwise as in the SDK. */
	public void setRotate(float rotate) {
		mRotate = rotate % 360;
		changed();
	}

	private void changed() {
		if (mMap != null) {
			mMap.refresh();
		}
	}
}
