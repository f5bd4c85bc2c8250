package jp.co.belvotor.eeatsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Loads each URI that the sender posts in a WebView, on the main thread whichever thread posts it.
 */
class ResultHandler extends Handler {

	private final EeatRequestSender sender;
	private final Context context;

	ResultHandler(EeatRequestSender sender, Context context) {
		// Bound to the main looper, so loading runs on the thread WebView needs. msg.obj must be
		// the URI string.
		super(Looper.getMainLooper());
		this.sender = sender;
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		sender.openWebView(context, (String) msg.obj);
	}
}
