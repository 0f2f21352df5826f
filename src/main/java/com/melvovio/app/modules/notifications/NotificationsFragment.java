package com.melvovio.app.modules.notifications;

import android.content.Context;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", App.id));
		params.add(new BasicNameValuePair("bundleid", context.getPackageName()));
		params.add(new BasicNameValuePair("lang", User.getLanguage(context, eventid)));
		params.add(new BasicNameValuePair("eventid", eventid));
		params.add(new BasicNameValuePair("timestamp", DB.getFirstObject("events", "id", eventid).get("timestamp", "0")));
		params.addAll(UserModule.getUserCredentials(context));

		InputStream in = Internet.requestInputstream("getEvent", params, context, true);
		new AppParser(context).parseGetEvent(in, eventid, false);
	}
}
