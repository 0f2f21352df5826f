package com.melvovio.app.utils.localization;

import android.content.Context;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the translations of an event in the user's language and stores them.
 */
public class LocalizationRequest {

	/**
	 * Posts "localization/get" (appid, eventid, lang) and saves each row of the answer's "data"
	 * array over the stored one. Blocking: call it off the main thread. A failed request leaves the
	 * stored texts as they are.
	 */
	public static void update(Context context, String eventId) {
		if (context == null) {
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", App.id));
		params.add(new BasicNameValuePair("eventid", eventId == null ? "" : eventId));
		params.add(new BasicNameValuePair("lang", User.getLanguageCode(context, eventId)));

		String response = Internet.request("localization/get", params, context);
		try {
			JSONObject json = new JSONObject(response);
			if (!json.optString("status").equals("200")) {
				App.Dev.log("LOC", "localization/get failed: " + json.optString("error"));
				return;
			}
			JSONArray data = json.optJSONArray("data");
			if (data == null) {
				return;
			}
			LocalizationDatabase db = LocalizationDatabase.getInstance(context);
			for (int i = 0; i < data.length(); i++) {
				new Localization(data.getJSONObject(i)).save(db);
			}
		} catch (Exception e) {
			App.Dev.log("LOC", "localization/get unreadable: " + e);
		}
	}
}
