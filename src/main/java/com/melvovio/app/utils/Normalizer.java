package com.melvovio.app.utils;

import java.util.regex.Pattern;

/**
 * Text folding for search and index letters.
 */
public class Normalizer {

	private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

	/**
	 * The text without its accents: "Élodie Müller" gives "Elodie Muller". Null stays null.
	 */
	public static String removeDiacritic(String text) {
		if (text == null) {
			return null;
		}
		String decomposed = java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD);
		return DIACRITICS.matcher(decomposed).replaceAll("");
	}
}
