package com.melvovio.tcanalytics;

import android.content.Context;
import android.content.Intent;

/**
 * The analytics' part in the app's push messages: it counts them. The app shows the message.
 */
public class TcaGCMIntentService {

	/** Logs the receipt; returns whether the analytics showed the message itself (never: the app does). */
	public static boolean onMessage(Context context, Intent intent, String appName, int icon) {
		TCAnalytics.log(context, "/pushmessage/", intent.getStringExtra("message"), null);
		return false;
	}

	/** Tells the analytics of the device's push token. */
	public static void onRegistered(Context context, String regId, String environment) {
		TCAnalytics.log(context, "/pushregistered/" + environment, regId, null);
	}
}
