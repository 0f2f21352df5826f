/*
 * Stores fingerprint-login state in Android SharedPreferences through static helpers in two nested
 * classes. FingerprintLogin keeps a skip-next-logout flag in its own file. It also keeps a stored
 * login and password token in a per-app file, optionally per event, whose name
 * getSharedPreferenceName builds. Fingerprint keeps a global enabled flag and a prompt-shown flag
 * in one file named "fingerprint". The two meet in isFingerprintEnabledForAppOrEvent, which needs
 * both the global flag and a stored login for the given app and event. Every write uses commit, so
 * the value is on disk when the setter returns.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvovio.nbcuus300000594.R;

public class SharedPreferenceHelper {
	public static class FingerprintLogin {

		public static boolean shouldSkipNextLogout (@NonNull Context context) {
			// The flag has its own file, apart from the credential files, so clearCredentials
			// never resets it. Mode 0 is MODE_PRIVATE, and a key never written reads as false.
			SharedPreferences preferences = context.getSharedPreferences("fingerprint_skip_logout", 0);
			return preferences.getBoolean("skipNextLogout", false);
		}

		/**
		 * skipNextLogout must not be null, because putBoolean takes a primitive and unboxing null
		 * throws.
		 */
		public static void setSkipNextLogout (@NonNull Context context, Boolean skipNextLogout) {
			final SharedPreferences pref = context.getSharedPreferences("fingerprint_skip_logout", 0);
			final SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("skipNextLogout", skipNextLogout);
			edit.commit();
		}

		/**
		 * Builds "fingerprint_login_" plus the app id, and adds "_" and the event id only when the
		 * loopdapp boolean resource is true and the event id is not null, empty or "null".
		 * Example: app "42" with event "7" gives "fingerprint_login_42_7" when the resource is on
		 * and "fingerprint_login_42" when it is off.
		 */
		@NonNull
		private static String getSharedPreferenceName (@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
			String sharedPreferenceName = "fingerprint_login_" + appid;
			if (context.getResources().getBoolean(R.bool.loopdapp) && !StringUtil.isNullOREmpty(eventid)) {
				sharedPreferenceName += "_" + eventid;
			}
			return sharedPreferenceName;
		}

		public static void clearCredentials(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
			// A null event id is not replaced by "" here, but it still names the same file the
			// other methods use, since both null and "" fail the isNullOREmpty check.
			final String sharedPreferenceName = getSharedPreferenceName(context, appid, eventid);
			// From API level 24 the whole file is deleted; older versions only remove every entry,
			// which leaves an empty file behind.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				context.deleteSharedPreferences(sharedPreferenceName);
			} else {
				final SharedPreferences pref = context.getSharedPreferences(sharedPreferenceName, 0);
				final SharedPreferences.Editor edit = pref.edit();
				edit.clear();
				edit.commit();
			}
		}

		public static void setCredentials(@NonNull Context context, @NonNull String appid, @Nullable String eventid, @Nullable String username, @Nullable String passwordtoken) {
			// Both keys are always overwritten. Storing a null username through putString removes
			// the "login" key, so getLogin then returns null.
			if (eventid == null) eventid = "";
			final String sharedPreferenceName = getSharedPreferenceName(context, appid, eventid);
			final SharedPreferences pref = context.getSharedPreferences(sharedPreferenceName, 0);
			final SharedPreferences.Editor edit = pref.edit();
			edit.putString("login", username);
			edit.putString("passhash", passwordtoken);
			edit.commit();
		}

		@Nullable
		public static String getLogin(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
			if (eventid == null) eventid = "";
			final String sharedPreferenceName = getSharedPreferenceName(context, appid, eventid);
			final SharedPreferences pref = context.getSharedPreferences(sharedPreferenceName, 0);
			// An empty string or the literal "null" is returned as null, so callers such as
			// isFingerprintEnabledForAppOrEvent can test for a stored login with a null check.
			String login = pref == null ? "" : pref.getString("login", "");
			if (StringUtil.isNullOREmpty(login)) login = null;
			return login;
		}

		@Nullable
		public static String getPasshash(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
			if (eventid == null) eventid = "";
			final String sharedPreferenceName = getSharedPreferenceName(context, appid, eventid);
			final SharedPreferences pref = context.getSharedPreferences(sharedPreferenceName, 0);
			// Reads the "passhash" key that setCredentials writes, from the same app/event file;
			// empty or "null" values come back as null.
			String password = pref.getString("passhash", "");
			if (StringUtil.isNullOREmpty(password)) password = null;
			return password;
		}
	}

	public static class Fingerprint {
		/**
		 * One file holds both flags below, independent of any app or event id.
		 */
		private static final String SHARED_PREFERENCE_NAME = "fingerprint";
		private static final String FINGERPRINT_ENABLED = "fingerprint_enabled";
		private static final String FINGERPRINT_PROMPT_SHOWN = "fingerprint_prompt_shown";
		public static boolean isFingerprintEnabled (@NonNull Context context) {
			final SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
			return pref.getBoolean(FINGERPRINT_ENABLED, false);
		}

		public static boolean hasFingerprintPromptBeenShown (@NonNull Context context) {
			boolean fingerprintsHWenabled = false;
			// FingerprintManager exists only from API level 23, so on older devices
			// fingerprintsHWenabled stays false and the method reports true.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				final FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
				if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
					fingerprintsHWenabled = true;
				}
			}
			if (!fingerprintsHWenabled) return true; // If we don't have fingerprint set up, we pretend, we've already shown the prompt
			final SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
			// On capable hardware a flag never written reads as false, so the prompt counts as not
			// yet shown.
			return pref.getBoolean(FINGERPRINT_PROMPT_SHOWN, false);
		}

		public static void setIsFingerprintEnabled (@NonNull Context context, boolean enabled) {
			final SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
			final SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(FINGERPRINT_ENABLED, enabled);
			edit.commit();
		}

		public static void setFingerprintPromtHasBeenShown (@NonNull Context context, boolean hasBeenShown) {
			final SharedPreferences pref = context.getSharedPreferences( SHARED_PREFERENCE_NAME, 0);
			final SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(FINGERPRINT_PROMPT_SHOWN, hasBeenShown);
			edit.commit();
		}

		public static boolean isFingerprintEnabledForAppOrEvent(@NonNull Context context, @NonNull String appid, @Nullable String eventid) {
			boolean isFeatureEnabled = isFingerprintEnabled(context);
			// getLogin runs only when the global flag is on, and the result is true only if a
			// non-empty login is stored for this app and event.
			return isFeatureEnabled ? SharedPreferenceHelper.FingerprintLogin.getLogin(context, appid, eventid) != null : false;
		}
	}
}
