/*
 * Collects every row of the notes table into a JSON array and posts it to "notes/sync" together
 * with the app id and the stored e-mail address. The work runs on a new background thread, so sync
 * returns at once and the caller learns nothing of the outcome.
 */
package com.melvovio.app.modules.notes;

import android.content.Context;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the notes kept on this device to the server, under the e-mail address the user gave, so
 * that they reach the user by mail.
 */
public class NotesSync {

	public static void sync(final Context context) {
		// Read on the calling thread before the thread starts; without a saved address an empty
		// string is sent.
		final String email = context.getSharedPreferences("melvovio" + App.id, Context.MODE_PRIVATE).getString("email", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray notes = new JSONArray();
					for (TCObject note : DB.getListFromDb("notes")) {
						JSONObject json = new JSONObject();
						json.put("id", note.get("id"));
						json.put("eventid", note.get("eventid"));
						json.put("launcherid", note.get("launcherid"));
						json.put("itemid", note.get("itemid"));
						json.put("text", note.get("text"));
						notes.put(json);
					}
					List<NameValuePair> params = new ArrayList<>();
					params.add(new BasicNameValuePair("appid", App.id));
					params.add(new BasicNameValuePair("email", email));
					params.add(new BasicNameValuePair("notes", notes.toString()));
					Internet.request("notes/sync", params, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
