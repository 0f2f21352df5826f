/*
 * Static string helpers used across the app, each independent of the others. They build localized
 * labels and display names and derive upper-case initials. They also trim Spanned text, convert
 * non-ASCII characters to and from backslash-u escapes, pull a number out of an underscored id and
 * format a date range. Input checks go through isNullOREmpty, which also treats the literal "null"
 * as empty.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;

import java.util.Date;
import java.util.Formatter;

public class StringUtil {

	public static String getScannedAt(Context c, String leadTimestamp) {
		// Returns "" when the context is null or the timestamp is empty; otherwise the localized
		// label, a space and the Dateparser.toDateTime text. leadTimestamp must not be null, since
		// isEmpty is called on it.
		return c != null && !leadTimestamp.isEmpty() ? Localization.getStringByName(c, "leadtracking_label_scanned_at") + " " + Dateparser.toDateTime(c, leadTimestamp) : "";
	}
	public static String getScannedBy(Context c, String username) {
		return c != null && !username.isEmpty() ? Localization.getStringByName(c, "leadtracking_label_scanned_by") + " " + username : "";
	}

	public static String getConversationName(TCObject conversation){
		// Without "id" the result is ""; a "name" wins; otherwise the registrant whose id is
		// one_on_one_registrant_id gives "firstname name". Missing fields read as "", so the
		// result can be a lone space.
		if(!conversation.has("id")){
			return "";
		}
		if(conversation.has("name")){
			return conversation.get("name");
		}else{
			TCObject user = DB.getFirstObject("registrant", "id", conversation.get("one_on_one_registrant_id", ""));
			return user.get("firstname", "") + " " + user.get("name", "");
		}
	}

	public static void setInitials(View parent, @IdRes int viewId, String value){
		TextView nameshort = (TextView) parent.findViewById(viewId);

		if (nameshort != null) {
			String user_shortname = "";
			// The limit of 3 keeps the remainder in the third part, so at most three letters
			// result, and empty parts from double spaces are skipped. Example: "anna maria von
			// berg" splits into "anna", "maria", "von berg" and gives "AMV".
			for (String n : value.split(" ", 3)) {
				if (n.length() > 0) {
					user_shortname += n.charAt(0);
				}
			}
			nameshort.setText(user_shortname.toUpperCase());
			nameshort.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks if the string is null, empty or the literal "null"
	 *
	 * @param toCheck String to check
	 * @return true if input is null, empty or "null"
	 */
	public static boolean isNullOREmpty(final String toCheck) {
		return toCheck == null || toCheck.isEmpty() || "null".equals(toCheck);
	}

	/**
	 * Trims a spanned object from whitespace/return characters at the beginning and at the end.
	 * @param str the charsequence to trim
	 * @return the trimmed string, or an empty one if str is null or empty
	 */
	public static Spanned trim(final Spanned str) {
		if (str == null) {
			return new SpannedString("");
		}

		final CharSequence s = str;
		int len = s.length();
		if (len == 0) return new SpannedString("");

		int left = 0;
		int right = len - 1;

		// For all-whitespace input, left ends at len. The second loop then does nothing and
		// subSequence(len, len) is empty. Example: "  ab " with len 5 stops at left 2 and right 3,
		// giving "ab".
		while ((left <= right) && (Character.isWhitespace(s.charAt(left)))) {
			left++;
		}

		while ((left < right) && (Character.isWhitespace(s.charAt(right)))) {
			right--;
		}
		final CharSequence result = s.subSequence(left, right + 1);

		return new SpannedString(result);
	}

	public static String unescapeJava(String text) {
		// Every backslash-u must be followed by four hex digits; otherwise substring or parseInt
		// throws and the exception reaches the caller.
		if (!StringUtil.isNullOREmpty(text) && text.indexOf("\\u") != -1) {
			String out = "";

			int start = text.indexOf("\\u");

			while (start != -1) {

				if (start != 0) {
					out += text.substring(0, start);
				}
				// Example: "ab" followed by the escape for 0041 and then "c" gives out "ab", then
				// code 65 ('A') and the rest "c", for "abAc".
				int charCode = Integer.parseInt(text.substring(start + 2, start + 6), 16);
				text = text.substring(start + 6);
				out += (char) (charCode);

				start = text.indexOf("\\u");
			}

			out += text;

			return out;
		}
		return text;
	}

	/**
	 * Characters below 128 are copied; every other char becomes a backslash-u with four lowercase
	 * hex digits, so 0xe9 becomes the escape for 00e9. A surrogate pair becomes two escapes. Null,
	 * empty or "null" input is returned unchanged.
	 */
	public static String getUnicodeString(String s) {
		if (!isNullOREmpty(s)) {
			StringBuilder b = new StringBuilder(s.length());
			Formatter f = new Formatter(b);
			char[] chars = s.toCharArray();
			for (char c : chars) {
				if (c < 128) {
					b.append(c);
				} else {
					f.format("\\u%04x", (int) c);
				}
			}
			return b.toString();
		}
		return s;
	}

	public static long externalIdToLong(String externalId){
		try {
			if (externalId != null && !isNullOREmpty(externalId)) {
				// The second underscore-separated part is parsed. "abc_42_x" gives 42; fewer than
				// two parts, or a part that is not a number, gives 0, since the
				// NumberFormatException is caught.
				String[] stringParts = externalId.split("_");
				if(stringParts.length >= 2) {
					return Long.valueOf(stringParts[1]);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0l;
	}

	public static String datesToStringGlobalApp(Context context, String startDate, String stopDate){
		String multidate;
		// Both dates are expected as yyyy-MM-dd. A start of "1970-01-01" is treated like a missing
		// date and gives "".
		if(startDate == null || stopDate == null || startDate.equals("1970-01-01")){
			multidate = "";
		}else {
			startDate = startDate.replace("-", "");
			stopDate = stopDate.replace("-", "");

			int j = Integer.parseInt(startDate.substring(0, 4));
			int m = Integer.parseInt(startDate.substring(4, 6));
			int d = Integer.parseInt(startDate.substring(6, 8));
			// The Date constructor counts years from 1900 and months from 0, so month 3 becomes
			// index 2; the date is in the local time zone.
			Date start = new Date((j - 1900), (m - 1), d);

			j = Integer.parseInt(stopDate.substring(0, 4));
			m = Integer.parseInt(stopDate.substring(4, 6));
			d = Integer.parseInt(stopDate.substring(6, 8));
			Date stop = new Date((j - 1900), m - 1, d);

			String sep = " - ";

			// The comparison uses the dash-free strings, so equal days give a single formatted
			// date instead of a range.
			if (startDate.equalsIgnoreCase(stopDate)) {
				multidate = Dateparser.toDateGlobalApp(context, start);
			} else {
				multidate = Dateparser.toDateGlobalApp(context, start) + sep + Dateparser.toDateGlobalApp(context, stop);
			}
		}
		return multidate;
	}
}
