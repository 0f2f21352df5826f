/*
 * Formats dates and times for display and builds short elapsed-time labels. The toDate, toTime and
 * toDateTime families parse an incoming string with a fixed or given pattern. They then format the
 * resulting Date with a pattern built from the current event's datetimeformat setting, or the app
 * row's when the event has none, and a Locale taken from the user's language. Built formatters are
 * cached per event, kind and language in a shared static map, so the database is read only on the
 * first call for each key. The getTimeAgo variants and getTimeForPoll instead measure the distance
 * from the current clock.
 */
package com.melvovio.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import com.melvovio.app.utils.database.DB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Dateparser {
	private final static int SECOND_MILLIS = 1000;
	private final static int MINUTE_MILLIS = 60 * SECOND_MILLIS;
	private final static int HOUR_MILLIS = 60 * MINUTE_MILLIS;
	private final static int DAY_MILLIS = 24 * HOUR_MILLIS;
	/**
	 * Formatter cache keyed by event id + "todate", "totime" or "todatetime" + language; a null
	 * event id becomes the text "null" in the key. Entries are never removed, so a changed
	 * datetimeformat setting is not seen for a key already cached.
	 */
	private static HashMap<String, SimpleDateFormat> formats = new HashMap<String, SimpleDateFormat>();

	/* Do a MelvoVio Date */
	public static String toDate(final Context ctx, final String fullDate) {
		return toDate(ctx, fullDate, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * With a null context the input is returned unchanged; otherwise it is parsed in the default
	 * locale, and any parse or lookup failure yields an empty string.
	 */
	public static String toDate(final Context ctx, final String fullDate, String format) {
		String date = fullDate;

		if (ctx != null) {
			try {
				Date fdate = new SimpleDateFormat(format, Locale.getDefault()).parse(fullDate);
				date = Dateparser.toDate(ctx, fdate);
			} catch (Exception e) {
				e.printStackTrace();
				date = "";
			}
		}

		return date;
	}

	/**
	 * Takes the language from the user's setting for the current event before delegating.
	 */
	public static String toDate(Context ctx, Date date) {
		String eventid = Event.getInstance().getId();
		String lang = User.getLanguage(ctx, eventid);
		return toDate(ctx, date, lang);
	}

	public static String toDate(Context ctx, Date date, String lang) {

		String eventid = Event.getInstance().getId();

		// If no format created, retrieve it from the database
		if (!formats.containsKey(eventid + "todate" + lang)) {

			// Cache miss: read the event row, and if it lacks datetimeformat, the app row
			// identified by App.id.
			TCObject event = DB.getFirstObject("events", "id", eventid);
			// Check if Event has its own settings, otherwise use app settings

			if (!event.has("datetimeformat")) {
				event = DB.getFirstObject("app", "id", App.id);
			}

			// Translate the stored pattern into SimpleDateFormat letters: YY becomes yyyy, every i
			// becomes m, MM becomes the short month MMM (an existing MMM is parked as tempformat
			// so it is not widened), mm becomes month MM and FF becomes the full month MMMM. For
			// example "dd/mm/YY H:i" becomes "dd/MM/yyyy H:m".
			String format = event.get("datetimeformat");
			format = format.replace("YY", "yyyy");
			format = format.replace("i", "m");
			format = format.replace("MMM", "tempformat");
			format = format.replace("MM", "MMM");
			format = format.replace("mm", "MM");
			format = format.replace("FF", "MMMM");
			format = format.replace("tempformat", "MMM");
			// Keep only the text before the first space as the date pattern, so "dd/MM/yyyy H:m"
			// gives "dd/MM/yyyy"; a date part that itself contains spaces is cut short here.
			format = format.split(" ")[0];
			// Create format with language
			Locale loc;
			// Split language and country on "_" or "-", so "en_US" and "pt-BR" give both parts and
			// "fr" gives a language only.
			if (lang.contains("_"))
				loc = new Locale(lang.split("_")[0], lang.split("_")[1]);
			else if (lang.contains("-"))
				loc = new Locale(lang.split("-")[0], lang.split("-")[1]);
			else
				loc = new Locale(lang);

			formats.put(eventid + "todate" + lang, new SimpleDateFormat(format, loc));
		}

		SimpleDateFormat sdf = formats.get(eventid + "todate" + lang);

		return sdf.format(date);

	}

	public static String toDateGlobalApp(Context ctx, Date date) {

		// Uses a fixed pattern in the default locale, bypassing event settings and the cache.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");

		return sdf.format(date);

	}

	/* Do a MelvoVio Time */
	public static String toTime(final Context ctx, final String fullDate, final String incomingDateFormat) {

		// Stays empty when parsing or formatting throws; unlike toDate, a null context is not
		// short-circuited here.
		String date = "";
		try {
			Date fdate = new SimpleDateFormat(incomingDateFormat, Locale.getDefault()).parse(fullDate);
			date = Dateparser.toTime(ctx, fdate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	public static String toTime(final Context ctx, final String fullDate, final String incomingDateFormat, final String lang) {

		String date = "";
		try {
			Date fdate = new SimpleDateFormat(incomingDateFormat, Locale.getDefault()).parse(fullDate);
			// Passes the caller's language through instead of reading the user's setting.
			date = Dateparser.toTime(ctx, fdate, lang);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	/* Do a MelvoVio Time */
	public static String toTime(final Context ctx, final String fullDate) {
		return toTime(ctx, fullDate, "yyyy-MM-dd HH:mm:ss");
	}

	public static String toTime(final Context ctx, final Date date) {
		String eventid = Event.getInstance().getId();
		String lang = User.getLanguage(ctx, eventid);
		return toTime(ctx, date, lang);
	}

	public static String toTime(final Context ctx, final Date date, final String lang) {
		String eventid = Event.getInstance().getId();

		if (!formats.containsKey(eventid + "totime" + lang)) {

			TCObject event = DB.getFirstObject("events", "id", eventid);
			// Check if Event has its own settings, otherwise use app settings

			if (!event.has("datetimeformat")) {
				event = DB.getFirstObject("app", "id", App.id);
			}
			// Only the year and i translations are applied, since just the time part is kept
			// below.
			String format = event.get("datetimeformat");
			format = format.replace("YY", "yyyy");
			format = format.replace("i", "m");
			// Drop the first space-separated token (the date) and rejoin the rest with single
			// spaces: "dd/mm/yyyy H:m" gives "H:m". With no space the pattern is empty and
			// formatting returns an empty string.
			String[] formatarray = format.split(" ");

			// remove the date format from the given date format to get the time
			// format

			format = "";
			for (int i = 1; i < formatarray.length; i++) {
				if (format.length() > 0)
					format += " ";
				format += formatarray[i];
			}
			Locale loc;
			if (lang.contains("_"))
				loc = new Locale(lang.split("_")[0], lang.split("_")[1]);
			else if (lang.contains("-"))
				loc = new Locale(lang.split("-")[0], lang.split("-")[1]);
			else
				loc = new Locale(lang);

			formats.put(eventid + "totime" + lang, new SimpleDateFormat(format, loc));
		}

		SimpleDateFormat sdf = formats.get(eventid + "totime" + lang);

		return sdf.format(date);

	}

	/* Do a MelvoVio date/time */
	public static String toDateTime(final Context ctx, final String fullDate) {
		return toDateTime(ctx, fullDate, "yyyy-MM-dd HH:mm:ss");
	}

	public static String toDateTime(final Context ctx, final String fullDate, final String incomingFormatString) {
		String date = "";
		try {
			Date fdate = new SimpleDateFormat(incomingFormatString, Locale.getDefault()).parse(fullDate);
			date = Dateparser.toDateTime(ctx, fdate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	public static String toDateTime(Context ctx, Date date) {
		String eventid = Event.getInstance().getId();
		String lang = User.getLanguage(ctx, eventid);

		/*
		 * Use this function in stead of doing
		 * toTime(ctx)+" - "+toDate(ctx)+"\n". The separator could be
		 * customizable
		 */
		String datetimeformat3 = "";

		// One pattern holds both date and time, so their order and separator come from the stored
		// setting rather than from joining toDate and toTime output.
		if (!formats.containsKey(eventid + "todatetime" + lang)) {
			TCObject event = DB.getFirstObject("events", "id", eventid);
			// Check if Event has its own settings, otherwise use app settings

			if (!event.has("datetimeformat")) {
				event = DB.getFirstObject("app", "id", App.id);
			}
			String datetimeformat2 = event.get("datetimeformat");
			// Same translations as toDate except that mm is not rewritten, and the whole pattern
			// is kept without splitting.
			datetimeformat2 = datetimeformat2.replace("YY", "yyyy");
			datetimeformat2 = datetimeformat2.replace("i", "m");
			datetimeformat2 = datetimeformat2.replace("MMM", "tempformat");
			datetimeformat2 = datetimeformat2.replace("MM", "MMM");
			datetimeformat2 = datetimeformat2.replace("FF", "MMMM");
			datetimeformat2 = datetimeformat2.replace("tempformat", "MMM");
			datetimeformat3 = datetimeformat2;
			Locale loc;

			if (lang.contains("_"))
				loc = new Locale(lang.split("_")[0], lang.split("_")[1]);
			else if (lang.contains("-"))
				loc = new Locale(lang.split("-")[0], lang.split("-")[1]);
			else
				loc = new Locale(lang);

			formats.put(eventid + "todatetime" + lang, new SimpleDateFormat(datetimeformat3, loc));
		}
		SimpleDateFormat sdf3 = formats.get(eventid + "todatetime" + lang);
		return sdf3.format(date);
	}

	/**
	 * <p>
	 * Returns the time difference string based on the specified timestamp and
	 * the current time. Only returns the first significant part.
	 * </p>
	 * 
	 * <p>
	 * For times that are less than a minute apart the Android method for this
	 * use is replaced and the number of seconds followed by "s" is returned.
	 * Else it will use the Android method and shorten its units to a single
	 * character.
	 * </p>
	 * 
	 * @param time
	 *            the date and time of the past as a timestamp
	 * @param ctx
	 *            the context of the application
	 * @return the difference with the current time formatted nicely
	 */
	public static String getTimeAgo(final long time, final Context ctx) {
		final long now = System.currentTimeMillis();
		long ago = now - time;

		// A time at or after now is treated as 1 ms ago, which sends it to the seconds branch.
		if (ago <= 0)
			ago = 1;
		String result = " ";
		if (ago < MINUTE_MILLIS) {
			// Integer division truncates before rounding, so 45,900 ms gives "45s".
			long ds = Math.round(ago / 1000);

			result = ds + "s";
		} else {
			// From one minute on, use the platform's abbreviated relative span at minute
			// resolution and shorten it: " ago" is dropped, " days" becomes "d" and " min."
			// becomes "m".
			result = (String) DateUtils.getRelativeTimeSpanString(time, now, MINUTE_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE);
			result = result.replace(" ago", "");
			result = result.replace(" days", "d");
			result = result.replace(" min.", "m");
		}

		return result;
	}

	/**
	 * The platform span with only " ago" removed, with no seconds branch and no unit shortening.
	 */
	public static String getTimeAgo_DEPRECATED(final long time, final Context ctx) {
		final long now = System.currentTimeMillis();
		String result = " ";
		result = (String) DateUtils.getRelativeTimeSpanString(time, now, MINUTE_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE);
		result = result.replace(" ago", "");

		return result;
	}

	/**
	 * Returns a calendar set to midnight at the start of the day containing time, in the default
	 * time zone.
	 */
	private static Calendar toCleanCalendar(final long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Returns the largest nonzero whole unit (days, then hours, minutes, seconds) of the distance
	 * to time, with the prefix "In " for future times: 90,000,000 ms ago gives "1d" and 3,700,000
	 * ms ahead gives "In 1h".
	 */
	@SuppressLint("DefaultLocale")
	public static String getTimeAgo(long time) {

		long diff = System.currentTimeMillis() - time;
		String res = "";

		String plus = "";

		if (0 > diff) {
			plus = "In ";
			diff = Math.abs(diff);
		}

		// A distance under one second, including zero, falls to "1s" without the "In " prefix.
		if (0 != diff && DateUtils.SECOND_IN_MILLIS <= diff) {

			long temp = TimeUnit.MILLISECONDS.toDays(diff);

			if (0 < temp) {
				res = plus + temp + "d";
			} else {
				temp = TimeUnit.MILLISECONDS.toHours(diff);

				if (0 < temp) {
					res = plus + temp + "h";
				} else {
					temp = TimeUnit.MILLISECONDS.toMinutes(diff);

					if (0 < temp) {
						res = plus + temp + "m";
					} else {
						temp = TimeUnit.MILLISECONDS.toSeconds(diff);
						if (0 < temp) {
							res = plus + temp + "s";
						}
					}
				}
			}
		} else {
			res = "1s";
		}

		return res;

	}

	/**
	 * Same unit ladder as getTimeAgo(long) but with no sign handling, so a future time or one less
	 * than a second ago returns an empty string.
	 */
	@SuppressLint("DefaultLocale")
	public static String getTimeForPoll(long time) {

		long diff = System.currentTimeMillis() - time;
		String res = "";

		long temp = TimeUnit.MILLISECONDS.toDays(diff);

		if (0 < temp) {
			res = temp + "d";
		} else {
			temp = TimeUnit.MILLISECONDS.toHours(diff);

			if (0 < temp) {
				res = temp + "h";
			} else {
				temp = TimeUnit.MILLISECONDS.toMinutes(diff);

				if (0 < temp) {
					res = temp + "m";
				} else {
					temp = TimeUnit.MILLISECONDS.toSeconds(diff);
					if (0 < temp) {
						res = temp + "s";
					}
				}
			}
		}
		return res;

	}

	/**
	 * Current Unix time in whole seconds, narrowed to int, as text.
	 */
	public static String getCurrentTime() {
		return String.valueOf((int) (System.currentTimeMillis() / 1000));
	}

}
