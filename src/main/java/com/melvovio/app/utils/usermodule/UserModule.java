package com.melvovio.app.utils.usermodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.modules.launcher.Login;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user: the credentials that prove the login to the server, and what the server
 * said of the user (checklogin settings), per app and per event.
 */
public class UserModule {

	private static final String SALT = "YOUR_API_SALT";

	public static SharedPreferences getAppUserModulePreferences(Context context) {
		return context.getSharedPreferences("usermodule" + App.id, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getEventUserModulePreferences(Context context, String eventId) {
		return context.getSharedPreferences("usermodule" + App.id + "_" + eventId, Context.MODE_PRIVATE);
	}

	/** A user value from the current event's preferences, else from the app's. */
	private static String get(Context context, String key) {
		String eventId = Event.getInstance().getId();
		if (eventId != null) {
			String value = getEventUserModulePreferences(context, eventId).getString(key, null);
			if (value != null) {
				return value;
			}
		}
		return getAppUserModulePreferences(context).getString(key, null);
	}

	public static String getUserName(Context context) {
		return getAppUserModulePreferences(context).getString("login", null);
	}

	public static String getPasswordHash(Context context) {
		return getAppUserModulePreferences(context).getString("passhash", null);
	}

	public static String getUserId(Context context) {
		return get(context, "userid");
	}

	public static String getAttendeeId(Context context) {
		return get(context, "attendeeid");
	}

	public static String getUserRegistrantId(Context context) {
		return get(context, "userregistrantid");
	}

	/** The user's attendee id at the networking service (externaluserid), or null when none is known. */
	public static Long getExternalUserIdInLong(Context context) {
		String id = get(context, "externaluserid");
		return id == null ? null : Long.valueOf(id);
	}

	public static String getPermissions(Context context) {
		return getAppUserModulePreferences(context).getString("permissions", "");
	}

	public static TCObject getRegistrant(Context context) {
		return DB.getFirstObject("registrant", "id", getUserRegistrantId(context));
	}

	public static boolean isLoggedIn(Context context) {
		return getUserName(context) != null && getPasswordHash(context) != null;
	}

	/** login, hash and currenttimestamp for the stored login; none when nobody is logged in. */
	public static List<BasicNameValuePair> getUserCredentials(Context context) {
		if (!isLoggedIn(context)) {
			return new ArrayList<>();
		}
		return getUserCredentialsByLoginAndHash(context, getUserName(context), getPasswordHash(context));
	}

	public static List<BasicNameValuePair> getUserCredentialsByLoginAndHash(Context context, String login, String passhash) {
		String curtime = String.valueOf((int) (System.currentTimeMillis() / 1000));
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("login", login));
		params.add(new BasicNameValuePair("hash", Converter.md5(login + curtime + passhash + SALT)));
		params.add(new BasicNameValuePair("currenttimestamp", curtime));
		return params;
	}

	/** Forgets the user of that app: its login and what the server said of it, for the app and its events. */
	public static void removeUserPreferences(Context context, String appid) {
		context.getSharedPreferences("usermodule" + appid, Context.MODE_PRIVATE).edit().clear().commit();
		for (TCObject event : DB.getListFromDb("events", "appid", appid)) {
			context.getSharedPreferences("usermodule" + appid + "_" + event.get("id"), Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	/** Request code of the login that a launcher asks for before it opens its module. */
	public static final int LOGIN_FOR_LAUNCHER = 417;

	/** Whether the launcher's module is for registered roles only and nobody is logged in yet. */
	public static boolean doLogin(Activity activity, String launcherId) {
		String roles = DB.getFirstObject("launchers", "id", launcherId).get("reg_roles");
		return roles != null && !roles.isEmpty() && !roles.equals("null") && !isLoggedIn(activity);
	}

	/** Opens the login screen; its result comes back to the fragment, or else the activity, with the launcher. */
	public static void login(Activity activity, Fragment fragment, String launcherId, String title) {
		Intent intent = Login.getLoginIntent(activity);
		intent.putExtra("launcherid", launcherId);
		intent.putExtra("title", title);
		if (fragment != null) {
			fragment.startActivityForResult(intent, LOGIN_FOR_LAUNCHER);
		} else {
			activity.startActivityForResult(intent, LOGIN_FOR_LAUNCHER);
		}
	}

	/** Forgets the user of the current app. */
	public static void logout(Context context) {
		removeUserPreferences(context, App.id);
	}
}
