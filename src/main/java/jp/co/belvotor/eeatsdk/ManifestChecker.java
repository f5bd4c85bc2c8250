/*
 * Reads the app's requested permissions and manifest meta-data through the PackageManager and
 * compares them with the fixed lists the SDK depends on. Each gap is logged as an error, and a
 * single info line appears only when nothing is missing.
 */
package jp.co.belvotor.eeatsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * Reports, whatever the debug flag, each permission and setting of the SDK that the app's
 * manifest lacks.
 */
class ManifestChecker {

	// READ_PHONE_STATE is for the SIM values.
	private static final String[] PERMISSIONS = {
		Manifest.permission.INTERNET,
		Manifest.permission.ACCESS_NETWORK_STATE,
		Manifest.permission.READ_PHONE_STATE,
	};

	/**
	 * The same names EeatUtil.getSetting reads; a missing one makes that getter return null.
	 */
	private static final String[] SETTINGS = {
		EeatUtil.CONNECT_PROTOCOL,
		EeatUtil.CONNECT_HOST,
		EeatUtil.SITE_ID,
		EeatUtil.SECRET_KEY,
		EeatUtil.APP_URI,
	};

	private final Context context;

	ManifestChecker(Context context) {
		this.context = context;
	}

	void runAllChecks() {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		boolean lacksNothing = true;

		try {
			String[] requested = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
			// A manifest that requests no permissions gives null here, treated as an empty list so
			// every required permission is reported.
			List<String> permissions = Arrays.asList(requested == null ? new String[0] : requested);
			for (String permission : PERMISSIONS) {
				if (!permissions.contains(permission)) {
					EeatLogger.e("AndroidManifest.xml lacks <uses-permission android:name=\"" + permission + "\" />", true);
					lacksNothing = false;
				}
			}

			Bundle metaData = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
			for (String setting : SETTINGS) {
				// A manifest with no meta-data at all gives a null Bundle, and then every setting
				// is reported as missing.
				if (metaData == null || !metaData.containsKey(setting)) {
					EeatLogger.e("AndroidManifest.xml lacks <meta-data android:name=\"" + setting + "\" />", true);
					lacksNothing = false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			EeatLogger.e("package not found: " + packageName, true);
			// Returns before the summary, so an unknown package never logs the all-present line.
			return;
		}

		if (lacksNothing) {
			EeatLogger.i("AndroidManifest.xml has every permission and setting the SDK needs", true);
		}
	}
}
