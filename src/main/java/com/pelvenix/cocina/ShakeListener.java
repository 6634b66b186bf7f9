/*
 * Registers itself for accelerometer readings as soon as it is built and compares each reading
 * with the one before. Strong changes that follow each other quickly are counted, and enough of
 * them fire onShake, after which a cool-down must pass before the next shake is reported.
 */
package com.pelvenix.cocina;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction on and reports a shake: the acceleration
 * changing by more than FORCE_THRESHOLD, SHAKE_COUNT times with no more than TIME_GAP between two
 * of them.
 */
public class ShakeListener implements SensorEventListener {

	private static final float FORCE_THRESHOLD = 8f;
	private static final long TIME_GAP = 500;
	private static final int SHAKE_COUNT = 3;
	/**
	 * Minimum milliseconds between two reported shakes.
	 */
	private static final long SHAKE_GAP = 1000;

	public interface OnShakeListener {
		public void onShake();
	}

	private OnShakeListener mShakeListener;
	private float mLastX, mLastY, mLastZ;
	/**
	 * The first reading only sets the baseline; a change needs two readings.
	 */
	private boolean mHasLast = false;
	private int mCount = 0;
	private long mLastForce = 0;
	private long mLastShake = 0;

	public ShakeListener(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is registered and no shake is ever reported.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		long now = System.currentTimeMillis();

		if (mHasLast) {
			// Sum of the absolute per-axis differences; e.g. from (0, 0, 9.8) to (5, 4, 9.8) gives
			// 9, above the threshold of 8.
			float change = Math.abs(x - mLastX) + Math.abs(y - mLastY) + Math.abs(z - mLastZ);
			if (change > FORCE_THRESHOLD) {
				// A strong change more than TIME_GAP after the previous one starts a new run at
				// one.
				if (now - mLastForce > TIME_GAP) {
					mCount = 0;
				}
				mCount++;
				mLastForce = now;
				// Three strong changes each within 500 ms of the last fire onShake, unless the
				// last shake was 1000 ms ago or less; then the count keeps growing and fires on
				// the first strong change after the gap.
				if (mCount >= SHAKE_COUNT && now - mLastShake > SHAKE_GAP) {
					mLastShake = now;
					mCount = 0;
					if (mShakeListener != null) {
						mShakeListener.onShake();
					}
				}
			}
		}
		// The baseline moves with every reading, so a slow drift never adds up to a strong change.
		mLastX = x;
		mLastY = y;
		mLastZ = z;
		mHasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
