package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the signed-in user's token, held while the
 * process runs.
 */
public final class AccessToken {

	/**
	 * Held in memory only, unlike the SDK's token, which is cached across runs.
	 */
	private static AccessToken currentAccessToken = null;

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	/**
	 * @return the signed-in user's token, null when signed out.
	 */
	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}
}
