/*
 * Tests the tracking SDK through EeatSdkMain against a local TrackingServer that
 * Game.trackingServer starts, which records each request path and answers with the given status,
 * flag and debug values. After each send Game.awaitSdk is called before anything is checked: the
 * server's requests, the activity Robolectric saw started, the SDK's preferences and log, and the
 * static EeatRequestSender.resultStatus that holds the outcome of the last send. From the
 * assertions, a first install conversion fetches /qsdk_cp and its status picks the route: 1 opens
 * /qsp_cpi_trac in a browser, 2 does so and also loads /qadtruth, 0 sends /qsp_cp_socket_trac to
 * the server.
 */
package jp.co.belvotor.eeatsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.dorrotro.heroesinnKR.Game;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import trackingserver.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracking SDK's jobs, from EeatSdkMain's calls, against the tracking server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EeatSdkTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private TrackingServer server;

	/**
	 * Tests that never start a server leave the field null; the others have it stopped here even
	 * when the test stopped it already.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Sends the install conversion for user "u1" to a server that answers status, flag and debug. */
	private void sendCpi(String status, String flag, String debug) throws Exception {
		// Each call replaces the field with a new server, whose request list starts empty.
		server = Game.trackingServer(status, flag, debug);
		EeatSdkMain.sendConversion(app, "0", "u1");
		Game.awaitSdk();
	}

	/**
	 * Takes the next started activity off Robolectric's queue and requires it to be a VIEW intent;
	 * a missing one fails with an exception.
	 */
	private Uri openedUri() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	/**
	 * Reads true while the SDK has never written brws_flag, so false shows that the SDK stored it.
	 */
	private boolean browserFlag() {
		return app.getSharedPreferences("eeafRequestPreference", Context.MODE_PRIVATE).getBoolean("brws_flag", true);
	}

	@Test
	public void browserCpiCarriesItsSignedDigest() throws Exception {
		sendCpi("1", "0", "0");

		// Request 0 is always the campaign fetch, with the site id from the manifest metadata.
		assertEquals("/qsdk_cp?csid=YOUR_EEAT_SITE_ID", server.requests.get(0));
		Uri cpi = openedUri();
		assertEquals("/qsp_cpi_trac", cpi.getPath());
		assertEquals("0", cpi.getQueryParameter("cp"));
		assertEquals("u1", cpi.getQueryParameter("uid"));
		assertEquals("1", cpi.getQueryParameter("result"));
		assertEquals("1", cpi.getQueryParameter("ad_init"));
		// The digest is HMAC-SHA256 over "conversion_time:upid:7.4.0:site id", keyed by the
		// secret; %064x writes it as 64 lowercase hex digits and keeps the leading zeros that
		// BigInteger.toString(16) would drop.
		String signed = cpi.getQueryParameter("conversion_time") + ":" + cpi.getQueryParameter("upid") + ":7.4.0:YOUR_EEAT_SITE_ID";
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("YOUR_EEAT_SECRET_KEY".getBytes("UTF-8"), "HmacSHA256"));
		assertEquals(String.format("%064x", new java.math.BigInteger(1, mac.doFinal(signed.getBytes("UTF-8")))), cpi.getQueryParameter("digest"));
		assertEquals(ActionType.CPI, EeatRequestSender.resultStatus);
	}

	@Test
	public void fingerprintingAlsoLoadsAWebView() throws Exception {
		// Debug "1" turns the SDK's log on, where the WebView's load shows.
		sendCpi("2", "0", "1");

		assertEquals("/qsp_cpi_trac", openedUri().getPath());
		// The WebView's load shows only as a log line naming /qadtruth on this server's port, so
		// the SDK's log is searched for it.
		boolean loaded = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EeatLogger.LOG_TAG)) {
			loaded |= item.msg.startsWith(" LOG: request uri: http://127.0.0.1:" + server.getPort() + "/qadtruth?");
		}
		assertTrue(loaded);
		assertEquals(ActionType.CPI_FINGERPRINTING, EeatRequestSender.resultStatus);
	}

	@Test
	public void browserOffSendsToTheServer() throws Exception {
		sendCpi("0", "0", "0");

		// Index 1 follows the /qsdk_cp fetch at index 0.
		assertTrue(server.requests.get(1).startsWith("/qsp_cp_socket_trac?conversion_time="));
		assertNull(shadowOf(app).getNextStartedActivity());
		// The browser-off answer is stored, so later sends can take the server route.
		assertFalse(browserFlag());
		assertEquals(ActionType.CPI_BROWSER_OFF, EeatRequestSender.resultStatus);
	}

	@Test
	public void cpiGoesOutOnceUntilReset() throws Exception {
		sendCpi("0", "0", "0");
		EeatSdkMain.sendConversion(app, "0", "u1");
		Game.awaitSdk();
		// A second conversion sends nothing: the server still has only the fetch and the socket
		// request.
		assertEquals(ActionType.CPI_NO_FIRST_REQUEST, EeatRequestSender.resultStatus);
		assertEquals(2, server.requests.size());

		EeatSdkMain.resetStatus(app);
		EeatSdkMain.sendConversion(app, "0", "u1");
		Game.awaitSdk();
		// resetStatus lets the next conversion start over with a new /qsdk_cp fetch, at index 2.
		assertEquals(ActionType.CPI_BROWSER_OFF, EeatRequestSender.resultStatus);
		assertEquals("/qsdk_cp?csid=YOUR_EEAT_SITE_ID", server.requests.get(2));
	}

	@Test
	public void cpaFollowsTheBrowserFlag() throws Exception {
		server = Game.trackingServer("1", "0", "0");
		EeatSdkMain.adInit(app);

		EeatSdkMain.sendConversion(app, "7", "u1", 300);
		Game.awaitSdk();
		// A CPA sends no /qsdk_cp fetch first; its request is index 0 and carries the sales
		// amount.
		Uri cpa = Uri.parse(server.requests.get(0));
		assertEquals("/qsp_cpa_trac", cpa.getPath());
		assertEquals("300", cpa.getQueryParameter("sales"));
		assertEquals("0", cpa.getQueryParameter("ad_init"));
		assertEquals(ActionType.CPA, EeatRequestSender.resultStatus);

		EeatSdkMain.updateisbrwsFlag(app);
		EeatSdkMain.sendConversion(app, "7", "u1", 300);
		Game.awaitSdk();
		// After updateisbrwsFlag the CPA takes the socket route instead.
		assertTrue(server.requests.get(1).startsWith("/qsp_cp_socket_trac?"));
		assertEquals(ActionType.CPA_BROWSER_OFF, EeatRequestSender.resultStatus);

		// With no server to answer, the conversion reports that it was not sent.
		server.stop();
		// With the server stopped, sendConversion returns false.
		assertFalse(new EeatRequestSender().sendConversion(app, "7", "u1", 300));
	}

	@Test
	public void activeUserIsSentOnlyAfterTheCpi() throws Exception {
		server = Game.trackingServer("0", "0", "0");
		EeatSdkMain.sendActiveUser(app);
		Game.awaitSdk();
		// Before any install conversion, an active-user send makes no request.
		assertTrue(server.requests.isEmpty());

		EeatSdkMain.sendConversion(app, "0", "u1");
		Game.awaitSdk();
		EeatSdkMain.sendActiveUser(app);
		Game.awaitSdk();
		// Index 2 follows the /qsdk_cp fetch and the socket conversion.
		assertTrue(server.requests.get(2).startsWith("/qsp_dau_trac?conversion_time="));

		// With no server to answer, the active user is not reported as sent.
		server.stop();
		EeatRequestSender sender = new EeatRequestSender();
		sender.saveDauDate(app, "");
		// With no server to answer, sendDauIfNeeded returns false.
		assertFalse(sender.sendDauIfNeeded(app));
	}

	@Test
	public void serverDebugValueSetsAndKeepsTheFlag() throws Exception {
		sendCpi("0", "0", "1");
		EeatLogger.IS_DEBUG_MODE = false;
		// The server's debug value "1" was stored, so restoreDebugMode turns debug mode back on
		// after the flag was cleared.
		EeatSdkMain.restoreDebugMode(app);
		assertTrue(EeatLogger.IS_DEBUG_MODE);
		server.stop();

		EeatSdkMain.resetStatus(app);
		// sendCpi starts a new server after the reset, so its request count starts from zero.
		sendCpi("0", "0", "on");
		assertTrue(EeatLogger.IS_DEBUG_MODE);
		assertEquals(1, server.requests.size());
		assertTrue(new EeatRequestSender().isCpiDone(app));
	}

	@Test
	public void nothingIsSentWithoutNetwork() throws Exception {
		// A null active network makes the SDK skip sending: the server sees no request and the CPI
		// is not marked done.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		sendCpi("1", "0", "0");

		assertTrue(server.requests.isEmpty());
		assertFalse(new EeatRequestSender().isCpiDone(app));
	}

	@Test
	public void manifestCheckNamesWhatIsLacking() throws Exception {
		server = Game.trackingServer("0", "0", "0");
		EeatSdkMain.verifyAndroidManifest(app);
		assertEquals(" LOG: AndroidManifest.xml has every permission and setting the SDK needs", lastSdkLog());

		// Removing site_id from the package info Robolectric serves makes the check name that key
		// as lacking.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("site_id");
		EeatSdkMain.verifyAndroidManifest(app);
		assertEquals(" LOG: AndroidManifest.xml lacks <meta-data android:name=\"site_id\" />", lastSdkLog());
	}

	/**
	 * Gives the last message under the SDK's tag that starts with " LOG: ", or null when there is
	 * none.
	 */
	private static String lastSdkLog() {
		String last = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EeatLogger.LOG_TAG)) {
			if (item.msg.startsWith(" LOG: ")) {
				last = item.msg;
			}
		}
		return last;
	}

	@Test
	public void logTestLogsWithDebugOff() {
		EeatLogger.IS_DEBUG_MODE = false;
		// logTest writes its line even with debug mode off.
		EeatSdkMain.logTest();
		assertEquals(" LOG: SDK LOG Verbose", lastSdkLog());
	}

	@Test
	public void queryParamsJoinWithQuestionMarkThenAmpersand() {
		// The first parameter is joined with "?" and the second with "&".
		assertEquals("http://h/p?a=1&b=2", EeatUtil.appendQueryParam(EeatUtil.appendQueryParam("http://h/p", "a", "1"), "b", "2"));
	}
}
