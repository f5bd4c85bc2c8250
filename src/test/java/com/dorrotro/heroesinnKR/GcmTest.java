/*
 * Checks GCM push handling end to end: each test broadcasts a GCM intent, expects the receiver to
 * start GCMIntentService, and runs that service's handler by hand before checking what it left
 * behind. Registration is checked by reading the stored id back through JNIHspMgr. A pushed
 * message is checked as a notification, a toast and, with the screen off, a started
 * GCMPushDialogActivity. Before each push the test fills in the ActivityManager, PowerManager and
 * package manager shadows that the code reads. The dialog tests build that activity directly and
 * share the static GCMPushDialogActivity.sInstance with the code under test.
 */
package com.dorrotro.heroesinnKR;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GCM's intents, from Google's service through the receiver to the app's service.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

	/** Sends a GCM intent as Google's service does, and runs the service the receiver starts. */
	private static void deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		// Idling the main looper delivers the queued broadcast, so the receiver has run before the
		// started service is looked for.
		shadowOf(getMainLooper()).idle();

		// getNextStartedService gives null when no service was started, so a receiver that started
		// nothing fails here with an exception rather than an assertion.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service is only created, never started, so its handler does not run by itself;
		// onHandleIntent is declared in GCMBaseIntentService, so it is looked up there, opened
		// with setAccessible and called on the test thread.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
		Method onHandleIntent = GCMBaseIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(service, started);
		// Runs whatever the handler posted to the main looper, such as the notification or toast.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void registrationIdIsStored() throws Exception {
		heroesinn game = Game.start();
		// A fresh game holds an empty id, so the value checked below can only come from the push.
		assertEquals("", JNIHspMgr.getGCMRegistrationId());
		// Drops the services Game.start launched, so deliver's getNextStartedService sees the one
		// the receiver started and not an older one.
		shadowOf(game.getApplication()).clearStartedServices();

		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-123"));

		assertEquals("reg-123", JNIHspMgr.getGCMRegistrationId());
	}

	@Test
	public void pushReachesThePlayerOutsideTheGame() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher as the top task and the game's process as cached together stand for a
		// player who is outside the game.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		activityManager.setTasks(Collections.singletonList(top));
		activityManager.setProcesses(Collections.singletonList(game));
		// The launcher is registered with a MAIN/HOME/DEFAULT filter, so its component resolves as
		// a home activity that matches the top task.
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(top.topActivity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(top.topActivity, home);

		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New quest!"));

		// get(0) throws if no notification was posted; the message must come through as the
		// notification's text.
		assertEquals("New quest!", shadowOf(app.getSystemService(NotificationManager.class))
				.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		// The toast is posted from a thread of its own.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			// At most 200 rounds of 10 ms, about two seconds, each idling the main looper so a
			// toast queued from the other thread gets shown.
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals("New quest!", ShadowToast.getTextOfLatestToast());

		// Recent platforms list only the app's own tasks: none while the game is closed. With the
		// screen off and no dialog open, the push opens the dialog.
		activityManager.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		// Screen off is one of the two conditions the comment above names for opening the dialog.
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
		// Clearing the static instance makes the code see no dialog as open.
		GCMPushDialogActivity.sInstance = null;
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Still here"));
		Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GCMPushDialogActivity.class.getName(), dialog.getComponent().getClassName());
		// The dialog activity receives the pushed text in its "message" extra.
		assertEquals("Still here", dialog.getStringExtra("message"));
	}

	/**
	 * Kept so a test can destroy the dialog activity later; each pushDialog call replaces it.
	 */
	private ActivityController<GCMPushDialogActivity> dialogActivity;

	/**
	 * setup runs the activity through its create, start and resume steps; the dialog it shows must
	 * be the latest AlertDialog and carry the "message" extra as its text.
	 */
	private AlertDialog pushDialog() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GCMPushDialogActivity.class).putExtra("message", "Come back!");
		dialogActivity = Robolectric.buildActivity(GCMPushDialogActivity.class, intent).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Come back!", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void pushDialogGoOpensTheGame() {
		AlertDialog dialog = pushDialog();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(heroesinn.class.getName(), started.getComponent().getClassName());
		// sInstance must point at the activity that showed the dialog, and that activity must be
		// finishing after the click.
		assertTrue(GCMPushDialogActivity.sInstance.isFinishing());
	}

	@Test
	public void pushDialogSeeLaterOnlyCloses() {
		AlertDialog dialog = pushDialog();

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();

		// Null means the negative button started no activity, unlike the positive one, which opens
		// heroesinn.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(GCMPushDialogActivity.sInstance.isFinishing());

		// The lock screen that the dialog set aside comes back when the dialog is gone.
		KeyguardManager.KeyguardLock keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class).newKeyguardLock("test");
		assertFalse(shadowOf(keyguard).isEnabled());
		dialogActivity.destroy();
		assertTrue(shadowOf(keyguard).isEnabled());
	}
}
