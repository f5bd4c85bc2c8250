/*
 * Holds shared constants: a configuration tag string, the licence public key as Base64 text, and
 * an integer id.
 */
package com.dorrotro.heroesinnKR;

public class GameDataConstants
{
	/**
	 * As static final primitives and string literals, these are inlined into any class that reads
	 * them, so those classes must be recompiled after a value changes.
	 */
	public static final String CONFIGINFO = "google";

	// 라이센스 공개 키
	public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAp7ggq4p9Fl+VnaWbEyXGLJI/6rn2P3PlFqNCOax61Spv1iSJyFlF+T864WdNJ2tXDa+WVZKr2HxzFf39FoLulFWlhjcv0Ngb8/2NMuI0IWosyxdyhQiMuGuV3+6Qr+TIfHh9ogrMUYcRqNw/ydP+Ud5MRa+wzKAPoDr3qwkG0bsrlukshnZCsxzt47uWGKima8kZ/4jZJTLkPjSBopoeIE+LWTiMGUwZ5yah1w+L0bkvGPdlufSSp36Hp5o1ltSSsuEvUsuOCO+nm+Z/0GER+Lj5Pr1m8Nzf+gkW8IvRtXr6MNE/4XoavM+7JqL+13AnEBYeC+Tn7tWezsEEFltpRQIDAQAB";

	/////////////////////////////////////////////////
	// HANGAME 관련 선언...
	/////////////////////////////////////////////////
	public static final int HANGAME_ID_PROVIDER = 1;
}
