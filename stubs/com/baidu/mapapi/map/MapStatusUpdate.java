// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map camera, applied by
// BaiduMap.animateMapStatus.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

	final MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}

	/** The camera after this update, given the one before it. Unset fields keep the old value. */
	MapStatus applyTo(MapStatus old) {
		if (old == null || mStatus.target != null) {
			return mStatus;
		}
		return new MapStatus(old.target, mStatus.zoom, mStatus.overlook);
	}
}
