/*
 * Handles cloud-messaging callbacks: incoming pushes become notifications, and a new token is
 * stored and registered for each locally stored event. onMessage picks one of three branches from
 * the extras present (chat alert, networking type, generic message), then logs every push to
 * analytics. Registration runs on a background thread: the token is saved to private preferences,
 * and a push/register request per event writes its reply to the pushtoken table. Static helpers
 * read that table and preference so other code can register one event or switch its push state.
 */
package com.melvovio.nbcuus300000594;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.notifications.NotificationsFragment;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Notifications;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.tcanalytics.TCAnalytics;
import com.melvovio.tcanalytics.TcaGCMIntentService;

import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Creating a Timer starts its thread, so onDestroy cancels it to end that thread along with
	 * the service.
	 */
	private Timer registerTimer = new Timer("PushRegister");

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		Log.v("GCMIntentService", "constructor");
	}

	public GCMIntentService(String senderId) {
		super(senderId);
		Log.v("GCMIntentService", "constructor");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		if(intent.hasExtra("alert")){
			String title = null, body = null;
			// Stays -1 when the payload lacks conversationid or fails to parse; the lookup below
			// then searches for id "-1".
			int conversationId = -1;

			String alert = intent.getStringExtra("alert");
			// A parse error is only logged, so body stays null and no notification is posted for
			// this alert.
			try {
				JSONObject jo = new JSONObject(alert);
				if(jo.has("title")) title = jo.getString("title");
				if(jo.has("body")) body = jo.getString("body");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(intent.hasExtra("payload")){
				String payload = intent.getStringExtra("payload");
				try {
					JSONObject jo = new JSONObject(payload);
					// The id arrives as a string; a non-numeric value throws
					// NumberFormatException, which is caught here and leaves -1.
					if(jo.has("conversationid")) conversationId = Integer.parseInt(jo.getString("conversationid"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Notifies only for conversations that already have a row in the local conversation
			// table.
			if(DB.getSize("conversation", "id", conversationId + "") > 0){

				Intent clickIntent = new Intent(context, SplashPicker.class);
				// Because the request code is fixed at 777 and FLAG_UPDATE_CURRENT is set, every
				// chat notification shares one PendingIntent to SplashPicker.
				PendingIntent pendngClickIntent = PendingIntent.getActivity(context, 777, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				if(body != null) {
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, Notifications.CHANNEL)
							.setSmallIcon(R.drawable.icon_chat)
							.setContentText(body)
							.setDefaults(Notification.DEFAULT_VIBRATE)
							.setPriority(NotificationCompat.PRIORITY_HIGH)
							.setContentIntent(pendngClickIntent);
					if(title != null) mBuilder.setContentTitle(title);
					NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
					Notification notification = mBuilder.build();
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// Using the conversation id as the notification id makes a new message in the
					// same conversation replace the earlier notification instead of adding
					// another.
					notificationManager.notify(conversationId, notification);
				}
			}
		} else if (isNetworkingModulePushNotification(intent)) {
			if (TCApplication.isActivityVisible()) {
					/* App is visible, no notification bar push needed */
			} else {
				Intent notiintent = new Intent(context, SplashPicker.class);
				String title = context.getString(R.string.app_name);
				String message = intent.getStringExtra("summary");
				// The random string runs from "0" to "9999999", so each push usually passes a
				// different value.
				Notifications.createNotification(context, notiintent, "" + (int) (Math.random() * 10000000), title, message, R.drawable.notification_ics, 0);
			}
		} else if (intent.hasExtra("message")) {
			// A notification is built here only when TcaGCMIntentService.onMessage returns false.
			if (!TcaGCMIntentService.onMessage(context, intent, context.getString(R.string.app_name), R.drawable.notification_ics)) {
				String message = intent.getStringExtra("message");
				Intent notiintent = new Intent(context, SplashPicker.class);
				notiintent.putExtra("notification", message);

				if (intent.hasExtra("payload")) {
					String payload = intent.getStringExtra("payload");
					try {
						JSONObject json = new JSONObject(payload);
						// getString throws if "action" is missing. The exception is caught, and
						// the notification still opens SplashPicker with just the message extra.
						String action = json.getString("action");
						if (action.equals("linktomodule")) {
							String linktomodule = json.getString("path");
							notiintent.putExtra("linktomodule", linktomodule);
							notiintent.putExtra("payload", payload);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				DB.openDataBase(context);
				Notifications.createNotification(context, notiintent, "" + (int) (Math.random() * 10000000), context.getString(R.string.app_name), message,
						R.drawable.notification_ics, 0);

				// The sync runs on a new thread, so onMessage returns without waiting for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						NotificationsFragment.sync(getApplicationContext());
					}
				}).start();
			}
		}

		// Every branch reaches this point. With no payload, the path logged is just
		// "/pushreceived/".
		String pushType = "";
		if (intent.hasExtra("payload")) {
			pushType = intent.getStringExtra("payload");
		}
		TCAnalytics.log(context, "/pushreceived/"+pushType, "", null);
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	public void onDestroy() {
		registerTimer.cancel();
		super.onDestroy();
	}

	private boolean isNetworkingModulePushNotification(Intent intent) {
		// Only these three type values count as networking pushes.
		return intent.hasExtra("type") && (intent.getStringExtra("type").equals("contactExchange") ||
				intent.getStringExtra("type").equals("relationshipRequest") ||
				intent.getStringExtra("type").equals("relationshipRequestAccepted"));
	}

	@Override
	protected void onRegistered(final Context context, final String regId) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				String environment = "live";
				TcaGCMIntentService.onRegistered(context, regId, environment);
				updatePushNotificationRegistrationId(context, regId);
			}
		}).start();
	}

	@WorkerThread
	public void updatePushNotificationRegistrationId(Context context, final String registrationId) {
		// The token is saved before the per-event calls, so getRegid, and through it
		// registerEventForPush, already return the new token.
		saveRegid(context, registrationId);
		registerCallForAllEvents(context, registrationId);
	}

	@WorkerThread
	public static void registerEventForPush(Context context, String appid, String eventid) {
		if (context != null && appid != null && eventid != null) {
			// An existing pushtoken row for the event means it is already registered, so a second
			// call for the same eventid sends nothing.
			int pushRegistrationCount = DB.getSize("pushtoken", "eventid", eventid);
			if (pushRegistrationCount == 0) {
				// If no token has been saved, getRegid returns "", and that empty string is sent
				// as the token.
				registerCall(context, appid, eventid, getRegid(context));
			}
		}
	}

	@WorkerThread
	private void registerCallForAllEvents(Context context, final String registrationId) {
		List<TCObject> events = DB.getListFromDb("events");
		// Event rows missing either id or appid are skipped.
		for(TCObject event : events) {
			if(event.has("id") && event.has("appid")) {
				registerCall(context, event.get("appid"), event.get("id"), registrationId);
			}
		}
	}

	@WorkerThread
	private static void registerCall(Context context, final String appid, final String eventid, final String regId) {
		String environment = "live";
		new RequestBuilder(context, "push/register")
				.addParameter("appid", appid)
				.addParameter("eventid", eventid)
				.addParameter("token", regId)
				.addParameter("deviceid", User.getDeviceId(context))
				.addParameter("environment", environment)
				.addParameter("os", "android")
				.addParameter("lang", User.getLanguage(context, Event.getInstance().getId()))
				.setCallback(new RequestBuilder.RequestCallback() {
					@Override
					protected void receivedJsonObject(JSONObject data) throws JSONException {
						super.receivedJsonObject(data);

						// The row keyed by eventid keeps the server's id and the token that was
						// sent.
						ContentValues cv = new ContentValues();
						cv.put("eventid", eventid);
						cv.put("id", data.getString("id"));
						cv.put("token", regId);

						String enabled = "1";
						if (data.has("isdisabled")) {
							String isDisabled = data.getString("isdisabled");
							if (isDisabled != null && isDisabled.equals("1")) {
								enabled = "0";
							}
						}
						cv.put("enabled", enabled);

						// The row is updated if one exists for the event and inserted otherwise,
						// so each event keeps at most one row written through this path.
						int size = DB.getSize("pushtoken", "eventid", eventid);
						if (size > 0) {
							DB.update("pushtoken", cv, "eventid = ?", new String[]{eventid});
						} else {
							// New rows are always stored as enabled "1", whatever isdisabled said.
							// Only updates keep the "0" derived from the server's flag.
							cv.put("enabled", "1");
							DB.insert("pushtoken", cv);
						}
					}

					@Override
					public void error(String message) {
						super.error(message);
					}
				})
				.execute();
	}


	@Override
	protected void onUnregistered(Context context, String regId) {
	}
	
	private static void saveRegid(Context context, String regid) {
		if (context == null) {
			context = TCApplication.getInstance();
		}
		if (context != null) {
			// The preference file is named by Class.toString(), which gives "class " followed by
			// the full class name. getRegid reads the same file.
			SharedPreferences sp = context.getSharedPreferences(GCMIntentService.class.toString(), MODE_PRIVATE);
			if (sp != null) {
				// commit() writes to storage synchronously; the callers here run on a worker
				// thread.
				sp.edit().putString("regid", regid).commit();
			}
		}
	}

	public static boolean isPushEnabled(String eventid) {
		String enabledString = "enabled = '1' AND eventid";
		return DB.getSize("pushtoken", enabledString, eventid) > 0;
	}

	public static void setPushEnabled(String eventid, boolean isEnabled) {
		ContentValues cv = new ContentValues();
		// The flag is stored as the string "1" or "0", the same form registerCall writes.
		cv.put("enabled", isEnabled ? "1" : "0");
		DB.update("pushtoken", cv, "eventid = ?", new String[]{eventid});
	}


	public static String getRegid(Context context) {
		if (context == null) {
			context = TCApplication.getInstance();
		}
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(GCMIntentService.class.toString(), MODE_PRIVATE);
			if (sp != null) {
				// Returns "" when no token has been saved; null is returned only when no context
				// is available at all.
				return sp.getString("regid", "");
			}
		}
		return null;
	}

	/**
	 * Checks if this app's process is running in the foreground
	 * @return true if this app's process is running in the foreground
	 */
	private static boolean getForegroundApp(Context context) {
		boolean isForeground = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager
				.getRunningAppProcesses();
		String packageName = context.getPackageName();

		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (!info.processName.equals(packageName))
				continue;
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isForeground = true;
			}
			break;
		}
		return isForeground;
	}
}
