/*
 * Copies server JSON records into local tables, column by column. Each public entry point reshapes
 * or splits its object, for example by flattening a post's author or walking a conversation's
 * participants, and then hands each piece to the private parseAndStore. That method keeps only the
 * keys listed for the table in VersionHelper.tables plus id, eventid, appid and loggingpath, then
 * calls DB.update keyed on id and falls back to DB.insert. Exceptions are caught and printed per
 * call, so a bad record is skipped without stopping the caller.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.database.VersionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser {

	public static void attendeeJSONToDb(JSONObject attendee) {
		try {
			parseAndStore("attendees", attendee);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Author fields are copied onto the post itself, so the caller's object is changed. If any
	 * author key is missing, getString throws before anything is stored.
	 */
	public static void activityPostJSONToDB(JSONObject post) {
		try {
			if (post.has("author")) {
				JSONObject author = post.getJSONObject("author");
				post.put("username", author.getString("username"));
				post.put("attendeeid", author.getString("attendeeid"));
				post.put("firstname", author.getString("firstname"));
				post.put("name", author.getString("name"));
				post.put("imageurl", author.getString("imageurl"));
				post.remove("author");
			}

			parseAndStore("posts", post);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void leadJSONToDb(JSONObject lead) {
		try {
			// These preset values survive the merge, because parseAndStore only adds keys from the
			// JSON.
			ContentValues c = new ContentValues();
			c.put("deleted", "0");
			c.put("synced", "1");

			parseAndStore("leads", lead, c);
			// The nested scanner and registrant go to their own tables after the lead. A failure
			// on the scanner skips the registrant.
			if(lead.has("scanner"))
			parseAndStore("scanner", lead.getJSONObject("scanner"));
			if(lead.has("registrant"))
			registrantJSONToDb(lead.getJSONObject("registrant"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void conversationJSONToDb(JSONObject conversation, String userRegistrantId) {
		try {
			ContentValues cv = new ContentValues();
			parseAndStore("conversation", conversation, cv);
			if (conversation.has("participants")) {
				JSONArray participants = (JSONArray) conversation.getJSONArray("participants");

				// Link rows for this conversation are cleared first, so the inserts below replace
				// the participant set rather than add to it.
				DB.remove("conversationparticipant", "conversationid", conversation.getString("id"));
				for (int i = 0; i < participants.length(); i++) {
					JSONObject participant = (JSONObject) participants.getJSONObject(i);
					registrantJSONToDb(participant);
					//Only joined registrants should be linked to the conversation
					if (participant.getString("status").equals("joined")) {
						ContentValues c = new ContentValues();
						c.put("eventid", conversation.getString("eventid"));
						c.put("conversationid", conversation.getString("id"));
						c.put("registrantid", participant.getString("id"));
						c.put("status", participant.getString("status"));
						DB.insert("conversationparticipant", c);
					}
				}

				//Save the one-on-one registrant id
				if (participants.length() == 2) {
					// A conversation counts as one-on-one only with exactly two participants and a
					// null or empty name. For example, with ids 7 and 9 and the user being 7,
					// one_on_one_registrant_id becomes 9.
					if (conversation.isNull("name") || conversation.getString("name").equals("")) {
						for (int i = 0; i < participants.length(); i++) {
							JSONObject participant = (JSONObject) participants.getJSONObject(i);
							if (!participant.get("id").equals(userRegistrantId)) {//get val that is not us
								ContentValues updatedConversation = new ContentValues();
								updatedConversation.put("one_on_one_registrant_id", participant.getString("id"));
								DB.update("conversation", updatedConversation, "id = " + DatabaseUtils.sqlEscapeString(conversation.getString("id")));
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void registrantJSONToDb(JSONObject registrant) {
		try {
			parseAndStore("registrant", registrant);
			// The same registrant is written to both tables.
			parseAndStore("tmp_registrant", registrant);
			String registrantId = registrant.getString("id");

			if (registrant.has("metavalues")) {
				// Metavalues are replaced as a whole: old rows for this registrant go first, then
				// every element of the array is stored.
				DB.remove("registrantmetavalue", "registrantid", registrantId);
				parseAndStore("registrantmetavalue", registrant.getJSONArray("metavalues"));
			}

			if (registrant.has("mood")) {
				Object mood = registrant.get("mood");
				// A mood that is not an object, such as JSON null, is left unstored.
				if (mood instanceof JSONObject) {
					parseAndStore("mood", registrant.getJSONObject("mood"));
				}
			}

			if (registrant.has("interests")) {
				parseAndStore("interests", registrant.getJSONArray("interests"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void parseAndStore(String table, JSONArray jArray) {
		for (int i = 0; i < jArray.length(); i++) {
			// Each element has its own try, so one bad element does not stop the rest.
			try {
				JSONObject jo = jArray.getJSONObject(i);
				parseAndStore(table, jo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void parseAndStore(String table, JSONObject jObject) {
		parseAndStore(table, jObject, null);
	}

	private static void parseAndStore(String table, JSONObject jObject, ContentValues c) {
		try {
			if (c == null) {
				c = new ContentValues();
			}
			String[] defaultFields = new String[]{"id", "eventid", "appid", "loggingpath"};
			// The result is a mutable copy, so adding the default fields leaves the shared table
			// list unchanged.
			List<String> fields = new ArrayList(Arrays.asList((String[]) VersionHelper.tables.get(table)));
			fields.addAll(Arrays.asList(defaultFields));
			for (String field : fields) {
				if (jObject.has(field)) {
					// Null JSON values are skipped rather than written, so a preset value in c
					// stays. Every value is stored as a string, so {"id":5} gives "5".
					if (!jObject.isNull(field)) {
						c.put(field, jObject.getString(field));
					}
				}
			}
			int updated = 0;
			updated = DB.update(table, c, "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(c.getAsString("id"))));

			// A return of 0 from the update means no existing row matched the id, so the row is
			// inserted instead.
			if (updated == 0) {
				DB.insert(table, c);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
}
