/*
 * Sends form-encoded POST requests for dealer accounts, appointments, appointment availability,
 * cars and planning codes, each on a new background thread so the network call never blocks the
 * UI. Every public method builds its name/value pairs, calls makePostRequest with one of the
 * module names, and turns the JSON "data" field into model objects. The result, or null on any
 * failure, is wrapped in a ResponseRunnable and posted back with Activity.runOnUiThread. That
 * runnable decides which CardealerListener method fires, so listeners are always called on the UI
 * thread.
 */
package com.melvovio.app.utils.cardealer;

import android.app.Activity;
import android.content.Context;

import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.database.DB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardealerRequests {

	/**
	 * Module names passed to UrlUtil.apiUrl, which turns each one into the endpoint URL for its
	 * request.
	 */
	private static final String GET_ACCOUNT = "getCDKAccount";
	private static final String SAVE_ACCOUNT = "saveCDKAccount";
	private static final String ADD_APPOINTMENTS = "addCDKAppointment";
	private static final String GET_APPOINTMENTS = "getCDKAppointments";
	private static final String GET_APPOINTMENTS_AVAILABILITY = "getCDKAppointmentsAvailability";
	private static final String GET_CAR = "getCDKCars";
	private static final String GET_PLANNING_CODES = "getCDKPlanningCodes";

	/**
	 * Exactly one method is called per request: onReceived for a single result, onListReceived for
	 * a list (even an empty one) and onError when the result is null.
	 */
	public interface CardealerListener {
		public void onReceived(Object item);
		public void onListReceived(List<Object> items);
		public void onError();
	}

	/**
	 * Posts appid and userid and builds an Account from the "data" object of the response; a
	 * failed request or a parse error leaves account null, which ends in onError.
	 */
	public static void getAccounts(final Activity act, final String appid, final String userid, final CardealerListener listener) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("appid", appid));
				pairs.add(new BasicNameValuePair("userid", userid));

				Account account = null;

				try {
					String response = makePostRequest(act, GET_ACCOUNT, pairs);
					JSONObject json = new JSONObject(response);
					account = new Account(json.getJSONObject("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The static type Account selects ResponseRunnable's Object constructor, so a
				// parsed account reaches onReceived.
				act.runOnUiThread(new ResponseRunnable(account, listener));
			}
		}).start();
	}

	public static void saveAccount(final Activity act, final String appid, final String userid, final String name, 
			final String username, final String password, final String email, final String phone, 
			final String preferreddealerid, final CardealerListener listener) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("appid", appid));
				pairs.add(new BasicNameValuePair("userid", userid));
				pairs.add(new BasicNameValuePair("name", name));
				pairs.add(new BasicNameValuePair("username", username));
				pairs.add(new BasicNameValuePair("password", password));
				pairs.add(new BasicNameValuePair("email", email));
				pairs.add(new BasicNameValuePair("phone", phone));
				pairs.add(new BasicNameValuePair("preferreddealerid", preferreddealerid));

				Account account = null;

				try {
					String response = makePostRequest(act, SAVE_ACCOUNT, pairs);
					JSONObject json = new JSONObject(response);
					account = new Account(json.getJSONObject("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				act.runOnUiThread(new ResponseRunnable(account, listener));
			}
		}).start();
	}

	/**
	 * The venue is not passed in: the id of the first row in the local "venues" table is sent, and
	 * unlike the other requests no appid is included.
	 */
	public static void addAppointment(final Activity act, final String userid, final String carid, final String date,
			final String planningcodeid, final String replacementcar, final String currentkm, final String remarks, 
			final String tc_placesid, final CardealerListener listener) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				TCObject venue = DB.getFirstObject("venues");
				pairs.add(new BasicNameValuePair("venueid", venue.get("id")));
				pairs.add(new BasicNameValuePair("userid", userid));
				pairs.add(new BasicNameValuePair("carid", carid));
				pairs.add(new BasicNameValuePair("date", date));
				pairs.add(new BasicNameValuePair("planningcodeid", planningcodeid));
				pairs.add(new BasicNameValuePair("replacementcar", replacementcar));
				pairs.add(new BasicNameValuePair("currentkm", currentkm));
				pairs.add(new BasicNameValuePair("remarks", remarks));
				pairs.add(new BasicNameValuePair("tc_placesid", tc_placesid));

				String response = makePostRequest(act, ADD_APPOINTMENTS, pairs);
				JSONObject res;
				Object succes = null;
				try {
					res = new JSONObject(response);
					// Success is only the string status "200"; since this call returns no payload,
					// a bare Object stands in as the non-null marker that makes the listener get
					// onReceived instead of onError.
					if (res.getString("status").equals("200")) {
						succes = new Object();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				act.runOnUiThread(new ResponseRunnable(succes, listener));
			}
		}).start();
	}

	/**
	 * Sends the appid, the first stored venue id and the userid, and maps each element of the
	 * "data" array to an Appointment.
	 */
	public static void getAppointments(final Activity act, final String appid, final String userid, final CardealerListener listener) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("appid", appid));
				TCObject venue = DB.getFirstObject("venues");
				pairs.add(new BasicNameValuePair("venueid", venue.get("id")));
				pairs.add(new BasicNameValuePair("userid", userid));

				String response = makePostRequest(act, GET_APPOINTMENTS, pairs);
				JSONObject res;
				List<Object> appointments = null;
				try {
					res = new JSONObject(response);
					JSONArray arr = res.getJSONArray("data");
					appointments = new ArrayList<Object>();

					for (int i = 0, count = arr.length(); i < count; ++i) {
						appointments.add(new Appointment(arr.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Reset so that a list left half filled by an element failing part-way is
					// never delivered; the listener gets onError instead.
					appointments = null;
				}

				act.runOnUiThread(new ResponseRunnable(appointments, listener));
			}
		}).start();
	}

	public static void getAppointmentsAvailability(final Activity act, final String appid, final CardealerListener listener) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("appid", appid));
				TCObject venue = DB.getFirstObject("venues");
				pairs.add(new BasicNameValuePair("venueid", venue.get("id")));

				String response = makePostRequest(act, GET_APPOINTMENTS_AVAILABILITY, pairs);
				JSONObject res;
				// Dates in the response must match yyyy-MM-dd; a date in any other form makes
				// parse throw, and the whole list is then discarded.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				List<Object> availabilities = null;
				try {
					res = new JSONObject(response);
					JSONArray arr = res.getJSONArray("data");
					availabilities = new ArrayList<Object>();

					for (int i = 0, count = arr.length(); i < count; ++i) {
						JSONObject avail = arr.getJSONObject(i);
						Date date = sdf.parse(avail.getString("date"));
						String availType = avail.getString("availability");

						// Only the exact strings "limited availability" and "availability" are
						// recognised; any other value, including a change in case or spacing, is
						// recorded as NotAvailable.
						if (availType.equals("limited availability")) {
							availabilities.add(new Availability(date, Availability.Type.LimitedAvailable));
						} else if (availType.equals("availability")) {
							availabilities.add(new Availability(date, Availability.Type.Available));
						} else {
							availabilities.add(new Availability(date, Availability.Type.NotAvailable));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					availabilities = null;
				}

				act.runOnUiThread(new ResponseRunnable(availabilities, listener));
			}
		}).start();
	}

	/**
	 * Same flow as getAppointments, but only appid and userid are sent and each element becomes a
	 * Car.
	 */
	public static void getCars(final Activity act, final String appid, final String userid, final CardealerListener listener) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("appid", appid));
				pairs.add(new BasicNameValuePair("userid", userid));

				String response = makePostRequest(act, GET_CAR, pairs);
				JSONObject res;
				List<Object> cars = null;
				try {
					res = new JSONObject(response);
					JSONArray arr = res.getJSONArray("data");
					cars = new ArrayList<Object>();

					for (int i = 0, count = arr.length(); i < count; ++i) {
						cars.add(new Car(arr.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					cars = null;
				}

				act.runOnUiThread(new ResponseRunnable(cars, listener));
			}
		}).start();
	}

	/**
	 * Sends the appid and the first stored venue id; each element of "data" becomes a Planning.
	 */
	public static void getPlanningCodes(final Activity act, final String appid, final CardealerListener listener) {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("appid", appid));
				TCObject venue = DB.getFirstObject("venues");
				pairs.add(new BasicNameValuePair("venueid", venue.get("id")));

				String response = makePostRequest(act, GET_PLANNING_CODES, pairs);
				JSONObject res;
				List<Object> items = null;
				try {
					res = new JSONObject(response);
					JSONArray arr = res.getJSONArray("data");
					items = new ArrayList<Object>();

					for (int i = 0, count = arr.length(); i < count; ++i) {
						items.add(new Planning(arr.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					items = null;
				}

				act.runOnUiThread(new ResponseRunnable(items, listener));
			}
		}).start();
	}

	/**
	 * Carries either a single item or a list to the UI thread; the constructor is chosen at
	 * compile time from the static type of the argument, so a List<Object> variable fills items
	 * and any other type fills item.
	 */
	private static class ResponseRunnable implements Runnable {
		private Object item;
		private List<Object> items;
		private CardealerListener listener;

		public ResponseRunnable(Object item, CardealerListener listener) {
			this.item = item;
			this.listener = listener;
		}

		public ResponseRunnable(List<Object> items, CardealerListener listener) {
			this.items = items;
			this.listener = listener;
		}

		/**
		 * item is checked first, then items; when both are null, as after every failure above,
		 * onError is called.
		 */
		public void run() {
			if (item != null) {
				listener.onReceived(item);
			} else if (items != null) {
				listener.onListReceived(items);
			} else {
				listener.onError();
			}
		}
	}

	/**
	 * Blocking call made from the background threads above; it returns the response body as a
	 * UTF-8 string, or null if building, sending or reading the request throws.
	 */
	private static String makePostRequest(Context context, String module, List<NameValuePair> params) {
		String result = null;
		HttpClient httpclient = null;
		try {
			HttpPost httppost = new HttpPost(UrlUtil.apiUrl(context, module));
			// Parameters are sent as a UTF-8 URL-encoded form body.
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The client is created inside the try, so it may still be null here if the URL or
			// entity step threw; shutting down its connection manager releases the connection
			// after success and failure alike.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}

		return result;
	}
}
