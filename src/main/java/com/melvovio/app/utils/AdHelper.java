package com.melvovio.app.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.melvovio.app.modules.launcher.AdFragment;
import com.melvovio.nbcuus300000594.R;

/**
 * Lets a screen tell the ad banner of its activity (R.id.ads) which screen it is.
 */
public class AdHelper {

	/**
	 * The banner shows the ads that belong to this path; null or "" is a screen of no module, such
	 * as the launcher.
	 */
	public static void showAds(Fragment fragment, String path) {
		if (fragment == null)
			return;
		FragmentActivity activity = fragment.getActivity();
		if (activity == null)
			return;
		Fragment ads = activity.getSupportFragmentManager().findFragmentById(R.id.ads);
		if (ads instanceof AdFragment)
			((AdFragment) ads).showAds(path);
	}

	/**
	 * The path of a module screen: the module type id, the kind of screen ("list", "detail") and
	 * the item id when there is one, joined by "/", e.g. "94/detail/12".
	 */
	public static String buildPath(String moduleTypeId, String type, String id) {
		StringBuilder path = new StringBuilder(moduleTypeId);
		if (type != null)
			path.append("/").append(type);
		if (id != null)
			path.append("/").append(id);
		return path.toString();
	}
}
