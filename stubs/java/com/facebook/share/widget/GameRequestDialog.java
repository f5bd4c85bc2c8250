package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the Facebook SDK's game request dialog. The request screen is not rebuilt: show
 * starts it for a result, and that result (OK, cancelled, or an error in
 * CallbackManager.EXTRA_ERROR) reaches the callback through the CallbackManager.
 */
public class GameRequestDialog {

	public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
	public static final int REQUEST_CODE = 7002;

	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					// Passes an empty Result; the SDK's carries the request id and its recipients.
					callback.onSuccess(new Result());
				} else if (data != null && data.hasExtra(CallbackManager.EXTRA_ERROR)) {
					callback.onError(new FacebookException(data.getStringExtra(CallbackManager.EXTRA_ERROR)));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(GameRequestContent content) {
		Intent intent = new Intent(ACTION_GAME_REQUEST);
		intent.putExtra("message", content.getMessage());
		intent.putExtra("to", content.getTo());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public static final class Result {
	}
}
