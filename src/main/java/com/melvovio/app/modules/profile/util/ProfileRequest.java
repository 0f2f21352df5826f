/*
 * Saves a registrant's edited profile and reports the result to a listener. The update method
 * starts a background thread that writes the fields into the local registrant table, then posts
 * them with the user's credentials and an optional picture as a multipart form to the profile
 * update API. The JSON reply picks onComplete or onError, always on the activity's UI thread. The
 * push methods set the current event's push flag, then notify the server only if a stored push
 * token row exists. Metavalues are posted from their own background thread.
 */
package com.melvovio.app.modules.profile.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.GCMIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileRequest {

	private static final String UPDATE_USER = "profile/update";
	/**
	 * Format pattern with three positional arguments, filled in order as app, event and user.
	 */
	private static final String IMAGE_UPLOAD = "app_%1$s/event_%2$s/user_%3$s/";
	
	/**
	 * Callbacks from update; exactly one of them runs per update, on the UI thread of the given
	 * activity.
	 */
	public interface ProfileRequestListener {
		void onComplete();
		void onError();
	}
	
	/**
	 * Returns at once; all database and network work happens on the new thread.
	 */
	public static void update(final ProfileRequestListener listener, final Activity act,
			final String registrantid, final String eventid, final String firstname,
			final String name, final String company, final String function,
			final String email, final String phonenr, final String description,
			final String country, final String imageurl, final File file) {
		new UpdateThread(listener, act, registrantid, eventid, firstname, name,
				company, function, email, phonenr, description, country, imageurl, file).start();		
	}
	
	/**
	 * Holds a copy of every argument so run can use them after update has returned.
	 */
	private static class UpdateThread extends Thread {
		
		private ProfileRequestListener listener;
		private Activity act;
		private String registrantid;
		private String eventid;
		private String firstname;
		private String name;
		private String company;
		private String function;
		private String email;
		private String phonenr;
		private String description;
		private String country;
		private String imageurl;
		private File file;

		public UpdateThread(final ProfileRequestListener listener, final Activity act,
				final String registrantid, final String eventid, final String firstname,
				final String name, final String company, final String function,
				final String email, final String phonenr, final String description,
				final String country, final String imageurl, final File file) {
			this.listener = listener;
			this.act = act;
			this.registrantid = registrantid;
			this.eventid = eventid;
			this.firstname = firstname;
			this.name = name;
			this.company = company;
			this.function = function;
			this.email = email;
			this.phonenr = phonenr;
			this.description = description;
			this.country = country;
			this.imageurl = imageurl;
			this.file = file;
		}

		@Override
		public void run() {
			super.run();
			
			try {
				ContentValues cv = new ContentValues();
				cv.put("firstname", firstname);
				cv.put("name", name);
				cv.put("company", company);
				cv.put("function", function);
				cv.put("email", email);
				cv.put("phonenr", phonenr);
				cv.put("description", description);
				cv.put("country", country);
				cv.put("imageurl", imageurl);
				
				// The local row is changed before the request is sent, so it keeps the new values
				// even when the server later rejects them.
				DB.update("registrant", cv, "id = '" + registrantid + "'");
				
				MultipartEntity mpEntity = new MultipartEntity();
				mpEntity.addPart("registrantid", new StringBody(registrantid));
				// The eventid sent comes from the current Event instance, not from the eventid
				// field.
				mpEntity.addPart("eventid", new StringBody(Event.getInstance().getId()));
				mpEntity.addPart("firstname", new StringBody(firstname));
				mpEntity.addPart("name", new StringBody(name));
				mpEntity.addPart("company", new StringBody(company));
				mpEntity.addPart("function", new StringBody(function));
				mpEntity.addPart("email", new StringBody(email));
				mpEntity.addPart("phonenr", new StringBody(phonenr));
				mpEntity.addPart("description", new StringBody(description));
				mpEntity.addPart("country", new StringBody(country));
				mpEntity.addPart("imageurl", new StringBody(imageurl));
				mpEntity.addPart("userid", new StringBody(UserModule.getUserId(act)));
				
				// Each credential pair becomes its own form part under its own name.
				List<BasicNameValuePair> params = UserModule.getUserCredentials(act);
				for (BasicNameValuePair pair: params) {
					mpEntity.addPart(pair.getName(), new StringBody(pair.getValue()));
				}
				
				// The picture part is added only when the file is present on disk; otherwise the
				// profile is sent without it.
				if (file.exists()) {
					mpEntity.addPart("profilepicture", new FileBody(file));
				}
				
				HttpPost post = new HttpPost(UrlUtil.apiUrl(act, UPDATE_USER));
				post.setEntity(mpEntity);
				
				HttpClient client = new DefaultHttpClient();

				final String response;
				// The finally block shuts down the connection manager whether execute or reading
				// the body succeeds or throws.
				try {
					HttpResponse httpResponse = client.execute(post);
					
					response = EntityUtils.toString(httpResponse.getEntity());
				} finally {
					client.getConnectionManager().shutdown();
				}
				
				// A null or empty body counts as a failure, like a bad status.
				if (!StringUtil.isNullOREmpty(response)) {
					JSONObject responseObject = new JSONObject(response);
					
					final String status = responseObject.optString("status", "");
					final String data = responseObject.optString("data", "");
					// Success needs both keys: for example status "200" with data "ok" calls
					// onComplete, while status "200" with data "error" or a missing key calls
					// onError.
					if ("200".equals(status) && "ok".equals(data)) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete();
							}
						});
					} else {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listener.onError();
							}
						});
					}
				} else {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onError();
						}
					});					
				}
			} catch (Exception e) {
				e.printStackTrace();
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onError();
					}
				});
			}
		}		
	}

	public static void enablePush(Context context) {
		// The local flag is set first and stays set even when no token row is found and nothing is
		// sent.
		GCMIntentService.setPushEnabled(Event.getInstance().getId(), true);
		TCObject pushtoken = DB.getFirstObject("pushtoken", "eventid",
				Event.getInstance().getId());
		// Without a stored token id there is nothing for the server to enable, so the request is
		// skipped.
		if (pushtoken.has("id")) {
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("id", pushtoken.get("id")));
			nvp.add(new BasicNameValuePair("appid", App.id));
			nvp.add(new BasicNameValuePair("deviceid", GCMIntentService
					.getRegid(context)));
			nvp.add(new BasicNameValuePair("eventid", Event.getInstance()
					.getId()));
			nvp.add(new BasicNameValuePair("os", "android"));
	
			Internet.request("push/enable", nvp, context);
		}
	}
	public static void disablePush(final ProfileRequestListener listener, final Activity act) {
		// Same order as enablePush: the flag is cleared locally, then the server is told only if a
		// token row with an id exists.
		GCMIntentService.setPushEnabled(Event.getInstance().getId(), false);
		TCObject pushtoken = DB.getFirstObject("pushtoken", "eventid",
				Event.getInstance().getId());
		if (pushtoken.has("id")) {
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("id", pushtoken.get("id")));
			nvp.add(new BasicNameValuePair("appid", App.id));
			nvp.add(new BasicNameValuePair("eventid", Event.getInstance()
					.getId()));
			nvp.add(new BasicNameValuePair("deviceid", GCMIntentService
					.getRegid(act)));
			nvp.add(new BasicNameValuePair("os", "android"));
	
			Internet.request("push/disable", nvp, act);
		}
	}
	
	public static void updateMetavalues(final Context context, final JSONArray metavalues) {
		new UpdateMetavaluesThread(context, metavalues).start();
	}
	
	private static class UpdateMetavaluesThread extends Thread {
		
		private Context context;
		private JSONArray metavalues;

		public UpdateMetavaluesThread(final Context context, final JSONArray metavalues) {
			this.context = context;
			this.metavalues = metavalues;
		}
		
		@Override
		public void run() {
			super.run();
			
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			nvp.add(new BasicNameValuePair("userid", UserModule.getUserId(context)));
			nvp.add(new BasicNameValuePair("metavalues", metavalues.toString()));

			// The request runs on this background thread, so a slow network never blocks the
			// caller.
			String response = Internet.request("updateMetavalues", nvp, context);
			response = "" + response;
		}
		
	}
}
