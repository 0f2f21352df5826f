/*
 * Decides which screen an app start leads to, based on the local database's event, app and
 * launcher rows. open starts either the events list or one event's launcher when there are two or
 * more events, and falls through to openEvent for zero or one. openEvent first tries
 * openDataCaptureIfNeeded; only when no data-capture form is shown does it build a launcher intent
 * through getEventLauncherIntent, copy the caller's extras and start it. Each path that opens a
 * screen then finishes the calling activity.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.EventsLauncher;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.launcher.LauncherDrawer;
import com.melvovio.app.modules.launcher.LauncherList;
import com.melvovio.app.modules.launcher.TileLauncher;
import com.melvovio.app.modules.launcher.WebLauncher;
import com.melvovio.app.modules.wizard.WizardActivity;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

public class AppLauncherUtil {
	
	public static void open(Activity act, Intent caller){
		// Meer dan 1 public event opent events launcher
		if(DB.getSize("events") != 1 && DB.getSize("events") != 0){
			
			// Reached only with two or more events; without apptypeid on the app row nothing is
			// started and the calling activity stays open.
			TCObject ao = DB.getFirstObject("app", "id", App.id);
			
			// Apptype is bekend
			if(ao.has("apptypeid")){
				Intent i;
				
				// An eventid extra jumps straight into that event's launcher, chosen by the app's
				// launcherview; without it the events list is shown.
				if(caller.hasExtra("eventid")){
					String launchtype = ao.get("launcherview", "");
					i = AppLauncherUtil.getEventLauncherIntent(act, launchtype, caller.getStringExtra("eventid"));
					i.putExtra("type", "eventid");
					i.putExtra("typeid", caller.getStringExtra("eventid"));
				} else {
					i = new Intent(act, EventsLauncher.class);
				}
				
				if(caller.hasExtra("eventid")){
					i.putExtra("eventid", caller.getStringExtra("eventid"));
				}
				if(caller.hasExtra("linktomodule")){
					i.putExtra("linktomodule", caller.getStringExtra("linktomodule"));
				}
				if(caller.hasExtra("notification")){
					i.putExtra("notification", caller.getStringExtra("notification"));
				}
				
				// Up navigation and the event's name as title are added only for more than one
				// event, which the enclosing branch already implies.
				if(DB.getSize("events") > 1) { 
					i.putExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, true); 
					
					if(caller.hasExtra("eventid")){
						String eventTitle = DB.getFirstObject("events", "id", caller.getStringExtra("eventid")).get("name");
						i.putExtra("title", eventTitle);
					}
				}
				
				act.startActivity(i);
				act.finish();
			}
			
		} else { // Hooguit 1 public event opent direct launcher...
			// open events directly
			TCObject event = DB.getFirstObject("events");
			// With zero or one event, the first event opens directly and openEvent decides whether
			// a back button is shown.
			openEvent(act, caller, event.get("id"));
		}
	}
	
	public static Intent getEventLauncherIntent(Activity act, String launchtype, String eventid) {
		// wizard screens need to be loaded and not have been opened yet (first=true)
		Intent i;
		// Order matters: the wizard wins while any launcher with moduletypeid 76 exists and the
		// "first" preference is unset or true, and the tablet flag overrides list and the default
		// but not web or tile. For example, "list" on a tablet yields LauncherDrawer.
		if (DB.getSize("launchers", "moduletypeid", "76") > 0 && 
				act.getSharedPreferences("first", Activity.MODE_PRIVATE).getBoolean("first", true)){
			i = new Intent(act, WizardActivity.class);
		} else if(launchtype.equals("web")){
			i = new Intent(act, WebLauncher.class);
		} else if (launchtype.equals("tile")) {
			i = new Intent(act, TileLauncher.class);
		} else if (launchtype.equals("slidein") || App.tablet) {
			i = new Intent(act, LauncherDrawer.class);
		} else if (launchtype.equals("list")) {
			i = new Intent(act, LauncherList.class);
		} else {
			i = new Intent(act, Launcher.class);
		}
		
		i.putExtra("eventid", eventid);
		return i;
	}
	
	public static boolean hasMessagingModule(String eventid) {
		// The extra condition is folded into the column argument, so the count covers only this
		// event's launchers of type 101.
		return DB.getSize("launchers", "moduletypeid = \"101\" AND eventid", eventid) > 0;
	}
	
	public static boolean hasModule(String eventId, String moduleId){
		// moduleId is inserted into the condition text unquoted and as given.
		return DB.getSize("launchers", "moduletypeid = " + moduleId + " AND eventid", eventId) > 0;
	}
	
	/**
	 * Check if the event has a datacapture module and that this module has not yet been completed.
	 * If these conditions are valid, a datacapture screen gets opened
	 * @return true, if a datacapture screen has been opened. false if not.
	 */
	public static boolean openDataCaptureIfNeeded(Activity act, String eventid){
		
		boolean opened = false;
		// Only events with a launcher of module type 99 go through data capture.
		if(DB.getSize("launchers", "moduletypeid = \"99\" AND eventid", eventid) > 0){
			SharedPreferences pref = UserModule.getEventUserModulePreferences(act, eventid);
			// Missing preferences count as not completed, so the form is shown.
			String datacapturecomplete = "0";
			if(pref != null){
				datacapturecomplete = pref.getString("datacapturemodulecompleted", "0");
			}
			if(datacapturecomplete.equals("0")){
				
				
				// Event requires a data capture, open this screen
				TCObject dataCaptureLauncher = DB.getFirstObject("launchers", "moduletypeid = \"99\" AND eventid", eventid);
				
				TCObject dataCaptureForm = DB.getFirstObject("forms", "launcherid", dataCaptureLauncher.get("id"));
				Intent intent = new Intent();
				String url = LauncherUtil.handleUrl(act, dataCaptureLauncher, true);
				
				// The device id is added to the launcher URL as an extra query parameter.
				String appendQuery = "&udid=" + User.getDeviceId(act);
				url += appendQuery;
				intent.putExtra("launcherid", dataCaptureLauncher.get("id"));
				intent.putExtra("formid", dataCaptureForm.get("id"));
				intent.putExtra("url", url);
				
				// This will prevent the back button from loading the same screen
				if(DB.getSize("events") == 1) { 
					intent.putExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, false); 
				}
					
				// A native form opens only if its screen with order_value 0 exists and has at
				// least one field; otherwise opened stays false and openEvent shows the regular
				// launcher.
				if(dataCaptureForm.get("displaytype", "" ).equals("native")){
					TCObject formScreen = DB.getFirstObject("formscreens", "order_value == '0' AND formscreens.formid",
							dataCaptureForm.get("id"));
					
					if(formScreen != null){
						if(formScreen.has("id")){
			
							String formScreenId = formScreen.get("id");
			
							List<TCObject> formFields = DB.getListFromDb("formfields","formscreenid", formScreenId,"order_value +0 DESC");
						
							if(formFields != null && !formFields.isEmpty()){
								
								// Sets the event on the shared Event instance before navigating; a
								// null or empty id leaves it unchanged.
								if(!StringUtil.isNullOREmpty(eventid))
									Event.getInstance().setId(act.getApplicationContext(), eventid);
								
								Navigation.open((FragmentActivity)act, intent, Navigation.FORM, dataCaptureForm.get("title"));	
								opened = true;
							}
						}	
					}
					
				} else{
					if(!StringUtil.isNullOREmpty(eventid))
						Event.getInstance().setId(act.getApplicationContext(), eventid);
					
					intent.putExtra("url", url);
					Navigation.open((FragmentActivity)act, intent, Navigation.FORM_OLD, dataCaptureForm.get("title"));
					opened = true;
				}
				
			}
		}
		return opened;
	}
	
	/**
	 * Open an event, showing the back button depending on the app configuration
	 */
	public static void openEvent(Activity act, Intent caller, String eventid){
		boolean sendBack;
		
		// Under the loopdapp flag the back button depends on the brand screen, so "eventdetail"
		// gives sendBack false; otherwise it appears only with more than one event.
		if (act.getResources().getBoolean(R.bool.loopdapp)) {
			TCObject app = DB.getFirstObject("app", "id", App.id);
			String initialbrandscreen = app.get("initialbrandscreen","");
			sendBack = !initialbrandscreen.equals("eventdetail");
		} else {
			sendBack = DB.getSize("events") > 1;
		}
		openEvent(act, caller, eventid, sendBack);
		
	}
	
	/**
	 * Open an event
	 */
	public static void openEvent(Activity act, Intent caller, String eventid, boolean sendBack){
		
		// A shown data-capture form takes the launcher's place: the caller finishes and no
		// launcher starts.
		boolean dataCaptureModuleOpened = openDataCaptureIfNeeded(act, eventid);
		if(dataCaptureModuleOpened){
			act.finish();
		} else{
			TCObject ao = DB.getFirstObject("app", "id", App.id);
			String launchtype = ao.get("launcherview", "");
			
			Intent i = AppLauncherUtil.getEventLauncherIntent(act, launchtype, eventid);
			i.putExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, sendBack);
			// Outside loopdapp the launcher starts in a fresh task that clears the back stack.
			if(!act.getResources().getBoolean(R.bool.loopdapp)) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			
			if (hasMessagingModule(eventid)) {
			}
			
			i.putExtra("eventid", eventid);
			// The caller's deep-link and notification extras are passed through unchanged.
			if(caller.hasExtra("linktomodule")){
				i.putExtra("linktomodule", caller.getStringExtra("linktomodule"));
			}
			if(caller.hasExtra("notification")){
				i.putExtra("notification", caller.getStringExtra("notification"));
			}
			
			act.startActivity(i);
			act.finish();
		}
	}
}
