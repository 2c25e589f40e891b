// Stand-in for the Baidu map SDK's MapStatus: the camera of the map (centre, zoom level 3-21,
// overlook angle), built with MapStatus.Builder.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public static final float MIN_ZOOM = 3.0f;

	public static final float MAX_ZOOM = 21.0f;

	public final LatLng target;

	public final float zoom;

	public final float overlook;

	MapStatus(LatLng target, float zoom, float overlook) {
		this.target = target;
		this.zoom = zoom;
		this.overlook = overlook;
	}

	@Override
	public String toString() {
		return "target: " + target + ", zoom: " + zoom + ", overlook: " + overlook;
	}

	public static final class Builder {

		private LatLng mTarget;

		private float mZoom = 12.0f;

		private float mOverlook = 0.0f;

		public Builder() {
		}

		public Builder(MapStatus previous) {
			if (previous != null) {
				mTarget = previous.target;
				mZoom = previous.zoom;
				mOverlook = previous.overlook;
			}
		}

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public Builder zoom(float zoom) {
			mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
			return this;
		}

		public Builder overlook(float overlook) {
			// the SDK's overlook runs from 0 (straight down) to -45 degrees
			mOverlook = Math.max(-45.0f, Math.min(0.0f, overlook));
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mTarget, mZoom, mOverlook);
		}
	}
}
