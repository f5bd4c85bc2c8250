package jp.co.belvotor.eeatsdk;

import android.content.Context;

/**
 * Sends the daily active user off the caller's thread.
 */
class InitThread extends Thread {

	private final Context context;

	InitThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// The send runs here because Android forbids network calls on the main thread.
		new EeatRequestSender().sendDauIfNeeded(context);
	}
}
