package com.smrtbeat;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the SmartBeat crash reporting service (not rebuilt here): it writes what it is
 * told, with its arguments, to the Android log.
 */
public class SmartBeat {

	private static final String TAG = "SmartBeat";

	public static void initAndStartSession(Application application, String apiKey) {
		Log.i(TAG, "initAndStartSession(" + application.getPackageName() + ", " + apiKey + ")");
	}

	public static void enableAutoScreenCapture() {
		Log.i(TAG, "enableAutoScreenCapture()");
	}

	public static void enableLogCat() {
		Log.i(TAG, "enableLogCat()");
	}
}
