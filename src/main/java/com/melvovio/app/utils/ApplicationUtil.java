/*
 * Wraps LocalBroadcastManager to send local broadcasts and to register or unregister receivers.
 * Each method returns silently when context is null. A sent intent carries the given extras plus a
 * "package" extra holding the sender's package name.
 */
package com.melvovio.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

public class ApplicationUtil {

	public static void sendLocalBroadCast(Context context, @NonNull String action, @Nullable Bundle extras) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}

		// Added after the extras, so it overwrites any "package" key they contained.
		intent.putExtra("package", context.getPackageName());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void registerLocalBroadCastReceiver(Context context, @NonNull String action, @NonNull BroadcastReceiver broadcastReceiver) {
		if (context == null) {
			return;
		}

		IntentFilter intentFilter = new IntentFilter(action);
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
	}

	public static void unregisterLocalBroadCastReceiver(Context context, @NonNull BroadcastReceiver broadcastReceiver) {
		if (context == null) {
			return;
		}
		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}
}
