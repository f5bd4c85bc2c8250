/*
 * Multidex Application whose onCreate starts a SmartBeat session with screen capture and logcat
 * enabled, and turns on IGAWorks automatic session tracking.
 */
package com.dorrotro.heroesinnKR;

import android.support.multidex.MultiDexApplication;

import com.igaworks.IgawCommon;
import com.smrtbeat.SmartBeat;

public class smbeatapplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		SmartBeat.initAndStartSession(this, "YOUR_SMARTBEAT_API_KEY");
		SmartBeat.enableAutoScreenCapture();
		SmartBeat.enableLogCat();
		IgawCommon.autoSessionTracking(this);
	}
}
