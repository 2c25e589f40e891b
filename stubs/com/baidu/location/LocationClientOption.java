// Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient
// (which device providers it reads, how often it reports, the coordinate type it labels fixes with).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS and network providers. */
		Hight_Accuracy,
		/** Network provider only. */
		Battery_Saving,
		/** GPS provider only. */
		Device_Sensors
	}

	private LocationMode mMode = LocationMode.Hight_Accuracy;

	private String mCoorType = "gcj02";

	private int mScanSpan = 0;

	private boolean mOpenGps = false;

	private boolean mIsNeedAddress = false;

	public LocationClientOption() {
	}

	public LocationClientOption(LocationClientOption other) {
		mMode = other.mMode;
		mCoorType = other.mCoorType;
		mScanSpan = other.mScanSpan;
		mOpenGps = other.mOpenGps;
		mIsNeedAddress = other.mIsNeedAddress;
	}

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	public LocationMode getLocationMode() {
		return mMode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public String getCoorType() {
		return mCoorType;
	}

	/** Report interval in ms; under 1000 the client reports once per start or request. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public int getScanSpan() {
		return mScanSpan;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public boolean isOpenGps() {
		return mOpenGps;
	}

	/** Kept only: the stand-in has no geocoder, fixes carry no address. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return mIsNeedAddress;
	}
}
