// Stand-in for the Baidu map SDK's OverlayOptions: the description of an overlay that
// BaiduMap.addOverlay turns into an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	int mZIndex = 0;

	/** Makes the overlay described, owned by the given map. */
	abstract Overlay createOverlay(BaiduMap map);
}
