// Stand-in for the Baidu map SDK's Overlay: something drawn on the map; remove() takes it off.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap mMap;

	int mZIndex;

	public int getZIndex() {
		return mZIndex;
	}

	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}

	public boolean isRemoved() {
		return mMap == null;
	}
}
