package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app events (an analytics service, not rebuilt here): it writes
 * what it is told to the Android log.
 */
public class AppEventsLogger {

	public static void activateApp(Application application) {
		Log.i("AppEventsLogger", "activateApp(" + application.getPackageName() + ")");
	}
}
