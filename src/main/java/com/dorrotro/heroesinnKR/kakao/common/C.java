/*
 * Static client settings shared across the package; the redirect URI is built from CLIENT_ID once,
 * when the class initializes.
 */
package com.dorrotro.heroesinnKR.kakao.common;

public class C {
	public static String 	CLIENT_ID 			= "YOUR_KAKAO_CLIENT_ID";   // 클라이언트 ID
	public static String 	CLIENT_SECRET 		= "YOUR_KAKAO_CLIENT_SECRET"; // 클라이언트 비밀키
	public static String 	CLIENT_REDIRECT_URI = "kakao" + CLIENT_ID + "://exec";

	public static final String PREF_KEY = "HeroesInn.kakao.auth.pref.key";
}
