// Stand-in for Realm (io.realm:realm-android-library), whose native library can't be loaded on a
// JVM. Only what the app calls so far.
package io.realm;

import android.content.Context;

/**
 * The Realm database of the app.
 */
public class Realm {

	private static Context applicationContext;

	/**
	 * Readies Realm for the app; must run before any Realm is opened.
	 */
	public static synchronized void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Non-null context required.");
		}
		applicationContext = context.getApplicationContext();
	}
}
