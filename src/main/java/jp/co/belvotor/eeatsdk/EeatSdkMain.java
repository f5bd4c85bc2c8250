/*
 * Static entry points for host apps; each builds a fresh EeatRequestSender, so state between calls
 * lives only in SharedPreferences and static fields. Most entry points first reload the stored
 * debug flag, and sendConversion starts its SendThread only when EeatUtil reports a network
 * connection.
 */
package jp.co.belvotor.eeatsdk;

import android.content.Context;

import java.text.SimpleDateFormat;

public class EeatSdkMain {
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public EeatSdkMain(Context context) {
		restoreDebugMode(context);
	}

	public static void adInit(Context context) {
		restoreDebugMode(context);
		EeatRequestSender sender = new EeatRequestSender();
		sender.markAdInit(context);
	}

	public static void logTest(){
		// The true argument forces output even when debug mode is off.
		EeatLogger.d("SDK LOG Debug", true);
		EeatLogger.i("SDK LOG Info", true);
		EeatLogger.e("SDK LOG Error", true);
		EeatLogger.v("SDK LOG Verbose", true);
	}

	public static void resetStatus(Context context) {
		EeatRequestSender sender = new EeatRequestSender();
		sender.resetState(context);
	}

    public static void restoreDebugMode(Context context){
        EeatLogger.restoreDebugMode(context);
    }

	/**
	 * Active User（アクティブユーザ）送信用のスレッドを開始する。
	 *
	 * @param context
	 */
	public static void sendActiveUser(Context context) {
        restoreDebugMode(context);
        InitThread thread = new InitThread(context);
		thread.start();
	}

	public static void sendConversion(Context context, String campaignId, String userId) {
		sendConversion(context, campaignId, userId, 0);
	}

	public static void sendConversion(Context context, String campaignId, String userId, int sales) {
        restoreDebugMode(context);
		EeatRequestSender requestController = new EeatRequestSender();

		EeatLogger.d("EeatSDK Start");
		// The handler is set before any send because the fingerprint path's postUri needs it.
		ResultHandler handler = new ResultHandler(requestController, context);
		requestController.setHandler(handler);

		if (EeatUtil.isNetworkConnected(context)) {
			EeatLogger.d("Device has been connected to the network .");
			SendThread thread = new SendThread(requestController, context, campaignId, userId, sales);
	    	thread.start();
	    } else {
	    	// Offline, nothing is sent and nothing is stored, so the call has no later effect.
	    	EeatLogger.d("Device is not connected to the network .");
	    }

		return;
	}

	/**
	 * ブラウザフラグをOFFにする。
	 *
	 * @param context
	 */
	public static void updateisbrwsFlag(Context context) {
		// Stores false, so later CPA conversions use the direct HTTP path.
		EeatRequestSender requestController = new EeatRequestSender();
		requestController.resetBrowserFlag(context);
	}

	public static void verifyAndroidManifest(Context context) {
		new ManifestChecker(context).runAllChecks();
		return;
	}
}
