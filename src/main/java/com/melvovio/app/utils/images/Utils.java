/*
 * Checks text against Android's built-in email pattern; null fails.
 */
package com.melvovio.app.utils.images;

import android.util.Patterns;

public class Utils {

	public static boolean isValidEmail(CharSequence email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
