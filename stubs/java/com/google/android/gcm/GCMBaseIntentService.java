package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Replacement for the GCM client library's base service (the library is not served): it turns the
 * intents of Google's GCM service into the app's callbacks. A REGISTRATION intent stores the
 * registration id and gives onRegistered, or gives onUnregistered or onError; a RECEIVE intent
 * gives onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * @param senderIds the sender IDs the app registers with; their messages come to this service.
	 */
	public GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();

		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String unregistered = intent.getStringExtra("unregistered");

			if (intent.getStringExtra("error") != null) {
				onError(context, intent.getStringExtra("error"));
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else {
				String registrationId = intent.getStringExtra("registration_id");
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			// Every RECEIVE reaches onMessage; the library sends deleted-messages notices to
			// onDeletedMessages instead.
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);
}
