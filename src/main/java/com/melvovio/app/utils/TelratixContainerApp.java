/*
 * Lists the events related to a given event and switches the app to a chosen event.
 * getEventsForCurrentBrand finds the events that share the given event's app group. openEventId
 * sets the global app and event ids and then starts the next screen.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.melvovio.app.loopdcontainer.TelratixEventTimelineActivity;
import com.melvovio.app.loopdcontainer.TelratixSplashActivity;
import com.melvovio.app.utils.database.DB;

import java.util.List;

public class TelratixContainerApp {
	
	public static List<TCObject> getEventsForCurrentBrand(String eventId, boolean showCurrentEvent) {
		// Joins the events table to itself three times: from the given event to every event with
		// the same accessCode, then to every event whose appid matches one of those. %1$s is the
		// quoted event id, and it is used again to exclude the event itself when showCurrentEvent
		// is false. Results sort by datefrom, then name.
		String query = String.format(
			"SELECT resultEvents.* FROM %2$s as currentEvent \n" +
			"JOIN %2$s as eventsWithSameAccessCode ON currentEvent.accessCode = eventsWithSameAccessCode.accessCode\n" +
			"JOIN %2$s as resultEvents ON eventsWithSameAccessCode.appid = resultEvents.appid\n" +
			"WHERE currentEvent.id = %1$s " + (showCurrentEvent ? "" : " AND resultEvents.id != %1$s ") + 
			"ORDER BY datefrom ASC, name ASC;", quote(eventId), "events");
				
		DB.getListFromDb("events");
		List<TCObject> results = DB.getQueryFromDb(query);
		
		return results;
		
	}

	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public static void openEventId(Context context, String selectedEventID) {
		TCObject event = DB.getFirstObject("events", "id", selectedEventID);
		TCObject app = DB.getFirstObject("app", "id", event.get("appid"));

		// Only an initialbrandscreen of exactly "eventdetail" leads to the splash screen; any
		// other value, or none at all, opens the timeline.
		boolean directToEvents = !app.get("initialbrandscreen","").equals("eventdetail");
		
		// Both ids are set before either activity starts, so the next screen opens on the selected
		// event.
		App.id = app.get("id");
		Event.getInstance().setId(context, selectedEventID);
		
		if(directToEvents) 
			context.startActivity(new Intent(context, TelratixEventTimelineActivity.class));
		else {
			Intent i = new Intent(context, TelratixSplashActivity.class);
			i.putExtra("eventid", selectedEventID);
			context.startActivity(i);
		}
		
	}

}
