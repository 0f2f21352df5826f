package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The device's user: its id and the language in which it reads the app.
 */
public class User {

	/** Locale codes that the app's texts come in, with their names. */
	public static final Map<String, String> langcodes = new HashMap<String, String>() {
		{
			put("en-US", "English (US)");
			put("en-GB", "English (UK)");
			put("nl-NL", "Nederlands");
			put("de-DE", "Deutsch");
			put("fr-FR", "Français");
			put("es-ES", "Español");
			put("it-IT", "Italiano");
			put("pt-BR", "Português (Brasil)");
			put("ja-JP", "日本語");
			put("zh-CN", "简体中文");
			put("zh-TW", "繁體中文");
		}
	};

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("melvovio" + App.id, Context.MODE_PRIVATE);
	}

	/** A random id made on first use and kept with the app's preferences. */
	public static synchronized String getDeviceId(Context context) {
		SharedPreferences pref = prefs(context);
		String id = pref.getString("deviceid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			pref.edit().putString("deviceid", id).commit();
		}
		return id;
	}

	/**
	 * The language chosen in the settings, else the device's: "en", "nl", … and "zh_CN" or "zh_TW"
	 * for Chinese.
	 */
	public static String getLanguage(Context context, String eventid) {
		String lang = prefs(context).getString("language", "");
		if (!lang.equals("")) {
			return lang;
		}
		Locale locale = Locale.getDefault();
		if (locale.getLanguage().equals("zh")) {
			return locale.getCountry().equals("TW") || locale.getCountry().equals("HK") ? "zh_TW" : "zh_CN";
		}
		return locale.getLanguage();
	}

	public static void setPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static DistanceUnit getDistanceUnit(Context context) {
		try {
			return DistanceUnit.valueOf(prefs(context).getString("distanceunit", DistanceUnit.KILOMETERS.name()));
		} catch (IllegalArgumentException e) {
			return DistanceUnit.KILOMETERS;
		}
	}

	public static void setDistanceUnit(Context context, String unit) {
		setPref(context, "distanceunit", unit);
	}

	/** The language id under which the translations are stored. */
	public static String getLanguageCode(Context context, String eventid) {
		return getLanguage(context, eventid);
	}
}
