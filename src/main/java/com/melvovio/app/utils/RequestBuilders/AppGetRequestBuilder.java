package com.melvovio.app.utils.RequestBuilders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.JsonReader;

import com.melvovio.app.loopdcontainer.GetAppearanceUtil;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.database.DB;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves app data from the CMS, it's a {@link RequestBuilder}, so you only have to
 * instantiate it with a context and an appid, to execute it, 
 * simply call {@link #execute}, the response is parsed into the database by an
 * {@link AppGetRequestCallback}.
 * 
 * This RequestBuilder calls the app/get method.
 */
public class AppGetRequestBuilder extends RequestBuilder {
	/**
	 * Matched exactly against the server's status message to tell a login failure apart from other
	 * errors.
	 */
	private static final String INCORRECT_LOGIN = "Incorrect login";

	/**
	 * This is a {@link RequestCallback} so you can call all the methods and
	 *  observe the progress and outcome of the request, simply override the
	 *  {@link #appLoaded(String)} method to get notified
	 *  when the response from the server has been successfully parsed into the
	 *  database.
	 *  
	 */
	public abstract static class AppGetRequestCallback extends RequestCallback implements AppGetRequestCallbackInterface {
		Context context;
		
				
		public AppGetRequestCallback(@Nullable Context context){
			this.context = context;
		}
		
		@Override
		public void error(String statusMessage) {
			super.error(statusMessage);

			// Only this exact message triggers loginRequired(); every other error is left to the
			// base error handling.
			if(statusMessage.equals(INCORRECT_LOGIN)) {
				loginRequired();
			}
		}
		
		@Override
		public void receivedJsonObject(JSONObject data) throws JSONException {
			super.receivedJsonObject(data);
			
			String appid = null;
			
			// The app rows are stored before events are parsed, so the environment lookup below
			// can find the app row.
			if(data.has("app")){
				Parser.parseAndStore("app", data.getJSONArray("app") );
				
				JSONArray ar;

				try {
					ar = data.getJSONArray("app");
					// If several app entries carry an id, the last one wins; appid stays null when
					// none does.
					for(int i=0; i< ar.length(); i++){
						JSONObject app = ar.getJSONObject(i);
						if(app.has("id")) appid = app.getString("id");
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

			if(data.has("events")){
				String environment = null;
				
				// Each event gets the app's environment before it is stored. Events are stored
				// without it when appid is null or the app row has no environment.
				if(appid != null)
					environment = DB.getFirstObject("app", "id", appid).get("environment", null);

				JSONArray events = data.getJSONArray("events");

				for (int i = 0; i < events.length(); i++) {
					JSONObject db = events.getJSONObject(i);
					if(environment != null)
						db.put("environment", environment);
					Parser.parseAndStore("events", db);
				}

			}

			if (data.has("venues")) {
				Parser.parseAndStore("venues", data.getJSONArray("venues"));
			}

			if(data.has("languages")) {
				Parser.parseAndStore("languages", data.getJSONArray("languages"));
			}

			if (data.has("checklogin")) {
				try {
					JSONObject checklogin = data.getJSONObject("checklogin");

					// AppParser.checkLogin reads from a JsonReader, so the object is re-serialized
					StringReader sr = new StringReader(checklogin.toString());
					JsonReader r = new JsonReader(sr);

					AppParser.checkLogin(context, r);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Appearance is fetched only when both context and appid are known. appLoaded() is
			// still called either way, possibly with a null appid.
			if(context != null && appid != null)
				GetAppearanceUtil.getAppearance(context, appid, null);
			
			appLoaded(appid);
		}
	}
	
	/**
	 * The constructor needs a context and an appid. 
	 * 
	 * (For demoapp the status will be set to pre-event by default.)
	 * 
	 * @param context The context you're calling from
	 * @param appid The appid the data will be retrieved for
	 */
	public AppGetRequestBuilder(Context context, String appid) {
		super(context, "app/get");
		
		this.context = context;		
		this.addParameter("appid", appid);

		if(DB.getFirstObject("app", "id", appid).has("timestamp")){
		}
		
		// Demo builds, recognised by ".demoapp" in the package name, always request pre-event
		// data.
		if(context != null){
			String packageName = context.getPackageName();
			if(packageName != null && packageName.contains(".demoapp"))
				this.addParameter("status", "pre-event");
		}
	}

	private interface AppGetRequestCallbackInterface {
		abstract void appLoaded(@Nullable String appid);
		abstract void loginRequired();
	}
}
