package com.melvovio.app.receiver;

import android.content.Context;

import com.melvovio.app.utils.database.DB;

/**
 * What the device still has to send once it is online: favourites changed while offline.
 */
public class NetworkChangeReceiver {

	/** Whether nothing waits to be sent. */
	public static boolean isQueueClear(Context context) {
		DB.openDataBase(context);
		return DB.getSize("personal WHERE synced <> 1") == 0 && DB.getSize("favoritesv2", "isSynced", "0") == 0;
	}
}
