package com.dorrotro.heroesinnKR;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.belvotor.eeatsdk.tracker.BaseTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import trackingserver.TrackingServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as the player does, and reads what the native stand-in was told. The process's
 * singletons and the stand-ins' state outlive a test, so each start clears them.
 */
public class Game {

	public static heroesinn start() throws Exception {
		return startController().get();
	}

	public static ActivityController<heroesinn> startController() throws Exception {
		// Nulled so the next start builds fresh managers bound to the new activity.
		setStatic(JNIHspMgr.class, "_mySingleton", null);
		setStatic(KakaoJniMgr.class, "_mySingleton", null);
		// The Facebook token and graph answers are cleared so no login carries over from an
		// earlier test.
		AccessToken.setCurrentAccessToken(null);
		for (String path : new String[] { "me", "me/friends", "me/invitable_friends" }) {
			GraphRequest.putGraphObject(path, null);
		}
		heroesinn.IsFaceBookLoginCancel = false;
		// setup() runs create through resume, so onResume's active-user call has already run when
		// this returns.
		return Robolectric.buildActivity(heroesinn.class).setup();
	}

	public static List<String> nativeLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Starts the tracking server's stand-in and points the SDK's host setting at it. */
	public static TrackingServer trackingServer(String status, String flag, String debug) throws Exception {
		TrackingServer server = new TrackingServer(0, status, flag, debug);
		Bundle settings = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.dorrotro.heroesinnKR").applicationInfo.metaData;
		settings.putString("connect_protocol", "http");
		settings.putString("connect_host", "127.0.0.1:" + server.getPort());
		// Cleared so the tracker reads the new host and protocol instead of one cached by an
		// earlier test.
		setStatic(BaseTracker.class, "cachedConnectHost", null);
		setStatic(BaseTracker.class, "cachedConnectProtocol", null);
		return server;
	}

	/** Waits for the SDK's threads, then runs what they posted to the main thread. */
	public static void awaitSdk() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matches InitThread, SendThread and any other SDK thread by package.
			if (thread.getClass().getName().startsWith("jp.co.belvotor.eeatsdk.")) {
				thread.join();
			}
		}
		// Runs what those threads posted to the main thread, such as ResultHandler's pages.
		shadowOf(getMainLooper()).idle();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// Lets the test write private statics; a final field would still refuse the write.
		field.setAccessible(true);
		field.set(null, value);
	}
}
