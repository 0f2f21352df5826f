/*
 * Registers the device for push messages only when no registration id is stored yet.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gcm.GCMRegistrar;

public class GCMHelper {
	
	public static void registerForGCM(@NonNull Context context){
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			final String rid = GCMRegistrar.getRegistrationId(context);
			if (rid.equals(""))
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

		} catch (Exception e) {
			// Failures from the device and manifest checks or from registration are printed and
			// swallowed.
			e.printStackTrace();
		}
	}
	
}
