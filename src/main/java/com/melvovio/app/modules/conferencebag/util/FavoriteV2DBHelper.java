/*
 * Keeps favorites in the "favoritesv2" table as one row per (table_value, tableid) pair, with
 * "0"/"1" string flags for isDeleted and isSynced. Adding and removing only flip these flags, so a
 * removed row stays as a soft delete and every change leaves isSynced at "0". A sync pass reads
 * getUnsyncedItems and then calls setSynced, which marks all rows synced and purges the
 * soft-deleted ones. getListItems builds a sectioned list for one event: a header string, then one
 * list object per favorite, for exhibitors, sessions, catalog, attendees and "other", in that
 * order.
 */
package com.melvovio.app.modules.conferencebag.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteV2DBHelper {

	public static void add(String table, TCObject item) {
		ContentValues cv = new ContentValues();
		cv.put("isDeleted", "0");
		cv.put("isSynced", "0");

		// Updating first revives a row that was soft-deleted, and an insert happens only when no
		// row matched, which keeps one row per pair. The match does not include eventid.
		int result = DB.getDatabase().update("favoritesv2", cv, "table_value == ? AND tableid == ?", new String[] { String.valueOf(table), String.valueOf(item.get("id")) });
		if (result == 0) {
			ContentValues cv1 = new ContentValues();
			cv1.put("tableid", item.get("id"));
			cv1.put("eventid", item.get("eventid"));
			cv1.put("venueid", item.get("venueid"));
			cv1.put("table_value", table);
			cv1.put("isDeleted", "0");
			cv1.put("isSynced", "0");

			DB.insert("favoritesv2", cv1);
		}
	}

	public static void remove(String table, TCObject item) {
		remove(table, item.get("id"));
	}
	/**
	 * A soft delete keeps the row so its removal can still be synced; if no row matches, nothing
	 * changes.
	 */
	public static void remove(String table, String id) {
		ContentValues cv = new ContentValues();
		cv.put("isDeleted", "1");
		cv.put("isSynced", "0");

		DB.getDatabase().update("favoritesv2", cv, "table_value == ? AND tableid == ?", new String[] { String.valueOf(table), String.valueOf(id) });
	}

	/**
	 * Every row in the table is marked, across all events.
	 */
	public static void removeAll(){
		ContentValues cv = new ContentValues();
		cv.put("isDeleted", "1");
		cv.put("isSynced", "0");

		DB.update("favoritesv2", cv);
	}
	
	/**
	 * No event filter is passed, so the figure covers all events.
	 */
	public static int getSize() {
		return DB.getSize("favoritesv2", "isDeleted", "0");
	}

	public static ArrayList<Object> getListItems(Context context, String eventid) {
		ArrayList<Object> items = new ArrayList<Object>();

		// The string has no format specifiers, so format returns it unchanged; eventid is bound to
		// the ? through the second argument of getQueryFromDb.
		String query = String.format("SELECT t.id, t.name, t.booth FROM exhibitors t "
				+ "INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'exhibitors' AND favoritesv2.eventid == ? AND favoritesv2.isDeleted == '0' "
				+ "ORDER BY t.name COLLATE NOCASE", eventid);

		List<TCObject> tcos = DB.getQueryFromDb(query, eventid);
		String title = ModuleUtil.getTitleByModuleType(ModuleUtil.TABLE_EXHIBITORS, eventid);
		// A section header is added only when that section has rows, and contains skips a title
		// already added by an earlier section.
		if (tcos.size() > 0 && !items.contains(title))
			items.add(title);

		// Each id is the module table constant, a colon and the row id; the subtitle is the
		// formatted booth, or "" when there is no booth column.
		for (TCObject tco : tcos)
			items.add(new TCListObject(ModuleUtil.TABLE_EXHIBITORS + ":" + tco.get("id"), tco.get("name"), tco.has("booth") ? context.getString(R.string.location, tco.get("booth")) : "", null, null));

		// Sessions (order by time)
		query = String.format("SELECT t.id, t.name, t.starttime, t.endtime FROM sessions t "
				+ "INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'sessions' AND favoritesv2.eventid == ? AND favoritesv2.isDeleted == '0' "
				+ "ORDER BY DATETIME(t.startdate)", eventid);

		// Sessions are ordered by startdate, while the subtitle shows "starttime - endtime".
		tcos = DB.getQueryFromDb(query, eventid);

		title = ModuleUtil.getTitleByModuleType(ModuleUtil.TABLE_SESSIONS, eventid);
		if (tcos.size() > 0 && !items.contains(title))
			items.add(title);

		for (TCObject tco : tcos)
			items.add(new TCListObject(ModuleUtil.TABLE_SESSIONS + ":" + tco.get("id"), tco.get("name"), tco.get("starttime") + " - " + tco.get("endtime"), null, null));

		// Catalog items (sort by name)
		query = String.format("SELECT t.id, t.name FROM catalog t "
				+ "INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'catalog' AND favoritesv2.eventid == ? AND favoritesv2.isDeleted == '0' "
				+ "ORDER BY t.name COLLATE NOCASE", eventid);

		tcos = DB.getQueryFromDb(query, eventid);
		title = ModuleUtil.getTitleByModuleType(ModuleUtil.TABLE_CATALOG, eventid);
		if (tcos.size() > 0 && !items.contains(title))
			items.add(title);

		for (TCObject tco : tcos)
			items.add(new TCListObject(ModuleUtil.TABLE_CATALOG + ":" + tco.get("id"), tco.get("name"), "", null, null));

		// Attendees (sort by name)
		query = String.format("SELECT t.id, t.name, t.company FROM attendees t "
				+ "INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'attendees' AND favoritesv2.eventid == ? AND favoritesv2.isDeleted == '0' "
				+ "ORDER BY t.name COLLATE NOCASE", eventid);

		tcos = DB.getQueryFromDb(query, eventid);
		title = ModuleUtil.getTitleByModuleType(ModuleUtil.TABLE_ATTENDEES, eventid);
		if (tcos.size() > 0 && !items.contains(title))
			items.add(title);

		for (TCObject tco : tcos)
			items.add(new TCListObject(ModuleUtil.TABLE_ATTENDEES + ":" + tco.get("id"), tco.get("name"), tco.get("company"), null, null));

		// Other
		query = String.format("SELECT * FROM favoritesv2 WHERE favoritesv2.table_value == 'other' AND favoritesv2.eventid == ? AND favoritesv2.isDeleted == '0'", eventid);

		// "other" rows join no table, so the stored tableid itself becomes the visible title.
		tcos = DB.getQueryFromDb(query, eventid);
		if (tcos.size() > 0 && !items.contains(context.getString(R.string.other)))
			items.add(context.getString(R.string.other));

		for (TCObject tco : tcos)
			items.add(new TCListObject("other", tco.get("tableid"), null, null, null));

		return items;
	}

	/**
	 * The lookup ignores eventid, so a matching favorite in any event counts.
	 */
	public static boolean isItemFavorite(String table, TCObject item) {
		String query = "SELECT * FROM favoritesv2 WHERE table_value == ? AND tableid == ? AND isDeleted == '0'";
		Cursor c = DB.getDatabase().rawQuery(query, new String[] { String.valueOf(table), String.valueOf(item.get("id")) });
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	public static List<String> getAllIds(String eventid) {
		List<String> ids = new ArrayList<String>();
		// SQL concatenation yields ids such as "sessions:42" for table_value 'sessions' and
		// tableid 42.
		String query = "SELECT table_value || ':' || tableid AS id FROM favoritesv2 WHERE eventid == ? AND isDeleted == '0'";
		Cursor c = DB.getDatabase().rawQuery(query, new String[] { String.valueOf(eventid) });
		if (c.moveToFirst()) {
			do {
				ids.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		return ids;
	}
	
	
	public static List<TCObject> getAll() {
		return DB.getQueryFromDb("SELECT * FROM favoritesv2");
	}
	
	public static List<TCObject> getUnsyncedItems() {
		return DB.getQueryFromDb("SELECT * FROM favoritesv2 WHERE isSynced == '0'");
	}
	
	/**
	 * All rows are marked synced first, then the soft-deleted rows are removed, so deletions are
	 * physically dropped only here.
	 */
	public static void setSynced() {
		ContentValues cv = new ContentValues();
		cv.put("isSynced", "1");
		DB.update("favoritesv2", cv);
		
		DB.remove("favoritesv2", "isDeleted", "1");
	}

	/**
	 * Marking every row unsynced makes the next getUnsyncedItems return the whole table.
	 */
	public static void unSynced() {
		ContentValues cv = new ContentValues();
		cv.put("isSynced", "0");
		DB.update("favoritesv2", cv);
	}
}
