package com.melvovio.app.utils.localization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvovio.nbcuus300000594.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store of the app's translations, apart from the app's data so that a data reset keeps
 * them: table Localizations(event_id, language_id, key, value, timestampupdated). It starts with
 * the texts that the app ships, for the screens shown before any text is fetched.
 */
public class LocalizationDatabase extends SQLiteOpenHelper {

	private static final String NAME = "localizations.db";
	private static final int VERSION = 1;

	private static LocalizationDatabase instance;

	private final Context context;

	private LocalizationDatabase(Context context) {
		super(context, NAME, null, VERSION);
		this.context = context;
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
		storeDefaults(db);
	}

	/**
	 * Stores res/raw/localizations (texts by language, then key) as event-less rows, which a
	 * fetched event-less text of the same key and language replaces.
	 */
	private void storeDefaults(SQLiteDatabase db) {
		try (InputStream in = context.getResources().openRawResource(R.raw.localizations)) {
			JSONObject languages = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (Iterator<String> l = languages.keys(); l.hasNext(); ) {
				String language = l.next();
				JSONObject texts = languages.getJSONObject(language);
				for (Iterator<String> k = texts.keys(); k.hasNext(); ) {
					String key = k.next();
					ContentValues cv = new ContentValues();
					cv.put("event_id", "");
					cv.put("language_id", language);
					cv.put("key", key);
					cv.put("value", texts.getString(key));
					cv.put("timestampupdated", "");
					db.insert("Localizations", null, cv);
				}
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("res/raw/localizations is unreadable", e);
		}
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
