package com.tnkfactory.ad;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Tnk reward ad service (an ad service, not rebuilt here): it holds the rewards
 * that the player earned and the game has not confirmed, by product id with their result. There
 * are none unless a run's or a test's own call adds one.
 */
public class TnkSession {

	private static final Map<Long, String> rewards = new LinkedHashMap<Long, String>();

	public static synchronized void addReward(long productId, String result) {
		rewards.put(productId, result);
	}

	public static synchronized Map<Long, String> getUnconfirmedRewards() {
		return new LinkedHashMap<Long, String>(rewards);
	}

	public static synchronized void confirmReward(long productId) {
		rewards.remove(productId);
	}
}
