package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK (a sign-in and Graph service, not rebuilt here; see README). The
 * SDK is ready at once: the callback runs later on the main looper, never inside the call.
 */
public final class FacebookSdk {

	public interface InitializeCallback {
		void onInitialized();
	}

	public static void sdkInitialize(Context context, final InitializeCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onInitialized();
			}
		});
	}
}
