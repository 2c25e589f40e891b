// Stand-in for the Baidu location SDK's BDLocation: one fix reported by the LocationClient
// stand-in, taken from an android.location.Location of the device.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

	/** The fix came from the satellite receiver. */
	public static final int TypeGpsLocation = 61;

	/** The fix came from the network (cell / Wi-Fi) provider, or another non-GPS provider. */
	public static final int TypeNetWorkLocation = 161;

	private double mLatitude;

	private double mLongitude;

	private float mRadius;

	private int mLocType;

	private long mTime;

	private String mCoorType;

	private float mSpeed;

	private float mDirection;

	private double mAltitude;

	public BDLocation() {
	}

	/** A fix made from a device location, in the coordinate type the client was asked for. */
	BDLocation(Location loc, String coorType) {
		mLatitude = loc.getLatitude();
		mLongitude = loc.getLongitude();
		mRadius = loc.hasAccuracy() ? loc.getAccuracy() : 0f;
		// Only 61 or 161 is ever set here; the Baidu SDK also reports failure codes such as 62 or
		// 167.
		mLocType = LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
		mTime = loc.getTime();
		// The type is only a label: the coordinates stay as the device gives them, whereas the
		// Baidu SDK converts fixes to this type.
		mCoorType = coorType;
		mSpeed = loc.hasSpeed() ? loc.getSpeed() : 0f;
		mDirection = loc.hasBearing() ? loc.getBearing() : -1f;
		mAltitude = loc.hasAltitude() ? loc.getAltitude() : 0d;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public int getLocType() {
		return mLocType;
	}

	public void setLocType(int locType) {
		mLocType = locType;
	}

	/** The time of the fix, "yyyy-MM-dd HH:mm:ss" local time. */
	public String getTime() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
				.format(new java.util.Date(mTime));
	}

	public String getCoorType() {
		return mCoorType;
	}

	/** Speed in km/h. */
	public float getSpeed() {
		return mSpeed * 3.6f;
	}

	/** Bearing in degrees clockwise from north, -1 when unknown. */
	public float getDirection() {
		return mDirection;
	}

	public double getAltitude() {
		return mAltitude;
	}

	@Override
	public String toString() {
		return "BDLocation[" + mLatitude + "," + mLongitude + " r=" + mRadius + " type=" + mLocType + "]";
	}
}
