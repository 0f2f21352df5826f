package com.melvovio.tcanalytics;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage analytics: what is opened and tapped is posted, form-encoded, to the analytics server
 * (R.string.api_url) for the app id stored in {@link DB}. Posts run one after another on a
 * background thread; failures are only logged.
 */
public class TCAnalytics {

	private static final String TAG = "TCAnalytics";
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	/**
	 * Logs a visit of the path ("/pushtapped/…", a module's loggingpath, …) with an optional value
	 * and event id: posts appid, path, value, eventid, os, timestamp to "0.1/log". A null path is
	 * not logged.
	 */
	public static void log(Context context, String path, String value, String eventId) {
		if (context == null || path == null) {
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("path", path);
		params.put("value", value);
		params.put("eventid", eventId);
		post(context, "0.1/log", params);
	}

	/** Starts a usage session of the app with the bundle id: posts appid, bundle, os, timestamp to "0.1/session/start". */
	public static void startSession(Context context, String bundle) {
		if (context == null) {
			return;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("bundle", bundle);
		post(context, "0.1/session/start", params);
	}

	private static void post(Context context, String path, final Map<String, String> params) {
		final String url = context.getString(R.string.api_url) + path;
		params.put("appid", DB.getTapcreatorAppid(context));
		params.put("os", "android");
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		sender.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					StringBuilder body = new StringBuilder();
					for (Map.Entry<String, String> param : params.entrySet()) {
						if (body.length() > 0) body.append('&');
						body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
					}
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					int status = connection.getResponseCode();
					if (status != 200) {
						Log.w(TAG, "HTTP " + status + " for " + url);
					}
				} catch (Exception e) {
					Log.w(TAG, "Could not post " + url + ": " + e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}
}
