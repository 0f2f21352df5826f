package com.melvovio.app.modules.checkin.util;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

/**
 * The self check-in entry of a launcher's menu: shown when the event has a check-in launcher
 * (module 93) whose screen is in the app, and opening that launcher. Without one the menu is left
 * as it is.
 */
public class SelfCheckinUtil {

	private static final int SELF_CHECKIN = 417;

	public static void onCreateOptionsMenu(Menu menu, MenuInflater inflater, String eventid, String sessionid, Activity activity) {
		TCObject launcher = getCheckinLauncher(eventid);
		if (launcher != null) {
			MenuItem item = menu.add(0, SELF_CHECKIN, 0, launcher.get("title", ""));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	public static boolean onOptionsItemSelected(MenuItem item, String eventid, String sessionid, Activity activity) {
		if (item.getItemId() != SELF_CHECKIN)
			return false;
		TCObject launcher = getCheckinLauncher(eventid);
		if (launcher == null)
			return false;
		LauncherUtil.open(activity, launcher.get("id"));
		return true;
	}

	private static TCObject getCheckinLauncher(String eventid) {
		if (eventid == null)
			return null;
		TCObject launcher = DB.getFirstObject("launchers", "moduletypeid = ? AND eventid = ?", new String[]{Constants.Module.MODULE_TYPE_ID_CHECK_IN, eventid});
		return launcher.has("id") && LauncherUtil.hasFragment(launcher) ? launcher : null;
	}
}
