package com.melvovio.app.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's one local database. Every table is made from {@link VersionHelper#tables}: an "id" key
 * and text columns.
 * <p>
 * Where a method takes a column and a value, the column may also be a WHERE fragment that ends in
 * a column ("moduletypeid = '99' AND eventid"): the value is compared to that last column. A null
 * value leaves that last comparison out.
 */
public class DB {

	private static final String NAME = "melvovio.db";
	private static final int VERSION = 1;

	private static SQLiteDatabase database;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static void createTables(SQLiteDatabase db) {
		for (Map.Entry<String, String[]> table : VersionHelper.tables.entrySet()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.getKey() + " (id TEXT PRIMARY KEY");
			for (String column : table.getValue()) {
				if (!column.equals("id")) {
					sql.append(", \"").append(column).append("\" TEXT");
				}
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	public static synchronized void openDataBase(Context context) {
		if (database == null || !database.isOpen()) {
			database = new Helper(context.getApplicationContext()).getWritableDatabase();
		}
	}

	public static SQLiteDatabase getDatabase() {
		return database;
	}

	/** The WHERE clause for a column (or fragment ending in one) and a value; null when neither is given. */
	private static String where(String column, String value) {
		if (column == null) {
			return null;
		}
		return value == null ? column.replaceAll("\\w+\\s*$", "1") : column + " = ?";
	}

	private static String[] args(String value) {
		return value == null ? null : new String[]{value};
	}

	private static List<TCObject> list(Cursor c) {
		List<TCObject> result = new ArrayList<>();
		try {
			while (c.moveToNext()) {
				result.add(new TCObject(c));
			}
		} finally {
			c.close();
		}
		return result;
	}

	private static List<TCObject> query(String table, String where, String[] args, String orderBy, String limit) {
		return list(database.query(table, null, where, args, null, null, orderBy, limit));
	}

	private static TCObject first(List<TCObject> list) {
		return list.isEmpty() ? new TCObject() : list.get(0);
	}

	public static TCObject getFirstObject(String table) {
		return first(query(table, null, null, null, "1"));
	}

	public static TCObject getFirstObject(String table, String column, String value) {
		return first(query(table, where(column, value), args(value), null, "1"));
	}

	public static TCObject getFirstObject(String table, String column, String value, String orderBy) {
		return first(query(table, where(column, value), args(value), orderBy, "1"));
	}

	public static TCObject getFirstObject(String table, String where, String[] args) {
		return first(query(table, where, args, null, "1"));
	}

	public static List<TCObject> getListFromDb(String table) {
		return query(table, null, null, null, null);
	}

	public static List<TCObject> getListFromDb(String table, String column, String value) {
		return query(table, where(column, value), args(value), null, null);
	}

	public static List<TCObject> getListFromDb(String table, String column, String value, String orderBy) {
		return query(table, where(column, value), args(value), orderBy, null);
	}

	public static List<TCObject> getQueryFromDb(String sql, String... args) {
		return list(database.rawQuery(sql, args));
	}

	/** The table may carry its own condition ("personal WHERE synced <> 1"). */
	public static int getSize(String table) {
		return count(table, null, null);
	}

	public static int getSize(String table, String column, String value) {
		return count(table, where(column, value), args(value));
	}

	public static int getSize(String table, String where, String[] args) {
		return count(table, where, args);
	}

	private static int count(String table, String where, String[] args) {
		Cursor c = database.rawQuery("SELECT COUNT(*) FROM " + table + (where == null ? "" : " WHERE " + where), args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The values with their columns quoted, as the tables are made: some ("Like") are SQL keywords. */
	private static ContentValues quoted(ContentValues values) {
		ContentValues quoted = new ContentValues();
		for (String column : values.keySet()) {
			Object value = values.get(column);
			String key = "\"" + column + "\"";
			if (value instanceof Boolean) {
				quoted.put(key, (Boolean) value);
			} else if (value instanceof Long || value instanceof Integer) {
				quoted.put(key, ((Number) value).longValue());
			} else if (value instanceof Number) {
				quoted.put(key, ((Number) value).doubleValue());
			} else if (value instanceof byte[]) {
				quoted.put(key, (byte[]) value);
			} else {
				quoted.put(key, value == null ? null : value.toString());
			}
		}
		return quoted;
	}

	/** Inserts a row, replacing the row with the same id. */
	public static long insert(String table, ContentValues values) {
		return database.insertWithOnConflict(table, null, quoted(values), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static long replace(String table, ContentValues values) {
		return database.replace(table, null, quoted(values));
	}

	/** Sets the values in every row of the table. */
	public static int update(String table, ContentValues values) {
		return update(table, values, null, null);
	}

	public static int update(String table, ContentValues values, String where) {
		return update(table, values, where, null);
	}

	public static int update(String table, ContentValues values, String where, String[] args) {
		return database.update(table, quoted(values), where, args);
	}

	/** Removes the rows whose column holds the value; with no column, every row. */
	public static int remove(String table, String column, String value) {
		return database.delete(table, where(column, value), args(value));
	}

	public static int removeFromDB(String table, String where, String[] args) {
		return database.delete(table, where, args);
	}

	/** Forgets when app and events were last fetched, so the next sync fetches them whole. */
	public static void clearTimestamp() {
		ContentValues cv = new ContentValues();
		cv.put("timestamp", "0");
		update("app", cv);
		update("events", cv);
	}

	public static void beginTransaction() {
		database.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public static void endTransaction() {
		database.endTransaction();
	}
}
