package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google Play's in-app billing (a billing service, not rebuilt here). Every purchase
 * is answered unpaid; only a test's own call to setAnswer gives another answer. The answer comes
 * on the UI thread, with Play's response code and, when paid, the purchase's JSON and signature.
 */
public class GooglePlayBilling {

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 6;

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(int response, String purchaseData, String signature);
	}

	private static int answerResponse = RESULT_ERROR;
	private static String answerPurchaseData = null;
	private static String answerSignature = null;

	public static synchronized void setAnswer(int response, String purchaseData, String signature) {
		answerResponse = response;
		answerPurchaseData = purchaseData;
		answerSignature = signature;
	}

	public static synchronized void purchase(Activity activity, String type, String sku, String developerPayload,
			final OnPurchaseFinishedListener listener) {
		Log.i("GooglePlayBilling", "purchase(" + type + ", " + sku + ", " + developerPayload + ")");

		final int response = answerResponse;
		final String purchaseData = answerPurchaseData;
		final String signature = answerSignature;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(response, purchaseData, signature);
			}
		});
	}
}
