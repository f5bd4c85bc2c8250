package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login. The login screen is not rebuilt: logging in starts it
 * for a result, and that result (OK with the token in EXTRA_ACCESS_TOKEN, cancelled, or an error
 * in CallbackManager.EXTRA_ERROR) reaches the callback through the CallbackManager.
 */
public class LoginManager {

	public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final int REQUEST_CODE = 7001;

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN)) {
					AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN)));
					// Passes an empty LoginResult; the SDK's carries the new token and the granted
					// permissions.
					callback.onSuccess(new LoginResult());
				} else if (data != null && data.hasExtra(CallbackManager.EXTRA_ERROR)) {
					callback.onError(new FacebookException(data.getStringExtra(CallbackManager.EXTRA_ERROR)));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		// Clears only the token; the SDK's logOut also clears the current Profile.
		AccessToken.setCurrentAccessToken(null);
	}
}
