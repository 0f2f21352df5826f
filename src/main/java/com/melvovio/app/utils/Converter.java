package com.melvovio.app.utils;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Converter {

	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/** The lower-case hex md5 of the text. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Turns "\u00e9"-style escapes left in server texts into their characters. */
	public static String unicodeToString(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = UNICODE_ESCAPE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The first letters of the first and the last word of a name: "Anna de Vries" gives "AV". */
	public static String getInitial(String name) {
		String[] words = String.valueOf(name).trim().split("\\s+");
		String initial = words[0].isEmpty() ? "" : words[0].substring(0, 1);
		if (words.length > 1) {
			initial += words[words.length - 1].substring(0, 1);
		}
		return initial;
	}

	public static int convertDpToPixel(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
