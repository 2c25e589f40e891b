// Stand-in for the Baidu location SDK's LocationClient. The device is the location source: while
// started it listens to Android's own LocationManager (GPS and/or network provider, as the
// option's mode and openGps say) and, on the main thread, reports the newest fix it knows (the
// latest update or the providers' last known location) to its listeners as a BDLocation: at once
// on start and then every scanSpan ms; with a scanSpan under 1000 once per start or
// requestLocation(). Coordinates are passed on as the device gives them (no datum shift); the
// option's coordinate type is only recorded in the BDLocation. Nothing is reported while no fix
// is known.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

	private final LocationManager mLocationManager;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();

	private LocationClientOption mOption = new LocationClientOption();

	private boolean mStarted = false;

	/** The newest location the providers sent since start. */
	private Location mLatest;

	/** A one-time report is owed: it goes out with the next device update. */
	private boolean mReportOwed = false;

	private final LocationListener mDeviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (isNewer(location, mLatest)) {
				mLatest = location;
			}
			if (mReportOwed) {
				report();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			report();
			if (mOption.getScanSpan() >= 1000) {
				mHandler.postDelayed(this, mOption.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	/** Takes a copy of the option; a started client goes on with the new one at once. */
	public void setLocOption(LocationClientOption option) {
		mOption = option == null ? new LocationClientOption() : new LocationClientOption(option);
		if (mStarted) {
			stopDevice();
			startDevice();
		}
	}

	public LocationClientOption getLocOption() {
		return new LocationClientOption(mOption);
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		startDevice();
	}

	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		stopDevice();
		mLatest = null;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Asks for a report now. Returns 0 if one is coming, 1 if the client is not started. */
	public int requestLocation() {
		// Only 0 or 1 comes back here; the Baidu SDK also returns 2 when no listener is registered
		// and 6 when requests come too often.
		if (!mStarted) {
			return 1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mStarted) {
					report();
				}
			}
		});
		return 0;
	}

	/** The newest fix the device knows now, or null. */
	public BDLocation getLastKnownLocation() {
		Location best = bestFix();
		return best == null ? null : new BDLocation(best, mOption.getCoorType());
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		LocationClientOption.LocationMode mode = mOption.getLocationMode();
		if (mode == LocationClientOption.LocationMode.Device_Sensors
				|| (mode != LocationClientOption.LocationMode.Battery_Saving && mOption.isOpenGps())) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		if (mode != LocationClientOption.LocationMode.Device_Sensors) {
			list.add(LocationManager.NETWORK_PROVIDER);
		}
		return list;
	}

	private void startDevice() {
		if (mLocationManager != null) {
			long minTime = Math.max(1000, mOption.getScanSpan());
			for (String provider : providers()) {
				try {
					mLocationManager.requestLocationUpdates(provider, minTime, 0f, mDeviceListener,
							Looper.getMainLooper());
				} catch (SecurityException e) {
					// no location permission: only last known locations, if readable
				} catch (IllegalArgumentException e) {
					// the device has no such provider
				}
			}
		}
		mHandler.post(mTick);
	}

	private void stopDevice() {
		mHandler.removeCallbacks(mTick);
		mReportOwed = false;
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(mDeviceListener);
			} catch (SecurityException e) {
				// nothing was registered
			}
		}
	}

	private Location bestFix() {
		Location best = mLatest;
		if (mLocationManager != null) {
			for (String provider : providers()) {
				try {
					Location last = mLocationManager.getLastKnownLocation(provider);
					if (isNewer(last, best)) {
						best = last;
					}
				} catch (SecurityException e) {
					// not allowed to read it
				} catch (IllegalArgumentException e) {
					// the device has no such provider
				}
			}
		}
		return best;
	}

	private static boolean isNewer(Location candidate, Location current) {
		if (candidate == null) {
			return false;
		}
		return current == null || candidate.getTime() > current.getTime();
	}

	private void report() {
		Location best = bestFix();
		// Where this stub stays silent, the Baidu SDK calls the listeners with a BDLocation
		// holding a failure code such as 62 or 167.
		if (best == null) {
			// nothing known yet: a one-time client owes the first device update
			mReportOwed = mOption.getScanSpan() < 1000;
			return;
		}
		mReportOwed = false;
		BDLocation location = new BDLocation(best, mOption.getCoorType());
		for (BDLocationListener listener : mListeners) {
			listener.onReceiveLocation(location);
		}
	}
}
