package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph error; the stand-in's errors say the same to the
 * developer and to the user.
 */
public final class FacebookRequestError {

	private final String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorUserMessage() {
		// Gives the developer message; the SDK's user message can differ or be null.
		return errorMessage;
	}
}
