package com.dorrotro.heroesinnKR;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
