/*
 * Static logging helpers that pass messages to Android's Log only after enableDebugMode() has been
 * called; nothing here turns logging off again. The time helpers format a moment as hours,
 * minutes, seconds and milliseconds for log lines.
 */
package com.cyvitra.sasv2;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log del wrapper. Solo escribe cuando se ha activado con enableDebugMode().
 */
public class SASV2Log {

	private static final String TAG = "SASV2";
	/**
	 * Starts false, so every d and e call is dropped until enableDebugMode() runs.
	 */
	private static boolean debugMode = false;

	private SASV2Log(){
	}

	public static void enableDebugMode(){
		debugMode = true;
	}

	public static void d(String msg){
		d(TAG, msg);
	}

	public static void d(String tag, String msg){
		if (debugMode) {
			// String.valueOf turns a null message into the text "null", so Log never receives
			// null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg){
		e(TAG, msg);
	}

	public static void e(String tag, String msg){
		if (debugMode) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	/**
	 * Hora actual con milisegundos
	 */
	public static String getTime(){
		return getTimeStr(new Date().getTime());
	}

	public static String getTimeStr(long millis){
		// A new formatter per call, 24-hour clock in the default time zone; e.g. 3723004 ms in a
		// UTC zone gives 01:02:03.004.
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(millis));
	}
}
