package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Replacement for the GCM client library's receiver (the library is not served): it hands each
 * RECEIVE and REGISTRATION intent to the app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Takes no wake lock, unlike the library's receiver.
		context.startService(intent);
	}
}
