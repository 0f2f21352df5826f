/*
 * Runs a registrant search off the main thread and reports it through a LoadingCallback.
 * onPreExecute signals the start, and doInBackground posts the event id and the first query
 * string; on a "200" status it refills tmp_registrant from the returned data. onPostExecute turns
 * the boolean into loadingCompleted or loadingError.
 */
package com.melvovio.app.utils.registrants;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvovio.app.interfaces.LoadingInterfaces;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.database.DB;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the current event's registrants on the server ("registrant/search"). tmp_registrant
 * then holds just the registrants found, which the chat screens list once loadingCompleted is
 * called.
 */
public class GetRegistrantsTask extends AsyncTask<String, Void, Boolean> {

	private LoadingInterfaces.LoadingCallback callback;
	private Activity activity;

	public GetRegistrantsTask(LoadingInterfaces.LoadingCallback callback, Activity activity) {
		this.callback = callback;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		callback.loadingStarted();
	}

	@Override
	protected Boolean doInBackground(String... query) {
		if (activity == null)
			return false;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
		// execute must be given at least one string; only the first is sent.
		params.add(new BasicNameValuePair("search", query[0]));
		try {
			JSONObject response = new JSONObject(Internet.request("registrant/search", params, activity));
			// Any other status, or none, returns before the table is touched, so the previous
			// results stay.
			if (!"200".equals(response.optString("status")))
				return false;
			JSONArray data = response.getJSONArray("data");
			DB.remove("tmp_registrant", null, null);
			for (int i = 0; i < data.length(); i++)
				Parser.registrantJSONToDb(data.getJSONObject(i));
			return true;
		} catch (JSONException e) {
			// Malformed JSON or a missing data array also reports an error.
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean found) {
		if (found)
			callback.loadingCompleted();
		else
			callback.loadingError("Something went wrong");
	}
}
