/*
 * Stand-in for the ad SDK's setup call, which can't be had here: it keeps the id and key.
 */
package com.lanrivex.adscast.banner;

public class AdkManager {
	static long appId;
	static String appKey;

	public static void initialParam(long id, String key) {
		appId = id;
		appKey = key;
	}
}
