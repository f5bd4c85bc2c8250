/*
 * Sends CPI, CPA and DAU tracking requests, picking the path from campaignId and from flags kept
 * in the "eeafRequestPreference" SharedPreferences file. sendConversion is the entry point: the
 * first call with campaign "0" fetches a JSON config whose status picks a browser-opened CPI URL,
 * a handler-posted fingerprint URL plus that browser request, or a direct HTTP request. Later
 * calls with other campaign ids send CPA by browser tracker or direct HTTP according to the stored
 * browser flag. Entry points call loadTimeout before any request because getHttpParams caches the
 * timeout the first time it builds parameters.
 */
package jp.co.belvotor.eeatsdk;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import jp.co.belvotor.eeatsdk.tracker.CpSocketTracker;
import jp.co.belvotor.eeatsdk.tracker.CpTracker;
import jp.co.belvotor.eeatsdk.tracker.CpaTracker;
import jp.co.belvotor.eeatsdk.tracker.CpiTracker;
import jp.co.belvotor.eeatsdk.tracker.DauTracker;
import jp.co.belvotor.eeatsdk.tracker.QadTruthTracker;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class EeatRequestSender {

	/**
	 * Static and set by each send method, so it reflects the most recent branch taken across all
	 * instances.
	 */
	public static ActionType resultStatus;
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Handler handler;
	/**
	 * Zero until loadTimeout runs, and HttpConnectionParams treats 0 as no timeout.
	 */
	private int timeoutMs = 0;
	private HttpParams httpParams = null;
	@SuppressLint("UseSparseArrays") private Map<Integer, String> statusMessages =
			new SendTypeMap(this);

	private HttpParams getHttpParams() {
		// Built once per instance and reused, so changes to timeoutMs after the first request do
		// not reach later requests.
		if (httpParams == null) {
			HttpParams params = new DefaultHttpClient().getParams();
			 HttpConnectionParams.setSocketBufferSize(params, 4096);
			 HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
			 HttpConnectionParams.setSoTimeout(params, timeoutMs);
			 HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			httpParams = params;
		}
		return httpParams;
	}

	private void openUri(Context context, Uri uri) {
		EeatLogger.d("request uri: " + uri.toString());

		// Prefers the stock browser activity by explicit component when the setting allows and
		// that activity exists; otherwise any ACTION_VIEW handler receives the URI.
		if (EeatUtil.isDefaultBrowserEnabled(context)) {
			if (isClassAvailable(context, "com.android.browser.BrowserActivity")) {
				EeatLogger.d("android default browser is exist");
				Intent intent = new Intent();
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				intent.setAction(Intent.ACTION_VIEW);

				context.startActivity(intent);
			} else {
				EeatLogger.d("android default browser is not exist");
				openInBrowser(context, uri);
			}
		} else {
			openInBrowser(context, uri);
		}
	}

	private void saveBrowserFlag(Context context, Boolean flag) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("brws_flag", flag);
		editor.commit();
	}

	private void openInBrowser(Context context, Uri uri) { // Other Browser
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		context.startActivity(intent);
	}

	private boolean isClassAvailable(Context context, String name) {
		try {
			// The browser's class is in another app, so the package manager is asked, not this class loader.
			context.getPackageManager().getActivityInfo(new ComponentName("com.android.browser", name), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void saveCpPoint(Context context, String cpPoint) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString("cp_point", cpPoint);
		editor.commit();
	}


	/**
	 * Sends the data as a plain HTTP GET instead of through a browser, and counts any non-null
	 * body as success.
	 */
	private boolean requestBrowserOff(Context context, String campaignId, String userId, int sales) {
		String strUrl = new CpSocketTracker(context)
			.setCampaignId(campaignId)
			.setUserId(userId)
			.setSales(sales)
			.buildUrl();
		String result = httpGet(strUrl);
		EeatLogger.d("BrowerOFF:" + strUrl);
		return result != null;
	}

	private void loadTimeout(Context context) {
		String packageName = context.getPackageName();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// Reads the "timeout" meta-data integer, defaulting to 5000 ms when the key is absent.
			this.timeoutMs = info.metaData.getInt("timeout", 5000);
		} catch (PackageManager.NameNotFoundException e) {
			this.timeoutMs = 5000;
		}
	}

	private boolean isRequestSent(Context context) {
		return getPrefs(context).getBoolean("request_send", false);
	}

	private boolean isBrowserFlagSet(Context context) {
		// Defaults to true, so CPA goes through sendCpaRequest until a browser-off CPI or
		// resetBrowserFlag stores false.
		return getPrefs(context).getBoolean("brws_flag", true);
	}

	private String getCpPoint(Context context) {
		// The flag value from the first response, or "0" until a browser CPI path saves one;
		// sendCpaRequest passes it as the app id.
		return getPrefs(context).getString("cp_point", "0");
	}

	private void markRequestSent(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("request_send", true);
		editor.commit();
	}

	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("eeafRequestPreference", Context.MODE_PRIVATE);
	}

	public Boolean sendConversion(Context context, String campaignId, String userId, int monetary) {
		loadTimeout(context);

		String result = "";
		String strUrl = "";
		// False when a CPA or browser-off request gets no answer.
		boolean sent = true;

		try {

			EeatLogger.d("eeaf send conversion started");

			// This branch runs once: markRequestSent stores request_send, so later "0" calls fall
			// to the final else. If the request or parsing throws before that, request_send stays
			// false and a later call retries, though cpi_done is already set.
			if (!isRequestSent(context) && campaignId.equals("0")) {
				// First Send
				EeatLogger.d("first request");

				// Set before the network call, so sendDauIfNeeded can start sending even if this
				// first request fails.
				markCpiDone(context);

				strUrl = new CpTracker(context).buildUrl();
				result = httpGet(strUrl);

				EeatLogger.e("debug_mode " + strUrl);

				// A body lacking status, flag or debug, or with a non-numeric debug, throws into
				// the catch below, which returns false.
				JSONObject json = new JSONObject(result);
				String cp_status = json.getString("status");
				String cp_point = json.getString("flag");

                boolean isDebugMode = false;
                // Any nonzero debug value, e.g. "2", turns debug logging on and persists it
                // through setDebugMode.
                if(Integer.parseInt(json.getString("debug")) != 0){
                    isDebugMode = true;
                }
                EeatLogger.setDebugMode(context, isDebugMode);
				EeatLogger.d("Response : " + result);
				EeatLogger.d("Status :" + cp_status);
				EeatLogger.d("flag:" + cp_point);

				markRequestSent(context);

				// Status "1" opens the CPI URL in a browser, "2" also posts the fingerprint URL to
				// the handler, and any other value, e.g. "0", sends over HTTP and stores browser
				// flag false.
				if (cp_status.equals("1")) {
					sendCpiRequest(context, campaignId, userId, monetary, cp_point);
				} else if (cp_status.equals("2")) {
					sendCpiFingerprinting(context, campaignId, userId, monetary, cp_point);
				} else {
					// Offの場合
					sent = sendCpiBrowserOff(context, campaignId, userId, monetary);
				}

			} else if (!campaignId.equals("0")) {
				// Send CPA
				EeatLogger.d("CPA : " + campaignId);

				if (isBrowserFlagSet(context)) {
					sent = sendCpaRequest(context, campaignId, userId, monetary);
				} else {
					sent = sendCpaBrowserOff(context, campaignId, userId, monetary);
				}

			} else {
				// Nothing is sent here, yet sent stays true, so the method still returns true.
				EeatRequestSender.resultStatus = ActionType.CPI_NO_FIRST_REQUEST;
				EeatLogger.d("It is not the first request to CPI");
			}
		} catch (Exception e) {
			EeatLogger.d(e.getMessage());
			return false;
		}

		EeatLogger.d("request end");
		return sent;
	}

	/**
	 * Sends a GET request and returns the response body, or null on failure.
	 *
	 * @param url
	 */
	public String httpGet(String url) {
		HttpGet request = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient(getHttpParams());
		request.setHeader("Connection", "Keep-Alive");

		try {
			// Non-200 replies make the handler throw, so they end in the catch and return null
			// just like network errors.
			return client.execute(request, new StringResponseHandler(this, url));
		} catch (Exception e) {
			EeatLogger.e("android.permission.INTERNET might not be set in AndroidManifest.xml. Or you are offline right now." + e);
		} finally {
			// Each call uses a new client and shuts its connection manager down, so connections
			// are not reused between calls despite the Keep-Alive header.
			client.getConnectionManager().shutdown();
		}

		return null;
	}

	/**
	 * setHandler must have been called first, since the handler field starts null.
	 */
	public void postUri(Uri uri) {
		Message msg = new Message();
		msg.obj = uri.toString();
		this.handler.sendMessage(msg);
	}

    public void setHandler(Handler newHandler){
        this.handler = newHandler;
    }

    public boolean sendDauIfNeeded(Context context) {
        loadTimeout(context);
        Calendar calendar = Calendar.getInstance();
        // The stored value includes hours, minutes and seconds, so updateDauDate sees a new value
        // whenever at least a second has passed since the last stored time.
        String nowDateTime = dateFormat.format(calendar.getTime());

        boolean isSendDau = false;
        // Nothing is sent before a first conversion sets cpi_done; updateDauDate runs only after
        // that check and stores the new time before the request, so a failed send is not retried
        // with the same timestamp.
        if (isCpiDone(context) && updateDauDate(context, nowDateTime)) {
            DauTracker tracker = new DauTracker(context);
            String url = tracker.buildUrl();
            isSendDau = httpGet(url) != null;
        }

        return isSendDau;
    }

	public boolean updateDauDate(Context context, String nowDateTime) {
		boolean isUpdate = false;
		String lastDateTime = getDauDate(context);
		// The empty default from getDauDate makes the first check save and return true.
		if (!nowDateTime.equals(lastDateTime)) {
			saveDauDate(context, nowDateTime);
			isUpdate = true;
		}

		return isUpdate;
	}

	public boolean sendCpiRequest(Context context, String campaignId, String userId, int sales, String cpPoint) {
		resultStatus = ActionType.CPI;
		String strUrl = new CpiTracker(context)
		.setCampaignId(campaignId).setBrowserStatus(cpPoint).setUserId(userId)
		.setAdInit(isAdInitialized(context))
		.buildUrl();
		EeatLogger.d("CPI Request URL " + strUrl);
		openUri(context, Uri.parse(strUrl));

		saveCpPoint(context, cpPoint);
		saveBrowserFlag(context, true);
		return true;
	}

	public void markCpiDone(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("cpi_done", true);
		editor.commit();
	}

	public void saveDauDate(Context context, String nowString) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString("dau_date", nowString);
		editor.commit();
	}

	public boolean sendCpiBrowserOff(Context context, String campaignId, String userId, int sales) {
		// Stores browser flag false even when the request fails, so later CPA calls use
		// sendCpaBrowserOff.
		resultStatus = ActionType.CPI_BROWSER_OFF;
		boolean sent = requestBrowserOff(context, campaignId, userId, sales);
		saveBrowserFlag(context, false);
		return sent;
	}

	public boolean sendCpiFingerprinting(Context context, String campaignId, String userId, int sales, String cpPoint) {
		// Posts the fingerprint URL through postUri, then repeats the browser-opened CPI request
		// of sendCpiRequest; both steps save the same cp point and flag.
		resultStatus = ActionType.CPI_FINGERPRINTING;

		// Fingerprinting request, passed to the handler
		String strUrl = new QadTruthTracker(context)
			.setCampaignId(campaignId).setBrowserStatus(cpPoint).setUserId(userId)
			.setAdInit(isAdInitialized(context))
			.buildUrl();
		EeatLogger.d("EEAF:cpi:" + strUrl);
		postUri(Uri.parse(strUrl));

		saveCpPoint(context, cpPoint);
		saveBrowserFlag(context, true);

		EeatLogger.d("CPI+BrowsOFF+AdTruth" + strUrl);

		//CPI + BrowserON
		strUrl = new CpiTracker(context)
			.setCampaignId(campaignId).setBrowserStatus(cpPoint).setUserId(userId)
			.setAdInit(isAdInitialized(context))
			.buildUrl();
		EeatLogger.d("EEAF:cpi " + strUrl);
		openUri(context, Uri.parse(strUrl));

		saveCpPoint(context, cpPoint);
		saveBrowserFlag(context, true);

		EeatLogger.d("CPI+BrowsON " + strUrl);

		return true;
	}

	/**
	 * Creates a WebView attached to no layout and loads the URI with JavaScript on; the view is
	 * held only in a local variable, and errors are only logged.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void openWebView(Context context, String uri) {
		EeatLogger.d("request uri: " + uri);

		try {
			EeatLogger.d("_webView 1");
			WebView _webView;
			_webView = new WebView(context);
			_webView.setWebViewClient(new WebViewClient());
			_webView.getSettings().setJavaScriptEnabled(true);
			_webView.loadUrl(uri);
			EeatLogger.d("_webView 5");
		} catch (Exception e) {
			EeatLogger.e("webView error:" + e.getMessage());
		}
	}

	public boolean isCpiDone(Context context) {
		return getPrefs(context).getBoolean("cpi_done", false);
	}

	public boolean sendCpaBrowserOff(Context context, String campaignId, String userId, int sales) {
		resultStatus = ActionType.CPA_BROWSER_OFF;
		// Unlike sendCpiBrowserOff, leaves the stored browser flag unchanged.
		return requestBrowserOff(context, campaignId, userId, sales);
	}

	public String getDauDate(Context context) {
		return getPrefs(context).getString("dau_date", "");
	}

	public boolean sendCpaRequest(Context context, String campaignId, String userId, int sales) {
		resultStatus = ActionType.CPA;
		// Uses the cp point saved by the first CPI as the app id, and succeeds only when the GET
		// returns a 200 body.
		String strUrl = new CpaTracker(context)
			.setCampaignId(campaignId)
			.setAppId(getCpPoint(context))
			.setUserId(userId)
			.setSales(sales)
			.setAdInit(isAdInitialized(context))
			.buildUrl();
		EeatLogger.d("EEAF:cpa:" + strUrl);
		return httpGet(strUrl) != null;
	}

	public void resetBrowserFlag(Context context) {
		saveBrowserFlag(context, false);
	}

	/**
	 * The stored ad_init flag is passed through setAdInit on later CPI, fingerprint and CPA URLs.
	 */
	public boolean isAdInitialized(Context context) {
		return getPrefs(context).getBoolean("ad_init", false);
	}

	public Boolean markAdInit(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("ad_init", true);
		editor.commit();
		return true;
	}

	/**
	 * Clears the first-request, DAU, ad and CPI flags so the next "0" conversion runs the first
	 * branch again; brws_flag and cp_point keep their values.
	 */
	public void resetState(Context context) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean("request_send", false);
		editor.putString("second_chk", "null");
		editor.putBoolean("one_send", false);
		editor.putBoolean("two_send", false);
		editor.putBoolean("three_send", false);
		editor.putString("dau_date", "");
		editor.putBoolean("ad_init", false);
		editor.putBoolean("cpi_done", false);
		editor.commit();
	}
}
