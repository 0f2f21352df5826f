package com.melvovio.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.LocalizationRequest;
import com.melvovio.app.utils.usermodule.UserModule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Brings the stored data up to date for the splash screen: getApp, then getEvent for each of the
 * app's events, as TCActivity's sync does. Progress goes out as the broadcast "<package>.update":
 * "updatingEvent" true while the events load and false after, then "startnext" true; when getApp
 * asks for a login, one broadcast with neither ("isPincode" tells the kind of login).
 */
public class UpdateService extends IntentService {

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		DB.openDataBase(this);

		AppParser parser = new AppParser(this);

		List<NameValuePair> appParams = getParams(this, null);
		appParams.add(new BasicNameValuePair("timestamp", DB.getFirstObject("app", "id", App.id).get("timestamp", "0")));
		InputStream appStream = Internet.requestInputstream("getApp", appParams, this, true);
		AppParser.Action action = parser.parseGetApp(appStream, true);
		if (action != AppParser.Action.Continue) {
			loginRequired(action);
			return;
		}

		sendUpdate("updatingEvent", true);
		for (TCObject event : DB.getListFromDb("events")) {
			String eventid = event.get("id");

			// A login that one event asks for is asked when that event is opened, not here.
			fetchEvent(this, parser, eventid, event.get("timestamp", "0"));

			LocalizationRequest.update(this, eventid);
		}
		sendUpdate("updatingEvent", false);

		sendUpdate("startnext", true);
	}

	/**
	 * The parameters both calls share: app, bundle, language, the user's credentials and, for demo
	 * packages, the pre-event status.
	 */
	/** Fetches getEvent for the event, stored since the timestamp, and stores it. Blocking. */
	public static void fetchEvent(Context context, AppParser parser, String eventid, String timestamp) {
		List<NameValuePair> params = getParams(context, eventid);
		params.add(new BasicNameValuePair("eventid", eventid));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		InputStream in = Internet.requestInputstream("getEvent", params, context, true);
		parser.parseGetEvent(in, eventid, false);
	}

	private static List<NameValuePair> getParams(Context context, String eventid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", App.id));
		params.add(new BasicNameValuePair("bundleid", context.getPackageName()));
		params.add(new BasicNameValuePair("lang", User.getLanguage(context, eventid)));
		params.addAll(UserModule.getUserCredentials(context));
		if (context.getPackageName().contains(".demoapp")) {
			params.add(new BasicNameValuePair("status", "pre-event"));
		}
		return params;
	}

	private void loginRequired(AppParser.Action action) {
		Intent update = new Intent(getPackageName() + ".update");
		update.setPackage(getPackageName());
		update.putExtra("isPincode", action == AppParser.Action.LoginPincode);
		sendBroadcast(update);
	}

	private void sendUpdate(String name, boolean value) {
		Intent update = new Intent(getPackageName() + ".update");
		update.setPackage(getPackageName());
		update.putExtra(name, value);
		sendBroadcast(update);
	}
}
