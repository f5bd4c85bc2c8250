package jp.co.belvotor.eeatsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Device, network and settings values for the trackers. The settings are the app manifest's
 * meta-data named below.
 */
public class EeatUtil {

	public static final String CONNECT_PROTOCOL = "connect_protocol";
	public static final String CONNECT_HOST = "connect_host";
	public static final String SITE_ID = "site_id";
	public static final String SECRET_KEY = "secret_key";
	public static final String APP_URI = "app_uri";

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * True when the Android browser is installed and enabled.
	 */
	public static boolean isDefaultBrowserEnabled(Context context) {
		try {
			// enabled is false when the user has disabled the browser; a missing browser gives
			// false too.
			return context.getPackageManager().getApplicationInfo("com.android.browser", 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getConnectHost(Context context) {
		return getSetting(context, CONNECT_HOST);
	}

	public static String getConnectProtocol(Context context) {
		return getSetting(context, CONNECT_PROTOCOL);
	}

	public static String getSiteId(Context context) {
		return getSetting(context, SITE_ID);
	}

	public static String getSecretKey(Context context) {
		return getSetting(context, SECRET_KEY);
	}

	public static String getEncodedAppUri(Context context) {
		return encode(getSetting(context, APP_URI));
	}

	public static String getAdId(Context context) {
		// Blocks while asking Google Play services and throws on the main thread, so call it from
		// a worker thread.
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}

	/**
	 * Adds key=value to the URL's query, after '?' for the first parameter and '&' for the others.
	 * The value goes in as given.
	 */
	public static String appendQueryParam(String url, String key, String value) {
		// The value is not encoded here, so callers pass encoded values. "/c" with k=1 gives
		// "/c?k=1", and then debug=1 gives "/c?k=1&debug=1". Any '?' already in the URL, even in a
		// fragment, makes '&' the separator.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + key + "=" + value;
	}

	public static String appendDebugParam(String url, boolean testMode) {
		return testMode ? appendQueryParam(url, "debug", "1") : url;
	}

	public static String getCarrierCode(Context context) {
		// The network's MCC+MNC; it may be empty when the device is not registered on a network.
		return getTelephony(context).getNetworkOperator();
	}

	public static String getOsName(Context context) {
		return "android";
	}

	public static String getEncodedModel() {
		return encode(Build.MODEL);
	}

	/**
	 * "1" when the SIM is ready, else "0".
	 */
	public static String getSimReadyFlag(Context context) {
		return getTelephony(context).getSimState() == TelephonyManager.SIM_STATE_READY ? "1" : "0";
	}

	public static String getSimOperator2(Context context) {
		return getTelephony(context).getSimOperator();
	}

	/**
	 * A setting as text (aapt stores a number as a number), null when the manifest lacks it.
	 */
	private static String getSetting(Context context, String name) {
		try {
			Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(name);
			// A numeric setting such as 1234 comes back as an Integer and is read as "1234".
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so the raw value is only a formal fallback.
			return value;
		}
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
