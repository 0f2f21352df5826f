/*
 * Runs a settings screen with language, distance unit, push notifications, logout and the app
 * version. Setup happens once in onActivityCreated unless the view was retained. Taps on the
 * language and unit rows open context menus programmatically, and onContextItemSelected applies
 * the chosen item. A language change saves the preference, then LoadDataTask fetches the event
 * again from the server under a progress dialog and leaves the screen with result 415. The push
 * switch goes through BackgroundTaskUtil, which calls performTask with the switch state as input.
 */
package com.melvovio.app.modules.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.profile.util.ProfileRequest;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.AdHelper;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DistanceUnit;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.localization.LocalizationRequest;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.GCMIntentService;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.IBackgroundTask{
	/**
	 * eventid comes from the arguments. langs holds the list shown in the last language menu, so a
	 * chosen title can be mapped back to its language code. continueLogout becomes true once the
	 * user confirms logout despite unsynced content.
	 */
	private String eventid;
	private List<TCObject> langs;
	private boolean fromMyProfile;
	private boolean continueLogout;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		if(v==null){
			v = inflater.inflate(R.layout.layout_settings, container, false);
		}
		else {
			if(v.getParent()!=null)
				((ViewGroup)v.getParent()).removeView(v);
			retained = true;
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		AdHelper.showAds(this, null);

		super.onActivityCreated(savedInstanceState);

		// A retained view already has its texts and listeners set, so this setup is skipped to
		// avoid doing it twice.
		if(!retained) {
			Localization.setText(v, R.id.langtitle, "settings_action_language", R.string.language);
			Localization.setText(v, R.id.logouttxt, "settings_action_logout", R.string.logout);
			Localization.setText(v, R.id.metrictitle, "settings_action_metric");

			eventid = getArguments().getString("eventid");
			fromMyProfile = getArguments().getBoolean("from_my_profile");
			setupView();
			setClicks();
		}
	}

	public void setupView() {
		TextView version = (TextView)v.findViewById(R.id.version);
		
		// The localized pattern is filled with the package's versionName. If the package is not
		// found, the version view keeps its layout text.
		try {
			version.setText(String.format(Localization.getStringByName(getActivity(), "settings_label_version_android", R.string.version), 
					getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			
		TextView lang= (TextView)v.findViewById(R.id.language);
		String temp_lang = User.getLanguage(getActivity(), eventid);
		String temp_lang2 = getLang(temp_lang);
		lang.setText(temp_lang2);

		// Counts the launchers of the current event whose moduletypeid is '90'. Logout is hidden
		// when the user is not logged in or when any such launcher exists.
		int myProfileCount = DB.getSize("launchers", "moduletypeid = '90' AND eventid", Event.getInstance().getId());

		TextView metricunit= (TextView) v.findViewById(R.id.metricunit);
		DistanceUnit distanceUnit = User.getDistanceUnit(getActivity());
		metricunit.setText(distanceUnit.getUnit(getContext()));

		if(!UserModule.isLoggedIn(getActivity()) || myProfileCount > 0)
			v.findViewById(R.id.logout_container).setVisibility(View.GONE);
		
		// The push row needs a current event id to look up and change push state; without one, its
		// container is hidden.
		if(Event.getInstance().getId() != null){
			boolean pushesEnabled = GCMIntentService.isPushEnabled(Event.getInstance().getId());
			SwitchCompat switchview = ((SwitchCompat) v.findViewById(R.id.switchview));
			switchview.setChecked(pushesEnabled);	
			((TextView) v.findViewById(R.id.push)).setText(Localization.getStringByName(getContext(), "profile_action_allow_push"));
			// The listener is attached after setChecked, so setting the initial state does not
			// send a request.
			switchview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					performAllowPush(isChecked);
				}
			});
		} else {
			v.findViewById(R.id.container_4).setVisibility(View.GONE);
		}
	}
	
	/**
	 * The tag is passed to performTask as its id, and isChecked is passed as its input.
	 */
	private void performAllowPush(boolean isChecked){
		String tag = "MyProfileTask";
		BackgroundTaskUtil.performOperationWithProgressDialog(this, tag, isChecked);
	}
	
	public void setClicks() {
		v.findViewById(R.id.lang).setOnClickListener(this);
		v.findViewById(R.id.lang).setBackgroundDrawable(UI.getBackground());
		v.findViewById(R.id.logout).setOnClickListener(this);
		v.findViewById(R.id.logout).setBackgroundDrawable(UI.getBackground());
		v.findViewById(R.id.metric).setOnClickListener(this);
		v.findViewById(R.id.metric).setBackgroundDrawable(UI.getBackground());
	}

	private String getLang(String shortLang) {
		// Converts a language code into a localization key. For example, "zh-Hant" becomes
		// "zh_Hant", then "zh_TW", giving "lang_zh_TW"; "en-US" gives "lang_en_US".
		final String s = shortLang.replace("-", "_").replace("zh_Hans", "zh").replace("zh_Hant", "zh_TW");
		return Localization.getStringByName(getContext(), "lang_" + s);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lang:
				lang(v);
				break;
			case R.id.logout:
				logout();
				break;
			case R.id.metric:
				metric(v);
				break;
		}
	}

	public void lang(View v) {
		// The menu opens only when the global and event language tables together hold more than
		// one row. For example, one global row and no event rows means no menu.
		if(DB.getSize("languages") + DB.getSize("eventlanguages", "eventid", eventid) > 1) {
			// The view is registered only while the menu is being opened and is unregistered right
			// after, so the menu appears on tap and not on long press.
			registerForContextMenu(v);
			getActivity().openContextMenu(v);
			unregisterForContextMenu(v);
		}
	}

	public void metric(View v) {
		registerForContextMenu(v);
		getActivity().openContextMenu(v);
		unregisterForContextMenu(v);
	}

	public void logout() {
		// On the first call with a sync queue that is not clear, the user is asked to confirm.
		// Confirming sets continueLogout and calls logout again, which then skips this check.
		if(!continueLogout && !NetworkChangeReceiver.isQueueClear(getActivity())) {
			new AlertDialog.Builder(getActivity())
				.setMessage(Localization.getStringByName(getActivity(), "settings_alert_message_not_all_content_synced", R.string.not_all_content_has_been_synced))
				.setPositiveButton(Localization.getStringByName(getActivity(), "settings_action_logout", R.string.logout), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						continueLogout = true;
						logout();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		} else {
			// In "loginenabled" mode, the user is logged out here and the launcher is restarted,
			// or the hosting activity finishes with result 415. In any other mode,
			// BaseLauncher.logout runs, or the activity finishes with result 245.
			if(UserModule.getPermissions(getActivity()).equals("loginenabled")) {
				UserModule.logout(getActivity());
				if(getActivity() instanceof BaseLauncher)
					((BaseLauncher)getActivity()).restart(null);
				else {
					getActivity().setResult(415);
					getActivity().finish();
				}
			}else {
				if(getActivity() instanceof BaseLauncher)
					((BaseLauncher)getActivity()).logout();
				else {
					getActivity().setResult(245);
					getActivity().finish();
				}
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Event-specific languages take priority; the global list is used only when the event has
		// none.
		if(v.getId() == R.id.lang) {
			langs = DB.getListFromDb("eventlanguages","eventid", eventid);
			
			if(langs.size() == 0)
				langs = DB.getListFromDb("languages");

			for(TCObject object : langs)
				menu.add(R.id.lang, 0, 0, getLang(object.get("language")));
		} else if (v.getId() == R.id.metric) {
			ArrayList<DistanceUnit> list = DistanceUnit.getAvailableUnits();
			Context c = getContext();
			if(c != null) {
				for(DistanceUnit du : list) {
					// Units are listed by their display text, and onContextItemSelected finds the
					// chosen unit by comparing against that same text.
					menu.add(R.id.metric, 0, 0, du.getUnit(c));
				}
			}
		}
	}
	
	public class LangRunnable implements Runnable {
		String lang;
		
		public LangRunnable(String lang) {
			this.lang = lang;
		}
		
		@Override
		public void run() {
			// LangRunnable saves the new language, refreshes the application's language for the
			// event, clears stored timestamps and then starts the reload.
			User.setPref(getActivity(), "language", lang);
			TCApplication.updatelanguage(getActivity(), eventid);
			DB.clearTimestamp();
			
			// Loads the event and its texts again in the new language, then goes back with 415.
			new LoadDataTask(eventid).execute();
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		if(item.getGroupId() == R.id.lang) {
			// clicked starts as the current language, so a title that matches nothing leaves the
			// language unchanged. Matching is by display name; if two codes share a name, the last
			// one in langs wins.
			String lang = User.getLanguage(getActivity(), eventid);
			String clicked = lang;
			for(TCObject l : langs){
				if(getLang(l.get("language")).equals(item.getTitle()))
					clicked = l.get("language");
			}
			
			if(!lang.equals(clicked)) {
				// The change is posted to the view's queue, so it runs after menu handling
				// returns; it only happens when the language actually changed.
				getView().post(new LangRunnable(clicked));
			}
		} else if (item.getGroupId() == R.id.metric) {
			Context c = getContext();
			if(c != null) {
				for(DistanceUnit du : DistanceUnit.getAvailableUnits()) {
					if(du.getUnit(c).equals(item.getTitle().toString())) {
						// The unit is stored by its toString value, while it is matched by its
						// display text.
						User.setDistanceUnit(getContext(), du.toString());
					}
				}
			}
			// Called again so the unit label shows the new choice.
			setupView();
		}
		
		return super.onContextItemSelected(item);
	}
	
	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		String eventid;
		
		public LoadDataTask(String eventid) {
			this.eventid = eventid;
		}

		@Override
		protected void onPreExecute() {
			String name = DB.getFirstObject("app", "id", App.id).get("name");
			String text = Localization.getStringByName(getActivity(), "general_alert_message_loading", com.paging.listview.R.string.loading);
			// The dialog is not indeterminate and cannot be cancelled, so the user waits until
			// onPostExecute dismisses it.
			dialog = ProgressDialog.show(getActivity(), name, text, false, false);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// The current time in whole seconds is sent as currenttimestamp and is also part of
			// the hash below.
			String curtime = String.valueOf((int)(System.currentTimeMillis() / 1000L));
			
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			postparams.add(new BasicNameValuePair("eventid", eventid));
			postparams.add(new BasicNameValuePair("bundleid", getActivity().getPackageName()));
			postparams.add(new BasicNameValuePair("lang", User.getLanguage(getActivity(), eventid)));
			postparams.add(new BasicNameValuePair("currenttimestamp", curtime));
			postparams.add(new BasicNameValuePair("timestamp", DB.getFirstObject("events", "id", eventid).get("timestamp")));

			String salt = "YOUR_API_SALT";
			String login = UserModule.getUserName(getContext());
			String passhash = UserModule.getPasswordHash(getContext());
			// The hash is the MD5 of login, curtime, passhash and salt joined in that order. For
			// login "a", curtime "100" and passhash "h", the input is "a100h" followed by the
			// salt, so the order must not change.
			String hash = Converter.md5(login+curtime+passhash+salt);
			postparams.add(new BasicNameValuePair("login", login));
			postparams.add(new BasicNameValuePair("hash", hash));
			
			// The server response is parsed into the local database for this event. After that,
			// localization texts are updated and any missing map images are downloaded.
			new AppParser(getActivity()).parseGetEvent(Internet.requestInputstream("getEvent", postparams, getActivity(), true), eventid);

			//Update Localization
			LocalizationRequest.update(getActivity(), eventid);
			
			//Download mapimages
			List<TCObject> maps = DB.getListFromDb("map", "eventid", eventid);
			FastImageLoader fil = new FastImageLoader(getActivity());
			for(TCObject object : maps)
				fil.downloadIfNotExists(object.get("imageurl"));
			
			// Returns true whatever happened above, so onPostExecute always runs the same way.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// After the dialog closes, the activity gets result 415 and goes back.
			getActivity().setResult(415);
			getActivity().onBackPressed();
		}
	}

	@Override
	public void preTask(String id) {

	}

	@Override
	public Object performTask(String id, Object input) {
		// input is the Boolean from performAllowPush. Enabling uses the application context;
		// disabling passes listener so that onComplete can dismiss the loading dialog.
		if(input instanceof Boolean){
			boolean isChecked = (Boolean) input;
			if(isChecked) //pushEnabled -> update push enable true
				ProfileRequest.enablePush(getContext().getApplicationContext());
			else //pushEnabled -> update push enable false
				ProfileRequest.disablePush(listener, getActivity());
		}
		return null;
	}

	@Override
	public void postTask(String id, Object output) {

	}

	@Override
	public void cancelTask(String id, Object output) {

	}
	
	/**
	 * Only onComplete acts: it dismisses loading if that dialog exists and is showing.
	 */
	private ProfileRequest.ProfileRequestListener listener = new ProfileRequest.ProfileRequestListener() {
		@Override
		public void onError() {
		}
		
		@Override
		public void onComplete() {
			if(loading != null && loading.isShowing()) loading.dismiss();
		}
	};
}
