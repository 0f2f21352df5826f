package com.melvovio.app.utils.localization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store of the app's translations, apart from the app's data so that a data reset keeps
 * them: table Localizations(event_id, language_id, key, value, timestampupdated).
 */
public class LocalizationDatabase extends SQLiteOpenHelper {

	private static final String NAME = "localizations.db";
	private static final int VERSION = 1;

	private static LocalizationDatabase instance;

	private LocalizationDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	public static synchronized LocalizationDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new LocalizationDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Localizations (event_id TEXT, language_id TEXT, key TEXT, value TEXT, timestampupdated TEXT)");
		db.execSQL("CREATE INDEX IF NOT EXISTS Localizations_key ON Localizations (key, language_id, event_id)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}

	/** Updates the rows that match the where clause, or inserts the values when none does. */
	public synchronized void insertOrUpdate(String table, ContentValues values, String where, String[] args) {
		SQLiteDatabase db = getWritableDatabase();
		if (db.update(table, values, where, args) == 0) {
			db.insert(table, null, values);
		}
	}
}
