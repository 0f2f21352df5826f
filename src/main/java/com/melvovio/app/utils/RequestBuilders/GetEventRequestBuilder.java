package com.melvovio.app.utils.RequestBuilders;

import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.LocalizationRequest;

import java.io.InputStream;
import java.util.List;

/**
 * Retrieves event data from the CMS, it's a {@link RequestBuilder}, so you only have to
 * instantiate it with a context and set a callback, to execute it, 
 * simply call {@link #execute}, all database parsing will be handled by the builder.
 * 
 * This RequestBuilder does NOT call the /get non-static method, it does so by calling
 * the getEvent static method. 
 * 
 * <pre>
 * {@code
 * new GetEventRequestBuilder(context, "eventid")
 * 	.setCallback(
 * 		new GetEventRequestBuilder.GetEventRequestCallback() {
 * 			openEvent() {
 * 				Intent i = new Intent(context, EventlistActivity.class);
 * 				startActivity(i);
 * 			}}
 * ).execute();
 * }
 * </pre>
 * 
 */
public class GetEventRequestBuilder extends RequestBuilder {
	private String eventId;
	private GetEventRequestCallback callback;


	public abstract static class GetEventRequestCallback extends RequestCallback implements GetEventRequestCallbackInterface {}
	

	private interface GetEventRequestCallbackInterface {
		public abstract void openEvent();
		public abstract void loginRequired();
	}

	/**
	 * The constructor needs a context and an eventid. 
	 * 
	 * @param context The context you're calling from
	 * @param eventId The eventId the data will be retrieved for
	 */
	public GetEventRequestBuilder(Context context, String eventId) {
		super(context, "getEvent");
		this.eventId = eventId;

		@SuppressWarnings("unused")
		long timestamp = System.currentTimeMillis();
		// The current time in whole seconds, e.g. 1700000000123 ms is sent as "1700000000".
		String currenttimestamp = String.valueOf((int)(System.currentTimeMillis() / 1000L));
		// Falls back to "0" when the event has no stored timestamp.
		String eventtimestamp = DB.getFirstObject("events", "id", eventId).get("timestamp","0");

		String lang = User.getLanguage(context, eventId);
		// The two Chinese locale codes are sent as script tags. Every other language passes
		// unchanged.
		if(lang.equals("zh_CN")) lang = "zh-Hans";
		else if(lang.equals("zh_TW")) lang = "zh-Hant";

		addParameter("appid", App.id);
		addParameter("eventid", eventId);
		addParameter("lang", lang);
		addParameter("currenttimestamp", currenttimestamp);
		addParameter("timestamp", eventtimestamp);
		addParameter("bundleid", context.getPackageName());
		addParameter("deviceid", User.getDeviceId(context));

	}
	
	@Override
	public void execute() {
		// Does not use the base request. The task below fetches getEvent, parses and stores it,
		// then preloads images.
		new GetEventRequestAsyncTask().execute();
	}
	
	/**
	 * Sets the {@link GetEventRequestCallback} on this builder.
	 */
	public GetEventRequestBuilder setCallback(GetEventRequestCallback callback){
		this.callback = callback;
		if(this.callback != null)
			this.callback.setParentBuilder(this);
		return this;
	}
	
	
	
	/**
	 * doInBackground runs on a worker thread. onPostExecute runs on the UI thread, so the callback
	 * is invoked there.
	 */
	private class GetEventRequestAsyncTask extends AsyncTask<Void,String,AppParser.Action> {

		@Override
		protected AppParser.Action doInBackground(Void... params) {
			AppParser parser = new AppParser(context);

			InputStream is = Internet.requestInputstream("getEvent", getParametersAsNameValueList(), context, !addUserCredentials);
			if(addUserCredentials) addParameter("login", UserModule.getUserName(context));

			AppParser.Action action = parser.parseGetEvent(is, eventId);

			// Localization is updated whatever the parse result, including NoAccess.
			LocalizationRequest.update(context, eventId);

			// Images are preloaded for every result except NoAccess. Each stored image value is
			// passed to downloadIfNotExists.
			if(action != AppParser.Action.NoAccess) {
				// Loading images

				FastImageLoader fil = new FastImageLoader(context);
				List<TCObject> list = DB.getListFromDb("appearance", "type = 'image' AND appid", App.id);

				for(TCObject to : list) {
					fil.downloadIfNotExists(to.get("value", ""));
				}

				list = DB.getListFromDb("eventappearance", "type", "image");

				for(TCObject to : list) {
					fil.downloadIfNotExists(to.get("value", ""));
				}

				//Load ad images
				list = DB.getListFromDb("ad");
				for(TCObject to : list){
					fil.downloadIfNotExists(to.get("image"));
					// The iPad-sized ad image is fetched only on tablets.
					if(App.tablet){
						fil.downloadIfNotExists(to.get("image_ipad"));
					}
				}

				//Load fast launchers images
				list = DB.getListFromDb("launchers");
				for(TCObject to : list){
					fil.downloadIfNotExists(to.get("icon"));
				}

			}


			return action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(AppParser.Action action) {
			if(callback != null) {
				// Only Continue opens the event. Any other action, including NoAccess, ends in
				// loginRequired().
				if(action == AppParser.Action.Continue) {
					callback.openEvent();
				} else {
					callback.loginRequired();
				}
			}
		}
	}
	
}
