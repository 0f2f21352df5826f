package com.melvovio.app.modules.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.nbcuus300000594.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.List;

/**
 * Banner under a screen, showing an ad of the current event from the "ad" table. An ad with a
 * launcherid belongs to the screens of that launcher's module, one without to every screen. The
 * first view of an ad in a session is logged under its loggingpath; TCApplication clears
 * logged_this_session at every start. A tap opens the ad's url.
 */
public class AdFragment extends Fragment {

	/**
	 * The screen the banner is under, as AdHelper.buildPath gives it.
	 */
	private String path;

	public static AdFragment newInstance() {
		return new AdFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ad, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		showAds(path);
	}

	/**
	 * Shows the first ad, by order_value, that belongs to the screen of this path; the banner is
	 * hidden when there is none.
	 */
	public void showAds(String path) {
		this.path = path;

		View view = getView();
		if (view == null || getActivity() == null)
			return;

		ImageView banner = (ImageView) view.findViewById(R.id.ad_image);
		final TCObject ad = findAd(path);
		if (ad == null) {
			banner.setVisibility(View.GONE);
			banner.setOnClickListener(null);
			return;
		}

		String image = ad.get("image");
		if (App.tablet && ad.has("image_ipad"))
			image = ad.get("image_ipad");
		banner.setVisibility(View.VISIBLE);
		new FastImageLoader(getActivity()).DisplayImage(image, banner);

		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad.has("url")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.get("url"))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		logView(ad, path);
	}

	private TCObject findAd(String path) {
		String moduleTypeId = null;
		if (!StringUtil.isNullOREmpty(path))
			moduleTypeId = path.split("/")[0];

		List<TCObject> ads = DB.getListFromDb("ad", "eventid", Event.getInstance().getId(), "order_value +0 DESC");
		for (TCObject ad : ads) {
			if (!ad.has("image"))
				continue;
			if (!ad.has("launcherid"))
				return ad;
			TCObject launcher = DB.getFirstObject("launchers", "id", ad.get("launcherid"));
			if (moduleTypeId != null && moduleTypeId.equals(launcher.get("moduletypeid")))
				return ad;
		}
		return null;
	}

	private void logView(TCObject ad, String path) {
		if ("1".equals(ad.get("logged_this_session")))
			return;

		if (ad.has("loggingpath"))
			TCAnalytics.log(getActivity(), ad.get("loggingpath"), path == null ? "" : path, ad.get("eventid"));

		ContentValues cv = new ContentValues();
		cv.put("logged_this_session", "1");
		DB.update("ad", cv, "id = ?", new String[]{ad.get("id")});
	}
}
