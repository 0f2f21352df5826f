/*
 * Turns JSON responses into local database rows and login state. parseGetApp and parseGetEvent
 * walk the top-level object one key at a time. Status keys go to checkSettings, checkError or
 * checkLogin, and these pick the returned Action. Table keys listed in VersionHelper.tables go to
 * parseTable or votingPolls, which collect rows as NamedContentValues. Rows are written only after
 * the whole stream has parsed, inside one transaction: the old rows are removed first, then every
 * collected row is inserted. checkLogin writes a usermodulesettings row and shared preferences
 * while the stream is still being read, outside that transaction.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.JsonToken;

import com.melvovio.app.modules.activityFeed1.ActivityFeedController;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.database.VersionHelper;
import com.melvovio.app.utils.usermodule.UserModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppParser {
	/**
	 * Used for shared preferences and for DB.openDataBase before rows are written.
	 */
	private Context context;


	public AppParser(Context c) {
		this.context = c;
	}

	/**
	 * With checklogin false, a checklogin key is still parsed and its data stored, but it never
	 * changes the returned action.
	 */
	public Action parseGetApp(InputStream in) {
		return parseGetApp(in, false);
	}

	/**
	 * Parse errors are only printed, and no rows are written after a failure. When
	 * several status keys appear, the last one read decides the returned action.
	 */
	public Action parseGetApp(InputStream in, boolean checklogin) {

		Action action = Action.Continue;

		// Rows are buffered here rather than inserted at once, so a stream that fails partway
		// leaves the database untouched, because the catch block empties this list.
		ArrayList<NamedContentValues> cvs = new ArrayList<>();
		
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

			// Lenient mode lets JsonReader accept input that strict JSON rejects, such as unquoted
			// names.
			reader.setLenient(true);
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("timestamp")) {
					// A timestamp key resets the action, so a LoginText from an earlier message
					// key is dropped if timestamp comes after it.
					action = Action.Continue;
					reader.skipValue();
				} else if (name.equals("message")) {
					// checkSettings goes on to read every key after message in this same object.
					// Any table key placed after message is therefore skipped there, and this loop
					// ends.
					action = checkSettings(reader);
				} else if (name.equals("checklogin")) {
					// Called even when the flag is off, so the value is consumed and the
					// preferences are still updated.
					Action checkLoginAction = checkLogin(context, reader);
					if (checklogin)
						action = checkLoginAction;
				} else if (VersionHelper.tables.containsKey(name)) {
					// A null eventid lets each row keep the eventid key from its own JSON.
					cvs.addAll(parseTable(name, reader, null));
				} else {
					reader.skipValue();
				}
			}
			
			reader.endObject();
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
			cvs.clear();
		} 
		
		// This runs even when parsing failed later, because the action was set before the
		// exception.
		if (action == Action.LoginText || action == Action.LoginPincode) {
			clearUserData();
		}
		
		// A response with only status keys, or one that failed to parse, deletes nothing and keeps
		// the old data.
		if (cvs.size() > 0) {
			DB.openDataBase(context);
			DB.beginTransaction();

			// Deleting before inserting, in the same transaction, makes the new rows replace the
			// old ones instead of adding to them.
			deleteOldDataFromGetApp();
			insertBulkData(cvs);

			DB.setTransactionSuccessful();
			DB.endTransaction();
		}

		return action;

	}

	public Action parseGetEvent(InputStream in, String eventid) {
		return parseGetEvent(in, eventid, false);
	}

	/**
	 * Works like parseGetApp for one event. Rows are stamped with eventid, an error key can yield
	 * NoAccess, and checklogin always sets the action, with eventid passed so that event's
	 * preferences are updated.
	 */
	public Action parseGetEvent(InputStream in, String eventid, boolean deleteAllEventData) {
		Action action = Action.Continue;

		ArrayList<NamedContentValues> cvs = new ArrayList<>();
		
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

			reader.setLenient(true);
			reader.beginObject();

			

			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("registrants")) {
					// Renamed so the key matches the registrant table in VersionHelper.tables.
					name = "registrant";
				}
				if (name.equals("timestamp")) {
					action = Action.Continue;
					reader.skipValue();
				} else if (name.equals("message")) {
					action = checkSettings(reader);
				} else if (name.equals("error")) {
					action = checkError(reader);
				} else if (name.equals("checklogin")) {
					action = checkLogin(context, reader, eventid);
				} else if (name.equals("votingpolls")) {
					// Checked before the generic table branch because polls carry a nested
					// participants array.
					votingPolls(reader, eventid, cvs);
				} else if (VersionHelper.tables.containsKey(name)) {
					cvs.addAll(parseTable(name, reader, eventid));
				} else if ("activityfeedchannels".equals(name)) {
					// Reached only when activityfeedchannels is not a table key. Its data is
					// handled outside the buffered rows, so it is not discarded if a later key
					// fails.
					new ActivityFeedController().parseTopicData(reader, eventid);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
			cvs.clear();
		}

		if (cvs.size() > 0) {
			DB.openDataBase(context);
			DB.beginTransaction();

			deleteOldDataFromGetEvent(eventid, deleteAllEventData);
			insertBulkData(cvs);

			DB.setTransactionSuccessful();
			DB.endTransaction();
		}

		return action;

	}

	/**
	 * Each poll object becomes a votingpolls row. Each element of its participants array becomes a
	 * participants row. Null values and keys that are neither listed columns nor id are skipped.
	 */
	private void votingPolls(JsonReader reader, String eventid, ArrayList<NamedContentValues> cvss) throws IOException {
		String votingId = null;
		reader.beginArray();
		List<String> columns = Arrays.asList(VersionHelper.tables.get("votingpolls"));

		while (reader.hasNext()) {
			reader.beginObject();
			NamedContentValues cv = new NamedContentValues("votingpolls");
			ArrayList<NamedContentValues> pollParticipants = new ArrayList<>();

			while (reader.hasNext()) {
				String name = reader.nextName();
				// id is kept even when it is not among the listed columns.
				if (columns.contains(name) || name.equals("id")) {
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
					} else {
						String value = reader.nextString();

						cv.put(name, value);
						if (name.equals("id")) {
							votingId = value;
						}
					}
				} else if (name.equals("participants")) {

					reader.beginArray();
					List<String> columnsParticipant = Arrays.asList(VersionHelper.tables.get("participants"));

					while (reader.hasNext()) {
						reader.beginObject();
						NamedContentValues cvParticipant = new NamedContentValues("participants");
						String nameParticipant;
						while (reader.hasNext()) {
							nameParticipant = reader.nextName();

							if (columnsParticipant.contains(nameParticipant) || nameParticipant.equals("id")) {
								if (reader.peek() == JsonToken.NULL) {
									reader.skipValue();
								} else {
									String value = reader.nextString();

									if (nameParticipant.equals("id")) {
										// The participant's own id is stored as participantid.
										// eventid is added only when a non-null id key is present.
										cvParticipant.put("participantid", value);
										cvParticipant.put("eventid", eventid);
									} else {
										cvParticipant.put(nameParticipant, value);
									}
								}
							}
						}
						if (eventid != null) {
							cv.put("eventid", eventid);
						}
						// votingpollid is set once the whole poll object has been read.
						pollParticipants.add(cvParticipant);

						reader.endObject();
					}

					reader.endArray();
				} else {
					reader.skipValue();
				}

			}
			if (eventid != null) {
				cv.put("eventid", eventid);
			}
			// Stamped here because the poll's id key may come after participants in the object.
			for (NamedContentValues participant : pollParticipants) {
				participant.put("votingpollid", votingId);
				cvss.add(participant);
			}
			// Participants are added ahead of their poll row, and insertBulkData inserts in list
			// order.
			cvss.add(cv);

			reader.endObject();
		}
		reader.endArray();
	}

	/**
	 * Reads the message string. If it contains "NOT OK", the result is LoginText and APPTYPE is
	 * set to private. A later settings.pincodes value overrides this: "1" gives LoginPincode and
	 * any other value gives LoginText. For example, message "OK" with pincodes "0" still returns
	 * LoginText.
	 */
	private Action checkSettings(JsonReader reader) throws IOException {
		Action ret = Action.Continue;

		if (reader.nextString().contains("NOT OK")) {
			ret = Action.LoginText;

			SharedPreferences pref = context.getSharedPreferences("TAPTARGET", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("APPTYPE", "private");
			edit.commit();
		}

		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("settings")) {
				JsonToken peek = reader.peek();
				if (peek == JsonToken.BEGIN_OBJECT) {
					reader.beginObject();

					while (reader.hasNext()) {
						name = reader.nextName();
						if (name.equals("pincodes")) {
							if (reader.nextString().equals("1")) {
								ret = Action.LoginPincode;
							} else {
								ret = Action.LoginText;
							}
							
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else {
					reader.skipValue();
				}
			} else {
				reader.skipValue();
			}

		}
		return ret;
	}

	/**
	 * Only this exact text gives NoAccess; any other error string returns Continue.
	 */
	private Action checkError(JsonReader reader) throws IOException {
		Action ret = Action.Continue;

		String st = reader.nextString();
		if (st.equals("User has no access to this event")) {
			ret = Action.NoAccess;
		}

		return ret;
	}

	/**
	 * An empty eventid means app level: the user fields go to the app preferences and no event
	 * preferences are touched.
	 */
	public static Action checkLogin(Context context, JsonReader reader) throws IOException {
		return checkLogin(context, reader, "");

	}

	/**
	 * Reads the checklogin object. A settings key with a null value is skipped, so the variable
	 * keeps its earlier value.
	 */
	public static Action checkLogin(Context context, JsonReader reader, String eventid) throws IOException {

		Action action = Action.Continue;
		String name;
		String attendeeid = null;
		String leadformid = null;
		String userid = null;
		String permissions = null;
		String externaluserid = null;
		String role = null;
		String userregistrantid = null;
		boolean stayloggedin = true;
		String id = null;
		String appid = null;

		reader.beginObject();

		while (reader.hasNext()) {
			name = reader.nextName();
			if (name.equals("settings")) {
				reader.beginObject();
				while (reader.hasNext()) {
					name = reader.nextName();
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
					} else {
						if (name.equals("attendeeid")) {
							attendeeid = reader.nextString();
						} else if (name.equals("leadformid")) {
							leadformid = reader.nextString();
						} else if (name.equals("permissions")) {
							permissions = reader.nextString();
						} else if (name.equals("externaluserid")) {
							externaluserid = reader.nextString();
						} else if (name.equals("userid")) {
							userid = reader.nextString();
							// For example, userid "0" is stored as null.
							if (userid != null && userid.equals("0"))
								userid = null;
						} else if (name.equals("role")) {
							role = reader.nextString();
						} else if (name.equals("userregistrantid")) {
							userregistrantid = reader.nextString();
						} else if (name.equals("stayloggedin")) {
							String s = reader.nextString();
							// Only "0" turns this off. Any other string, or no key at all, leaves
							// it true.
							if (s != null && s.equals("0"))
								stayloggedin = false;
						} else if (name.equals("id")) {
							id = reader.nextString();
						} else if (name.equals("appid")) {
							appid = reader.nextString();
						} else {
							reader.skipValue();
						}
					}

					// Runs after every key inside settings, so the row is replaced once per key.
					// The last replace holds all values read.
					ContentValues settingsObject = new ContentValues();
					settingsObject.put("id", id);
					settingsObject.put("appid", appid);
					settingsObject.put(Constants.UsermoduleSettings.STAY_LOGGED_IN, stayloggedin ? "1" : "0");
					settingsObject.put(Constants.UsermoduleSettings.PERMISSIONS, permissions);
					settingsObject.put(Constants.UsermoduleSettings.USER_REGISTRANT_ID, userregistrantid);
					settingsObject.put(Constants.UsermoduleSettings.EXTERNAL_USER_ID, externaluserid);
					DB.replace("usermodulesettings", settingsObject);

				}
				reader.endObject();

			} else if (name.equals("message")) {
				if (reader.nextString().contains("NOT OK")) {
					action = Action.LoginText;

					// appid is known here only if settings came before message in the object.
					// Otherwise the credentials are not cleared.
					if (!StringUtil.isNullOREmpty(appid) && !StringUtil.isNullOREmpty(eventid)) {
						SharedPreferenceHelper.FingerprintLogin.clearCredentials(context, appid, eventid);
					}
				}
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();

		SharedPreferences pref = UserModule.getAppUserModulePreferences(context);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			// The user fields reach the app preferences only for an app-level call that did not
			// fail. Permissions are always written, even as null.
			if (action == Action.Continue && eventid.isEmpty()) {
				edit.putString("userid", userid);
				edit.putString("attendeeid", attendeeid);
				edit.putString("leadformid", leadformid);
				edit.putString("externaluserid", externaluserid);
				edit.putString("role", role);
				edit.putString("userregistrantid", userregistrantid);
				edit.putBoolean("stayloggedin", stayloggedin);
			}
			edit.putString("permissions", permissions);

			edit.commit();
		}

		// For an event call, the user fields go to that event's preferences only when the action
		// is still Continue.
		if (!eventid.isEmpty()) {
			SharedPreferences sharedPreferences = null;
			if (!eventid.equals(""))
				sharedPreferences = UserModule.getEventUserModulePreferences(context, eventid);
			else
				sharedPreferences = UserModule.getAppUserModulePreferences(context);
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (action == Action.Continue && editor != null) {
					editor.putString("userid", userid);
					editor.putString("attendeeid", attendeeid);
					editor.putString("leadformid", leadformid);
					editor.putString("externaluserid", externaluserid);
					editor.putString("role", role);
					editor.putString("userregistrantid", userregistrantid);
				}
				editor.commit();
			}
		}
		return action;
	}

	/**
	 * Clears stayloggedin and the ids, but keeps role, externaluserid and permissions.
	 */
	private void clearUserData() {
		SharedPreferences pref = UserModule.getAppUserModulePreferences(context);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			
			edit.putBoolean("stayloggedin", false);
			
			edit.putString("userid", null);
			edit.putString("attendeeid", null);
			edit.putString("leadformid", null);
			edit.putString("userregistrantid", null);
			
			edit.commit();
		}
	}

	/**
	 * Each array element becomes one row for table. A key is kept only if it is a column of that
	 * table, or id, loggingpath, appid or venueid, or eventid when no eventid was given. Values
	 * are read with nextString, so numbers come back as their text.
	 */
	private ArrayList<NamedContentValues> parseTable(String table, JsonReader reader, String eventid) throws IOException {
		
		ArrayList<NamedContentValues> cvs = new ArrayList<>();
		
		if (table.equals("launchers")) {
			table = table + "";
		}
		
		List<String> columns = Arrays.asList(VersionHelper.tables.get(table));

		reader.beginArray();

		while (reader.hasNext()) {

			reader.beginObject();

			NamedContentValues cv = new NamedContentValues(table);
			boolean imgadd = false;

			while (reader.hasNext()) {
				String name = reader.nextName();

				// Rename order and table
				if (name.equals("table") || name.equals("order")) {
					// Renamed before the column check, so the column lists must use the suffixed
					// names. For example, "order" becomes "order_value". Both words are SQL
					// keywords.
					name += "_value";
				}

				if (name.equalsIgnoreCase("reg_roles")) {
					reader.beginArray();

					// Joined with commas, so ["a","b"] becomes "a,b" and an empty array gives "".
					// The reg_roles key is stored whatever the column list holds.
					String role = "";
					while (reader.hasNext()) {
						String roleString = reader.nextString();

						if (StringUtil.isNullOREmpty(role))
							role = roleString;
						else
							role += "," + roleString;
					}
					cv.put("reg_roles", role);

					reader.endArray();

				} else if (columns.contains(name) || name.equals("id") || name.equals("loggingpath") || name.equals("appid")
						|| (eventid == null && name.equals("eventid")) || name.equals("venueid")) {

					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
					} else {
						String value = reader.nextString();

						cv.put(name, value);

						if (name.equals("imageurl"))
							imgadd = true;

						// A title is copied into name when the table has a name column.
						if (name.equals("title") && columns.contains("name"))
							cv.put("name", value);

						// Image fields fill imageurl only until an imageurl key has been read in
						// this row. A later imageurl key overwrites the copied value.
						if (columns.contains("imageurl") && (name.equals("image") || name.equals("image_thumb1") || name.equals("imagethumb") || name.equals("thumblogo")) && !imgadd) {
							cv.put("imageurl", value);
						}
					}
				} else {
					reader.skipValue();
				}

			}
			// Set after every key has been read, so it overrides any eventid taken from the JSON.
			if (eventid != null) {
				cv.put("eventid", eventid);
			}
			cvs.add(cv);
			reader.endObject();
		}

		reader.endArray();
		
		return cvs;
	}

	/**
	 * Returned to callers. Only checkSettings, checkError and checkLogin produce values other than
	 * Continue.
	 */
	public enum Action {
		Continue,

		LoginText,

		LoginPincode,

		NoAccess
	}

	/**
	 * Pairs a row with its target table, so one list can carry rows for many tables in insertion
	 * order.
	 */
	private static class NamedContentValues {
		public String table;
		public ContentValues cv = new ContentValues();

		public NamedContentValues(String table) {
			this.table = table;
		}

		public void put(String key, String value) {
			cv.put(key, value);
		}
	}

	/**
	 * Neither delete method ever removes rows from these tables.
	 */
	private ArrayList<String> userDataTables = new ArrayList<String>() {

		private static final long serialVersionUID = -5255909993118458933L;

		{
			add("personal");
			add("note");
			add("tag");
			add("favorites");
			add("pushtoken");
			add("messages");
			add("persprog");
			add("favoritesv2");
			add("checkins");
			add("userscore");
			add("posts");
			add("conversation");
			add("conversationparticipant");
			add("conversationmessage");
			add("Topics");
			add("ratings");
			add("reviews");
		}
	};

	/**
	 * parseGetApp clears only these tables, and only those also found in VersionHelper.tables.
	 */
	private ArrayList<String> getAppDataTables = new ArrayList<String>() {

		private static final long serialVersionUID = -5255909993118458935L;

		{
			add("app");
			add("appearance");
			add("eventappearance");
			add("eventlanguages");
			add("events");
			add("languages");
			add("venues");
		}
	};

	/**
	 * parseGetEvent never clears these tables.
	 */
	private ArrayList<String> notInGetEventTables = new ArrayList<String>() {

		private static final long serialVersionUID = -5255909993118458934L;

		{
			add("app");
			add("appearance");
			add("eventappearance");
			add("eventlanguages");
			add("languages");
			add("forms");
			add("formscreens");
			add("formfields");
			add("formfieldoptions");
			add("eventappearance");
			add("tags");
		}
	};

	/**
	 * Each table is emptied whole. Each removal has its own try, so one failing table does not
	 * stop the others, and the transaction is still marked successful.
	 */
	private void deleteOldDataFromGetApp() {
		for (String table : VersionHelper.tables.keySet()) {
			
			if (!userDataTables.contains(table) && getAppDataTables.contains(table)) {
				try {
					DB.remove(table, null, null);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void deleteOldDataFromGetEvent(String eventid, boolean deleteAllEventData) {
		for (String table : VersionHelper.tables.keySet()) {
			try {
				if (!userDataTables.contains(table) && !notInGetEventTables.contains(table)) {
					// Only the row for this event is removed, even when deleteAllEventData is set.
					// In that case an update of timestamp to "0" is also passed to DB.update.
					if (table.equals("events")) {
						DB.remove(table, "id", eventid);
						if (deleteAllEventData) {
							ContentValues cv = new ContentValues();
							cv.put("timestamp", "0");
							DB.update("events", cv);
						}
						continue;
					} 
					
					if (table.equals("sessions")) {
						// The extra meeting condition is part of the column expression, which
						// narrows which sessions are removed.
						DB.remove(table, "meeting == '0' AND eventid", deleteAllEventData ? null : eventid);
					} else {
						DB.remove(table, "eventid", deleteAllEventData ? null : eventid);
					}
					
					if (table.equals("votingpolls")) {
						// Participants are stored in their own table, so they are removed together
						// with votingpolls.
						DB.remove("participants", "eventid", deleteAllEventData ? null : eventid);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void insertBulkData(ArrayList<NamedContentValues> cvs) {
		for (NamedContentValues cv : cvs) {
			DB.insert(cv.table, cv.cv);
		}
	}
}
