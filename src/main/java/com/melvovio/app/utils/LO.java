package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;

import java.io.File;

/**
 * The app's look: colours and images set per app in table appearance (appid) and per event in
 * table eventappearance (eventid), one row per controlname with its value. An event's row wins
 * over its app's row. Without arguments the current app (App.id) and event are used.
 */
public class LO {

	/** The colour of the key, or a plain default when it is not set (see {@link #toColor}). */
	public static int getLo(String key) {
		return getLo(key, App.id, Event.getInstance().getId());
	}

	public static int getLo(String key, String appid, String eventid) {
		return toColor(key, getValue(key, appid, eventid));
	}

	/** The image url of the key, or null when it is not set. */
	public static String getLoUrl(String key) {
		return getLoUrl(key, App.id, Event.getInstance().getId());
	}

	public static String getLoUrl(String key, String appid, String eventid) {
		return getValue(key, appid, eventid);
	}

	/**
	 * The image of the key from the image cache (images are downloaded there when the event
	 * loads), or null when the key is not set or its image is not downloaded.
	 */
	public static Drawable getLoDrawable(Context context, String key) {
		String url = getLoUrl(key);
		if (context == null || url == null) {
			return null;
		}
		File file = new File(new FastImageLoader(context).getPath(url));
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** The navigation bar's background: a one-pixel bitmap of navbarColor, to be stretched. */
	public static Bitmap getNavbarBackground(Context context) {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(getLo("navbarColor"));
		return bitmap;
	}

	/** The non-empty value of the key: the event's row first, then the app's row; else null. */
	static String getValue(String key, String appid, String eventid) {
		if (key == null || DB.getDatabase() == null) {
			return null;
		}
		if (eventid != null) {
			String value = DB.getFirstObject("eventappearance", "controlname = ? AND eventid = ?", new String[] { key, eventid }).vars.get("value");
			if (!StringUtil.isNullOREmpty(value)) {
				return value;
			}
		}
		if (appid != null) {
			String value = DB.getFirstObject("appearance", "controlname = ? AND appid = ?", new String[] { key, appid }).vars.get("value");
			if (!StringUtil.isNullOREmpty(value)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Reads "#rrggbb", "#aarrggbb", the same without "#", "r,g,b[,a]" and "rgb[a](r,g,b[,a])"
	 * (alpha 0-1 or 0-255). Unset or unreadable values give black for text and font colours, white
	 * for backgrounds and grey for the rest.
	 */
	static int toColor(String key, String value) {
		if (value != null) {
			try {
				String v = value.trim();
				if (v.contains(",")) {
					String[] parts = v.replaceAll("[^0-9.,]", "").split(",");
					int r = Integer.parseInt(parts[0]), g = Integer.parseInt(parts[1]), b = Integer.parseInt(parts[2]);
					int a = 255;
					if (parts.length > 3) {
						float alpha = Float.parseFloat(parts[3]);
						a = alpha <= 1 ? Math.round(alpha * 255) : Math.round(alpha);
					}
					return Color.argb(a, r, g, b);
				}
				return Color.parseColor(v.startsWith("#") ? v : "#" + v);
			} catch (Exception e) {
				App.Dev.log("LO", "Unreadable colour for " + key + ": " + value);
			}
		}
		String k = key == null ? "" : key.toLowerCase();
		if (k.contains("text") || k.contains("font")) {
			return Color.BLACK;
		}
		if (k.contains("background") || k.contains("bg")) {
			return Color.WHITE;
		}
		return Color.GRAY;
	}
}
