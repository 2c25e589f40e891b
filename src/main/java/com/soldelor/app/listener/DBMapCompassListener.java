/*
 * Converts each sensor event to a heading in degrees and passes it on only when it differs from
 * the last reported heading. mRotation and mOrientation are buffers reused on every event. mLastX
 * holds the last heading that was reported, not the last one measured. stop unregisters this
 * listener from every sensor it was registered with.
 */
package com.soldelor.app.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 地图指南针: 读方向传感器 (没有旋转矢量传感器时用旧的方向传感器), 把手机朝向 (0-360 度, 顺时针, 0 为正北)
 * 报给 OnOrientationListener. 变化不到 1 度不报. start() 开始监听, stop() 停止.
 */
public class DBMapCompassListener implements SensorEventListener {

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}

	private final SensorManager mSensorManager;

	private OnOrientationListener mOnOrientationListener;

	/**
	 * NaN marks that nothing has been reported yet, so the first event always passes the 1-degree
	 * test.
	 */
	private float mLastX = Float.NaN;

	private final float[] mRotation = new float[9];

	private final float[] mOrientation = new float[3];

	public DBMapCompassListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		mOnOrientationListener = listener;
	}

	public void start() {
		if (mSensorManager == null) {
			return;
		}
		// The rotation vector sensor is preferred; the orientation sensor is used only when the
		// device has none.
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (sensor == null) {
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x;
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
			SensorManager.getRotationMatrixFromVector(mRotation, event.values);
			SensorManager.getOrientation(mRotation, mOrientation);
			// getOrientation gives the azimuth in radians in -π..π, so degrees come out in
			// -180..180; west, for example, is -90.
			x = (float) Math.toDegrees(mOrientation[0]);
		} else {
			x = event.values[0];
		}
		// This maps negatives into 0..360, so -90 becomes 270, while 45 stays 45.
		x = (x + 360) % 360;
		// The difference is not taken around the circle, so moving from 359.5 to 0.2 counts as
		// 359.3 degrees and is reported.
		if (Float.isNaN(mLastX) || Math.abs(x - mLastX) >= 1.0f) {
			mLastX = x;
			if (mOnOrientationListener != null) {
				mOnOrientationListener.onOrientationChanged(x);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
