/*
 * Stand-in for the analytics SDK, which can't be had here. Online config values are the ones kept
 * on the device (SharedPreferences "mobclick_online_config"); with no server, an update keeps
 * them. Session calls record nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static final String PREFS = "mobclick_online_config";

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
