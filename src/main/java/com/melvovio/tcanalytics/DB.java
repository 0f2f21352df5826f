package com.melvovio.tcanalytics;

import android.content.Context;

/**
 * The analytics' own store: the app id that its logs are sent for.
 */
public class DB {

	private static final String PREFS = "tcanalytics";

	public static void setTapcreatorAppid(Context context, String appid) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("appid", appid).commit();
	}

	public static String getTapcreatorAppid(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("appid", null);
	}
}
