/*
 * Maps one row of the Localizations table, keyed by language, key and event, and gives static
 * helpers that look up text and put it on views. Rows come in from a database cursor or a JSON
 * object and are written back through save. Every lookup goes through getByName, which takes the
 * user's language code for the current event and tries an event-specific row before any row with
 * the same key and language. The setText, setHint and getText helpers call getByName and, when
 * nothing is found, fall back to the key itself or to a string resource; -1 means "use the key".
 */
package com.melvovio.app.utils.localization;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.User;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Localization {

	public String	event_id;
	public String	language_id;
	public String	key;
	public String	value;
	public String	timestampupdated;

	/**
	 * Reads the five columns by name, so the cursor must come from a query that selects all of
	 * them, as the SELECT * queries below do.
	 */
	public Localization(Cursor cursor) {
		event_id = cursor.getString(cursor.getColumnIndex("event_id"));
		language_id = cursor.getString(cursor.getColumnIndex("language_id"));
		key = cursor.getString(cursor.getColumnIndex("key"));
		value = cursor.getString(cursor.getColumnIndex("value"));
		timestampupdated = cursor.getString(cursor.getColumnIndex("timestampupdated"));
	}

    public Localization(JSONObject loc) throws JSONException {
        event_id = loc.getString("event_id");
        // The literal text "null" is stored as an empty event id, which matches the event_id = ''
        // filter in save and the "" substitution in getByName.
        if (event_id != null && event_id.equals("null")){
            event_id = "";
        }
        language_id = loc.getString("language_id");
        key = loc.getString("key");
        value = loc.getString("value");
        timestampupdated = loc.getString("timestampupdated");
    }

	/**
	 * Builds the full row and hands it to insertOrUpdate with a where clause that picks out the
	 * existing row for this language, key and event.
	 */
	public void save(LocalizationDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("event_id", event_id);
		cv.put("language_id", language_id);
		cv.put("key", key);
		cv.put("value", value);
		cv.put("timestampupdated", timestampupdated);
        // A null event id is matched against rows whose event_id is empty, since SQL "= NULL"
        // would never match; otherwise all three columns are bound as arguments.
        if(event_id == null){
			db.insertOrUpdate("Localizations", cv, "language_id = ? AND key = ? AND event_id = ''", new String[] { language_id, key });
        } else {
			db.insertOrUpdate("Localizations", cv, "language_id = ? AND key = ? AND event_id = ?", new String[] { language_id, key, event_id });
        }

	}

	/**
	 * Loads every row with no filter; an empty table gives an empty list, and the cursor is closed
	 * before returning.
	 */
	public static List<Localization> getAll(Context context) {
		List<Localization> localizations = new ArrayList<>();

		Cursor cursor = LocalizationDatabase.getInstance(context).rawQuery("SELECT * FROM Localizations", new String[0]);
		if (cursor.moveToFirst()) {
			do
				localizations.add(new Localization(cursor));
			while (cursor.moveToNext());
		}

		cursor.close();
		return localizations;
	}

    /**
     * Returns null without querying when the key or the language code is null or empty, so callers
     * must handle a null result.
     */
    public static Localization getByName(Context c, String key) {

        String langname = User.getLanguageCode(c, Event.getInstance().getId());
        Localization loc = null;
        String event_id = Event.getInstance().getId();

        if(!StringUtil.isNullOREmpty(key) && !StringUtil.isNullOREmpty(langname)) {

            // Tries the row for the current event first; a null event id is searched as "", the
            // same form that save and the JSON constructor use for event-less rows.
            Cursor cc = LocalizationDatabase.getInstance(c).rawQuery("SELECT * FROM Localizations WHERE key = ? AND language_id = ? AND event_id = ?", new String[]{key, langname, event_id == null ? "" : event_id});
            if (cc.moveToFirst())
                loc = new Localization(cc);
            cc.close();
            // Fall back to a localization for any event
            if (loc == null) {
                // Only the first row is taken, and the query has no ORDER BY, so if several events
                // define the key in this language, which one wins depends on SQLite's row order.
                cc = LocalizationDatabase.getInstance(c).rawQuery("SELECT * FROM Localizations WHERE key = ? AND language_id = ?", new String[]{key, langname});
                if (cc.moveToFirst())
                    loc = new Localization(cc);
                cc.close();
            }
        }

		return loc;
	}

    public static String getStringByName(Context c, String key){
        return getStringByName(c,key,-1);
    }

    @Deprecated
	public static String getStringByName(Context c, String key, int defaultText) {
		Localization l = getByName(c, key);
		// Nested ternary: a found row gives its value; otherwise -1 gives the key itself and any
		// other value is resolved as a string resource id. Example: key "menu_title" with no row
		// and -1 returns "menu_title".
		return l == null ? defaultText == -1 ? key : c.getString(defaultText) : l.value;
	}

	/**
	 * Returns the newest timestampupdated for the user's language across all events, or "" when
	 * there are no rows or when anything throws.
	 */
	public static String getLastTimestamp(Context c, String eventId) {
		String langname = User.getLanguageCode(c, eventId);
		String res = "";
		try {
			// DATETIME only sorts correctly for values SQLite can parse; unparseable values become
			// NULL, and NULLs sort last in DESC order.
			Cursor cc = LocalizationDatabase.getInstance(c).rawQuery("SELECT * FROM Localizations WHERE language_id = ? ORDER BY DATETIME(timestampupdated) DESC", new String[] { langname });
			try {
				if (cc.moveToFirst())
					res = cc.getString(cc.getColumnIndex("timestampupdated"));
			} finally {
				cc.close();
			}
		} catch (Exception e) {}
		return res;
	}

    @Deprecated
	public static void setText(Activity c, int id, String key, int defaultText) {
		// The view is cast to TextView, so the id must refer to a TextView or a subclass; a
		// missing view is passed on as null and ignored by the TextView overload.
		TextView tv = (TextView) c.findViewById(id);
		setText(tv, key, defaultText);
	}

    public static void setText(final View v, final int id, final String key){
        setText(v,id,key,-1);
    }

    @Deprecated
	public static void setText(final View v, final int id, final String key, final int defaultText) {
		final TextView tv = (TextView) v.findViewById(id);
		setText(tv, key, defaultText);
	}

    public static void setText(TextView tv,final String key){
        setText(tv,key,-1);
    }

    /**
     * Sets the raw value with no HTML parsing, unlike the TextView overload; a null button is
     * ignored.
     */
    public static void setText(TelratixContainerButton button, final String key){
        if(button != null){
            Localization loc = getByName(button.getContext(), key);
            if (loc != null) {
                button.setText(loc.value);
            } else {
                button.setText(key);
            }
        }
    }

    @Deprecated
	public static void setText(TextView tv,final String key, final int defaultText) {
        if(tv != null){
    		Localization loc = getByName(tv.getContext(), key);
    		if (loc != null) {
                // The stored value is parsed as HTML, so markup such as <b> shows as formatting
                // and entities are decoded.
                tv.setText(Html.fromHtml(loc.value));
    		} else {
    			if (defaultText == -1)
    				tv.setText(key);
    			else
    				tv.setText(defaultText);
            }
        }
	}

    @Deprecated
	public static void setHint(Activity c, int id, String key, int defaultText) {
		// The view is cast to EditText; a null result is ignored by the EditText overload.
		final EditText tv = (EditText) c.findViewById(id);
		setHint(tv, key, defaultText);
	}

    @Deprecated
	public static void setHint(final View v, final int id, final String key, final int defaultText) {
		final EditText tv = (EditText) v.findViewById(id);
		setHint(tv, key, defaultText);
	}

    @Deprecated
	public static void setHint(EditText et,final String key, final int defaultText) {
        if(et != null) {
            Localization loc = getByName(et.getContext(), key);
            if (loc != null) {
                // Hints use the raw value with no HTML parsing.
                et.setHint(loc.value);
            } else {
                if (defaultText == -1)
                    et.setHint(key);
                else
                    et.setHint(defaultText);
            }
        }
	}

    public static void setHint(EditText et,final String key){
        setHint(et,key,-1);
    }

    @Deprecated
	public static String getText(Context c,String key, int defaultText){
		Localization loc = getByName(c, key);
		// There is no -1 check here: a missing entry always resolves defaultText through
		// c.getString, so it must be a valid resource id.
		return loc != null ? loc.value : c.getString(defaultText);
	}

}
