package com.igaworks.adbrix;

import android.util.Log;

/**
 * Stand-in for the IGAWorks adbrix analytics service (not rebuilt here): it writes what it is
 * told, with its arguments, to the Android log.
 */
public class IgawAdbrix {

	private static final String TAG = "IGAWorks";

	public static void firstTimeExperience(String name) {
		Log.i(TAG, "firstTimeExperience(" + name + ")");
	}

	public static void retention(String name) {
		Log.i(TAG, "retention(" + name + ")");
	}

	public static void retention(String name, String subName) {
		Log.i(TAG, "retention(" + name + ", " + subName + ")");
	}
}
