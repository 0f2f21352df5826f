package com.melvovio.app.modules.notifications;

import android.content.Context;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.service.UpdateService;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DB;

/**
 * The notifications screen (Navigation.NOTI_LIST).
 */
public class NotificationsFragment extends BaseFragment {

	/**
	 * Fetches the current event's data after a push message, as TCActivity's sync does, so what the
	 * message announces is stored. Blocking: call it off the main thread. Without a current event
	 * nothing is fetched.
	 */
	public static void sync(Context context) {
		String eventid = Event.getInstance().getId();
		if (context == null || eventid == null)
			return;

		DB.openDataBase(context);
		UpdateService.fetchEvent(context, new AppParser(context), eventid, DB.getFirstObject("events", "id", eventid).get("timestamp", "0"));
	}
}
