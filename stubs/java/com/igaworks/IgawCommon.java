package com.igaworks;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the IGAWorks analytics service (not rebuilt here): it writes what it is told, with
 * its arguments, to the Android log.
 */
public class IgawCommon {

	public static void autoSessionTracking(Application application) {
		Log.i("IGAWorks", "autoSessionTracking(" + application.getPackageName() + ")");
	}
}
