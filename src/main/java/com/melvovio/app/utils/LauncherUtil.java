package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;

/**
 * What a launcher tile leads to. A "launchers" row's moduletypeid names the module, and the module
 * its first screen in Navigation; a tile is offered only when that screen is in the app.
 */
public class LauncherUtil {

	/**
	 * The first screen of each module, by module type id (Constants.Module).
	 */
	private static HashMap<String, String> screens = new HashMap<String, String>() {{
		put(Constants.Module.MODULE_TYPE_ID_ATTENDEES, Navigation.ATTENDEE_LIST);
		put(Constants.Module.MODULE_TYPE_ID_FAVORITES_V2, Navigation.FAVORITES_V2);
		put(Constants.Module.MODULE_TYPE_ID_MY_PROFILE, Navigation.PROFILE);
		put(Constants.Module.MODULE_TYPE_ID_ACTIVITY_FEED_DEPRECATED, Navigation.ACTIVITY_FEED);
		put(Constants.Module.MODULE_TYPE_ID_NETWORKING, Navigation.TELRATIX_CONTACT_LIST);
		put(Constants.Module.MODULE_TYPE_ID_REAL_TIME_MESSAGING, Navigation.MESSAGING_LIST);
		put(Constants.Module.MODULE_TYPE_ID_ASK_A_QUESTION_DEPRECATED, Navigation.ASK_A_QUESTION);
		put(Constants.Module.MODULE_TYPE_ID_ASK_A_QUESTION, Navigation.ASK_A_QUESTION);
		put(Constants.Module.MODULE_TYPE_ID_ACTIVITY_FEED, Navigation.NEW_ACTIVITY_FEED);
		put(Constants.Module.MODULE_TYPE_ID_LEADERBOARD, Navigation.LEADER_BOARD);
		put(Constants.Module.MODULE_TYPE_ID_VOTING_DEPRECATED, Navigation.VOTING_POLL);
		put(Constants.Module.MODULE_TYPE_ID_VOTING, Navigation.VOTING_POLL);
		// Ratings and reviews start from the session list that ask-a-question shows for this type.
		put(Constants.Module.MODULE_TYPE_ID_RATINGS_REVIEWS, Navigation.ASK_A_QUESTION);
	}};

	private static String getScreen(TCObject launcher) {
		return screens.get(launcher.get("moduletypeid", ""));
	}

	/**
	 * True when the launcher's module has a screen in this app.
	 */
	public static boolean hasFragment(TCObject launcher) {
		String screen = getScreen(launcher);
		if (screen == null)
			return false;
		try {
			return Fragment.class.isAssignableFrom(Class.forName(screen));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * The screen of a launcher, for Navigation.open, or null when the launcher is unknown or its
	 * module has no screen. The intent is one for BaseActivity with "clazz" and "title", so it can
	 * also be started as it is; its extras are the screen's arguments: eventid, launcherid,
	 * moduletypeid and title.
	 */
	public static Navigation.NavigationObject getNavigationObject(Context context, String launcherId) {
		TCObject launcher = DB.getFirstObject("launchers", "id", launcherId);
		String screen = getScreen(launcher);
		if (!launcher.has("id") || screen == null)
			return null;

		String title = launcher.get("title", "");
		Intent intent = new Intent(context, BaseActivity.class);
		intent.putExtra("eventid", launcher.get("eventid", Event.getInstance().getId()));
		intent.putExtra("launcherid", launcher.get("id"));
		intent.putExtra("moduletypeid", launcher.get("moduletypeid"));
		intent.putExtra("clazz", screen);
		intent.putExtra("title", title);
		return new Navigation.NavigationObject(intent, screen, title);
	}

	/**
	 * Opens the screen of a launcher, logging the opening under the launcher's loggingpath.
	 */
	public static void open(Activity act, String launcherId) {
		Navigation.NavigationObject navigationObject = getNavigationObject(act, launcherId);
		if (navigationObject == null)
			return;

		TCObject launcher = DB.getFirstObject("launchers", "id", launcherId);
		if (launcher.has("loggingpath"))
			TCAnalytics.log(act, launcher.get("loggingpath"), "", launcher.get("eventid"));

		Navigation.open((FragmentActivity) act, navigationObject.intent, navigationObject.clazz, navigationObject.title);
	}

	/**
	 * The badge of a launcher tile, or null for none: for chat (101) the number of unread messages
	 * in the current event's conversations.
	 */
	public static String getLauncherBadge(Context context, String moduleTypeId) {
		if (Constants.Module.MODULE_TYPE_ID_REAL_TIME_MESSAGING.equals(moduleTypeId)) {
			int unread = 0;
			for (TCObject conversation : DB.getListFromDb("conversation", "eventid", Event.getInstance().getId())) {
				try {
					unread += Integer.parseInt(conversation.get("unreadcount", "0"));
				} catch (NumberFormatException e) {
					// not a count
				}
			}
			return unread > 0 ? String.valueOf(unread) : null;
		}
		return null;
	}

	/**
	 * The launcher's url. With withCredentials the logged-in user's login, hash and
	 * currenttimestamp are added to its query, so the page knows the user.
	 */
	public static String handleUrl(Activity act, TCObject launcher, boolean withCredentials) {
		StringBuilder url = new StringBuilder(launcher.get("url", ""));
		if (withCredentials) {
			for (BasicNameValuePair pair : UserModule.getUserCredentials(act)) {
				url.append(url.indexOf("?") < 0 ? "?" : "&");
				url.append(pair.getName()).append("=").append(Uri.encode(pair.getValue()));
			}
		}
		return url.toString();
	}

	/**
	 * The names of the categories picked in the multiple-choice group list (preferences
	 * "multiplechoice", "selecteditems" as ",group:12,group:13,"), joined by ", "; "" when none is
	 * picked.
	 */
	public static String getFilterTitle(Activity act) {
		String selected = act.getSharedPreferences("multiplechoice", Context.MODE_PRIVATE).getString("selecteditems", "");
		StringBuilder title = new StringBuilder();
		for (String item : selected.split(",")) {
			if (!item.startsWith("group:"))
				continue;
			String name = DB.getFirstObject("groups", "id", item.substring("group:".length())).get("name");
			if (StringUtil.isNullOREmpty(name))
				continue;
			if (title.length() > 0)
				title.append(", ");
			title.append(name);
		}
		return title.toString();
	}
}
