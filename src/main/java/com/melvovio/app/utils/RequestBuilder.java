/*
 * Builds an HTTP request, runs it on a background AsyncTask and hands the parsed JSON reply to a
 * RequestCallback. Callers chain the setters and then call execute(). The inner task shows the
 * optional progress dialog and calls callback.start() before the request. It then runs
 * Internet.request for POST or Internet.getRequest for GET. Afterwards it judges success from the
 * "status", "httpstatus" or "results" keys and passes the payload to the matching received method,
 * or routes the failure through error(). When a callback is set, end() runs after every outcome.
 */
package com.melvovio.app.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.annotations.Experimental;

public class RequestBuilder
{
	/**
	 * Optional; shown before the request only if not already showing, and dismissed afterwards
	 * only if showing.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Assign it through setCallback so the callback gets its back-reference to this builder.
	 */
	protected RequestCallback callback;

	protected Context context;
	protected String url;
	protected Map<String, String> parameters;

	/**
	 * When true, error() shows an AlertDialog as well as notifying the callback.
	 */
	protected boolean showErrorDialog = true;
	/**
	 * Only the POST path passes this to Internet.request; GET ignores it.
	 */
	protected boolean addUserCredentials = true;
	/**
	 * Only the three-argument constructor changes it; the two-argument one passes POST explicitly.
	 */
	protected RequestMethod requestMethod = RequestMethod.POST;

	public enum RequestMethod {
		POST,
		GET
	}

	// region constructor

	public RequestBuilder(@NonNull Context context, String url, RequestMethod requestMethod) {
		this.context = context;
		this.url = url;
		this.requestMethod = requestMethod;

		// Each builder starts with its own empty map, so addParameter works without
		// setAllParameters.
		this.parameters = new HashMap<>();
	}

	public RequestBuilder(@NonNull Context context, String url) {
		this(context, url, RequestMethod.POST);
	}

	// endregion

	// region buildy methods

	public RequestBuilder setAllParameters(Map<String, String> parameters) {
		// Stores the caller's map itself, not a copy, so later addParameter calls write into that
		// map; it must not be null, because every parameter method dereferences it.
		this.parameters = parameters;
		return this;
	}

	public String getParameter(String key) {
		// Returns null both for a missing key and for a key mapped to null.
		return (this.parameters.containsKey(key)) ? this.parameters.get(key) : null;
	}

	public Map<String, String> getParameters() {
		return this.parameters;
	}

	/**
	 * Order follows the map's iteration order. A null key or value throws NullPointerException at
	 * toString().
	 */
	public List<NameValuePair> getParametersAsNameValueList() {
		List<NameValuePair> result = new ArrayList<>();

		Iterator it = this.parameters.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry)it.next();
			result.add(new BasicNameValuePair(pair.getKey().toString(), pair.getValue().toString()));
		}

		return result;
	}

	public RequestBuilder addParameter(String key, String value) {
		// Putting an existing key replaces its value.
		this.parameters.put(key, value);
		return this;
	}

	/**
	 * Pairs are applied in list order, so a later pair with the same name overwrites an earlier
	 * one or an existing entry.
	 */
	public RequestBuilder addAllParameter(List<BasicNameValuePair> params) {
		for (BasicNameValuePair basicNameValuePair : params) {
			this.parameters.put(basicNameValuePair.getName(), basicNameValuePair.getValue());
		}
		return this;
	}

	public RequestBuilder setCallback(RequestCallback callback) {
		this.callback = callback;
		// Passing null simply clears the callback.
		if (this.callback != null) {
			this.callback.setParentBuilder(this);
		}
		return this;
	}

	public RequestBuilder disableErrorDialog() {
		this.showErrorDialog = false;
		return this;
	}

	public RequestBuilder doNotAddUserCredentials() {
		this.addUserCredentials = false;
		return this;
	}

	public RequestBuilder setProgessDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
		return this;
	}

	/**
	 * An AsyncTask runs only once, so each call builds a new task that reads the builder's current
	 * fields.
	 */
	public void execute() {
		RequestAsyncTask requestAsyncTask = new RequestAsyncTask();
		requestAsyncTask.execute();
	}

	@Experimental
	public void executeOnAllApiEnvironments() {
		// The tasks read the callback field when they run; clearing it means none of the four
		// requests calls start, end, error or the received methods.
		RequestBuilder.RequestCallback clone = this.callback;

		// Overwrite callback as it will fire multiple times.
		this.callback = null;
		if (clone != null) {
			// start() and end() run synchronously around launching the tasks, so end() fires
			// before any response arrives.
			clone.start();
		}


		// Each string resource base is prefixed to this.url, so url must be a path relative to
		// those bases.
		RequestAsyncTask requestAsyncTask = new RequestAsyncTask(context.getResources().getString(R.string.base_api_url_eu) + this.url);
		requestAsyncTask.execute();
		requestAsyncTask = new RequestAsyncTask(context.getResources().getString(R.string.base_api_url_syd) + this.url);
		requestAsyncTask.execute();
		requestAsyncTask = new RequestAsyncTask(context.getResources().getString(R.string.base_api_url_uat) + this.url);
		requestAsyncTask.execute();
		requestAsyncTask = new RequestAsyncTask(context.getResources().getString(R.string.base_api_url_us) + this.url);
		requestAsyncTask.execute();

		if (clone != null) {
			clone.end();
		}
	}

	// endregion

	protected void error(String message) {
		// The alert is shown whether or not a callback is set; it needs a context that can host a
		// dialog.
		if(this.showErrorDialog) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setMessage(message);
			alertbox.setPositiveButton(Localization.getStringByName(context, "general_alert_button_ok"), null);
			alertbox.show();
		}

		if (this.callback != null) {
			this.callback.error(message);
		}
	}

	// region async request

	private class RequestAsyncTask extends AsyncTask<Void, String, String>
	{
		/**
		 * The absolute URL for this task; it shadows the builder's url.
		 */
		private String url;

		public RequestAsyncTask() {
			// The default task requests the builder's url unchanged.
			this(RequestBuilder.this.url);
		}

		public RequestAsyncTask(String url) {
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {
			String response;

			// requestMethod, the parameters and addUserCredentials are read from the builder when
			// the background work starts, not when execute() was called.
			if (requestMethod == RequestMethod.POST) {
				response = Internet.request(this.url, getParametersAsNameValueList(), context, addUserCredentials);
			} else {
				response = Internet.getRequest(this.url, getParametersAsNameValueList(), context);
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}

			if (callback != null) {
				callback.start();
			}
		}


		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// A null or empty body is treated as a connection problem.
			if ( response != null && !response.equals("") ) {
				try {
					JSONObject json = new JSONObject(response);
					boolean statusCodeOk = false;

					// The keys are checked in order: "status" first, then "httpstatus", and a bare
					// "results" key counts as success. For example, {"status":"404","results":{}}
					// fails because "status" is checked first.
					if (json.has("status")) {
						statusCodeOk = json.getString("status").equals("200");
					} else if (json.has("httpstatus")) {
						statusCodeOk = json.getString("httpstatus").equals("200");
					} else if (json.has("results")) {
						statusCodeOk = true;
					}

					if(statusCodeOk) {
						Object payload = null;

						// A top-level "data" wins over results.data; results.data must be an
						// array, otherwise a JSONException falls through to the generic error.
						if (json.has("data")) {
							payload = json.get("data");
						} else if (json.has("results")) {
							JSONObject result = json.getJSONObject("results");

							if (result.has("data")) {
								payload = result.getJSONArray("data");
							}
						}

						// With no payload, the value passed is null, and String.valueOf gives
						// receivedString("null").
						if (payload instanceof JSONObject) {
							if (callback != null) {
								callback.receivedJsonObject((JSONObject) payload);
							}
						} else if (payload instanceof JSONArray) {
							if (callback != null) {
								callback.receivedJsonArray((JSONArray) payload);
							}
						} else {
							if (callback != null) {
								callback.receivedString(String.valueOf(payload));
							}
						}
					} else {
						// On failure, the settings under data.checklogin.settings are stored
						// before the error is reported.
						if (json.has("data")) {
							Object data = json.get("data");
							if (data instanceof JSONObject) {
								JSONObject dataObject = (JSONObject)data;
								if (dataObject.has("checklogin")) {
									JSONObject checkloginObject = dataObject.getJSONObject("checklogin");
									if (checkloginObject.has("settings")) {
										Log.v("FRD_USERMODULE", "Saved settings after incorrect login");
										Parser.parseAndStore("usermodulesettings", checkloginObject.getJSONObject("settings"));
									}
								}
							}
						}
						
						// error() is only reached when a callback is set, so with no callback no
						// alert shows either. A missing "error" key throws and ends up in the
						// generic-error catch.
						if(callback != null) {
							error(json.getString("error"));
						}
					}

				} catch (Exception e) {
					// This also catches exceptions thrown by the callback's received methods, so
					// they are reported as the generic error.
					e.printStackTrace();
					if (callback != null) {
						error(Localization.getStringByName(context, "general_alert_message_something_wrong"));
					}
				}
			} else {
				if (callback != null) {
					error(Localization.getStringByName(context, "general_alert_message_please_check_your_connection"));
				}
			}

			// Runs after success, after a server error and after a caught exception alike.
			if (callback != null) {
				callback.end();
			}
		}
	}

	// endregion

	public abstract static class RequestCallback
	{
		/**
		 * Set by RequestBuilder.setCallback.
		 */
		private RequestBuilder parent;

		/**
		 * The default methods only log; subclasses override the ones they need.
		 */
		public void start() {
			Log.v("FRD_RequestCallback", "RequestCallback.start()");
		}
		public void end() {
			Log.v("FRD_RequestCallback", "RequestCallback.end()");
		}

		public void error(String error) {
			Log.v("FRD_RequestCallback", "RequestCallback.error() - " + error);
		}

		/**
		 * A JSONException thrown here is caught by onPostExecute and shown as the generic error.
		 */
		protected void receivedJsonObject(JSONObject data) throws JSONException {
			Log.v("FRD_RequestCallback", "RequestCallback.receivedJsonObject()");
		}
		protected void receivedJsonArray(JSONArray data) {
			Log.v("FRD_RequestCallback", "RequestCallback.receivedJsonArray()");
		}
		protected void receivedString(String data) {
			Log.v("FRD_RequestCallback", "RequestCallback.receivedString()");
		}

		public void setParentBuilder(RequestBuilder parent) {
			this.parent = parent;
		}

		public RequestBuilder getParentBuilder() {
			return this.parent;
		}
	}
}
