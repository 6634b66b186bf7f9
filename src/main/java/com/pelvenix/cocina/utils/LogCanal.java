/*
 * Static logging helpers that forward text to android.util.Log at each level under the fixed
 * CANAL_COCINA tag, ignoring the caller's TAG argument.
 */
package com.pelvenix.cocina.utils;

import android.util.Log;

public class LogCanal {

	/**
	 * Compile-time switch; when false, every method here logs nothing.
	 */
	final static boolean LOG_CANAL_COCINA=true;
	final static String TAG="CANAL_COCINA";
	
	public static void i(String TAG, String Text){
		if (LOG_CANAL_COCINA) {
			Log.i(LogCanal.TAG, Text);
		}
	}
	public static void e(String TAG, String Text){
		if (LOG_CANAL_COCINA) {
			Log.e(LogCanal.TAG, Text);
		}
	}
	public static void d(String TAG, String Text){
		if (LOG_CANAL_COCINA) {
			Log.d(LogCanal.TAG, Text);
		}
	}
	public static void v(String TAG, String Text){
		if (LOG_CANAL_COCINA) {
			Log.v(LogCanal.TAG, Text);
		}
	}
	public static void w(String TAG, String Text){
		if (LOG_CANAL_COCINA) {
			Log.w(LogCanal.TAG, Text);
		}
	}
	
}
