/*
 * Maps module names to the numeric module type ids used by launcher records, and answers questions
 * about the launchers of an event: a launcher's id or title, whether a module type is present, and
 * whether a module has social sharing or notes. Most lookups build a condition that inlines the
 * escaped event id and compare moduletypeid with a value taken from typeid or metavalueTypeid, or
 * given by the caller. Helpers that take no event id read the current one from
 * Event.getInstance().
 */
package com.melvovio.app.utils;

import android.database.DatabaseUtils;

import com.melvovio.app.utils.database.DB;

import java.util.HashMap;

public class ModuleUtil {

	public static String TABLE_NEWS 		= "news";
	public static String TABLE_EXHIBITORS 	= "exhibitors";
	public static String TABLE_SESSIONS 	= "sessions";
	public static String TABLE_ATTENDEES 	= "attendees";
	public static String TABLE_CATALOG 		= "catalog";
	public static String TABLE_SPONSORS 	= "sponsors";
	public static String TABLE_NOTES 		= "notes";
	public static String TABLE_SPEAKERS 	= "speakers";
	public static String TABLE_PLACES 		= "places";
	
	public static String LAUNCHER_FAVORITES 		= "favorites";
	public static String LAUNCHER_FAVORITESV2 		= "favoritesv2";
	public static String LAUNCHER_MY_PROFILE 		= "myprofile";
	public static String LAUNCHER_ACTIVITY_FEED 	= "activityfeed";
	public static String LAUNCHER_MEETING_REQUEST 	= "meetingrequest";
	public static String LAUNCHER_CHECKIN 			= "checkin";
	
	/**
	 * Keys are the TABLE_ and LAUNCHER_ names above, and the values are module type ids kept as
	 * strings. A key that is not listed makes get return null, and that null is then passed on as
	 * the compared value.
	 */
	public static HashMap<String, String> typeid = new HashMap<String, String>(){{
		put(TABLE_NEWS, 	"1");
		put(TABLE_EXHIBITORS, "2");
		put(TABLE_SESSIONS, "10");
		put(TABLE_ATTENDEES, "14");
		put(TABLE_CATALOG, 	"15");
		put(TABLE_SPONSORS, "19");
		put(TABLE_NOTES, 	"35");
		put(TABLE_SPEAKERS, "40");
		put(TABLE_PLACES, "54");
		
		put(LAUNCHER_FAVORITES, "42");
		put(LAUNCHER_FAVORITESV2, "74");
		put(LAUNCHER_MY_PROFILE, "90");
		put(LAUNCHER_CHECKIN, "93");
		put(LAUNCHER_ACTIVITY_FEED, "94");
		put(LAUNCHER_MEETING_REQUEST, "95");
	}};
	
	/**
	 * Keyed by singular meta names instead. It adds "event" (21) and has no entries for notes or
	 * launchers.
	 */
	private static HashMap<String, String> metavalueTypeid = new HashMap<String, String>(){{
		put("newsitem", 	"1");
		put("exhibitor", "2");
		put("session", "10");
		put("attendees", "14");
		put("catalog", 	"15");
		put("sponsor", "19");
		put("event", 	"21");
		put("speaker", "40");
		put("place", "54");
	}};
	
	/**
	 * Resolves the name through typeid first, so getTitleByModuleType(TABLE_SESSIONS, id) asks for
	 * the launcher whose moduletypeid is "10".
	 */
	public static String getTitleByModuleType(String moduleType, String eventId) {
		return getTitleByModuleId(typeid.get(moduleType), eventId);
	}
	
	public static String getIdByModuleType(String moduleType, String eventId) {
		TCObject launcher = DB.getFirstObject("launchers", "eventid == "+quote(eventId)+" AND moduletypeid", typeid.get(moduleType));
		return launcher.get("id", "");
	}
	
	public static String getIdByMetaType(String metaType, String eventId) {
		TCObject launcher = DB.getFirstObject("launchers", "eventid == "+quote(eventId)+" AND moduletypeid", metavalueTypeid.get(metaType));
		return launcher.get("id", "");
	}
	
	public static String getTitleByModuleId(String moduleId, String eventId) {
		TCObject launcher = DB.getFirstObject("launchers", "eventid == "+quote(eventId)+" AND moduletypeid", moduleId);
		return launcher.get("title", "");
	}
	
	public static String getLauncherIdByModuleTypeId(String moduleId, String eventId) {
		TCObject launcher = DB.getFirstObject("launchers", "eventid == "+quote(eventId)+" AND moduletypeid", moduleId);
		return launcher.get("id", "");
	}

	/**
	 * Looks at launchers of the type across every event, unlike the overload below, which also
	 * matches eventid.
	 */
	@Deprecated
	public static boolean hasModule(String module) {
		int count = DB.getSize("launchers", "moduletypeid", typeid.get(module));
		return count > 0;
	}
	
	@Deprecated
	public static boolean hasModule(String module, String eventId) {
		int count = DB.getSize("launchers", "eventid == "+quote(eventId)+" AND moduletypeid", typeid.get(module));
		return count > 0;
	}
	
	public static boolean hasModuleTypeId(String typeId) {
		String eventId = Event.getInstance().getId();
		return hasModuleTypeId(typeId, eventId);
	}

	private static boolean hasModuleTypeId(String typeId, String eventId) {
		int count = DB.getSize("launchers", "eventid == "+quote(eventId)+" AND moduletypeid", typeId);
		return count > 0;
	}

	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any inner ones, so it's becomes
	 * 'it''s'. String.valueOf turns null into the text null, which is quoted as 'null'.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * module_name_type is compared with moduletypeid as given, without the typeid mapping, so
	 * callers pass a type id such as "10".
	 */
	public static boolean hasSocialShareForModule(String module_name_type, String event_id) {
		boolean module_has_social_share = false;
		String query = "eventid =? AND launcherid =?";

		// The launcher lookup and the socialshare count are both narrowed to event_id.
		TCObject t = DB.getFirstObject("launchers", "eventid = ? AND moduletypeid = ?", new String[]{event_id, module_name_type});
		
		// If no launcher with an id comes back, the answer stays false and socialshare is never
		// queried.
		if (t != null && t.has("id")) {
			String launcherid = t.get("id");
			String[] args = {event_id, launcherid};
			module_has_social_share = DB.getSize("socialshare", query, args) > 0;
		}
		return module_has_social_share;
	}
	
	public static boolean searchOnlineOnly(String eventid){
		TCObject attendeesSettings = DB.getFirstObject("attendeessettings", "eventid", eventid);
		// True only when offlineattendees is present and not "1": "0" gives true, while a missing
		// key or "1" gives false.
		return attendeesSettings.has("offlineattendees") && !attendeesSettings.get("offlineattendees", "1").equals("1");
	}

	public static boolean shouldShowNotesButton(String moduleName) {

			boolean showNotesButton = false;

			// Checks for a notes launcher in any event through the deprecated overload, then
			// counts the notes linked to this module's launcher in the current event.
			boolean noteModuleExists = ModuleUtil.hasModule(ModuleUtil.TABLE_NOTES);
			if (noteModuleExists) {
				String currentEventId = Event.getInstance().getId();

				String moduleId = ModuleUtil.getIdByModuleType(moduleName, currentEventId);

				// The launcher id matched against notes comes from getIdByModuleType for
				// moduleName in the current event.
				int notesCount = DB.getSize("notes", "launcherid", moduleId);
				showNotesButton = (notesCount != 0);
			}
			return showNotesButton;
	}
	
	
}
