// Stand-in for the ad SDK's helpers: the logging switch and dp conversion.
package com.smartadserver.android.library.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class SASUtil {

	public static boolean logEnabled = false;

	public static void enableLogging() {
		logEnabled = true;
	}

	public static int getDimensionInPixels(int dp, Resources resources) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
}
