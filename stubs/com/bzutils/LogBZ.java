// Replacement for the utility library's logger: writes to android.util.Log.
package com.bzutils;

import android.util.Log;

public class LogBZ {

	private static final String TAG = "LogBZ";
	private static LogBZ instance;

	public static synchronized LogBZ getInstance() {
		if (instance == null) {
			instance = new LogBZ();
		}
		return instance;
	}

	public void d(String message) {
		Log.d(TAG, message);
	}

	public void e(String message) {
		Log.e(TAG, message);
	}

	public void printStackTrace(Throwable throwable) {
		Log.e(TAG, throwable.getMessage(), throwable);
	}
}
