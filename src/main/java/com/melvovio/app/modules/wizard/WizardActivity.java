/*
 * onCreate fills the shared pages list from the launchers table, ordered by order_value descending
 * and then id, before it attaches the adapter, because the adapter's getCount reads that list. The
 * adapter, next and onPageSelected all read the same list. The Next button moves forward one page
 * at a time. On the last page, next writes the preference, hands off to the launcher intent and
 * finishes this activity. Markers are repainted in onPageSelected whether the page changed by
 * swipe or by the button.
 */
package com.melvovio.app.modules.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.Constants;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run screens of the wizard module (76): a page for each wizard launcher of the event, with
 * its image and title. Past the last page the wizard is marked as seen (preferences "first") and
 * the event's launcher opens with this intent's extras; AppLauncherUtil then no longer picks the
 * wizard.
 */
public class WizardActivity extends TCActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Set once in onCreate. It can be the very list the database query returned, when no launcher
	 * matches the event.
	 */
	private List<TCObject> pages;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);

		String eventid = getIntent().getStringExtra("eventid");
		// The event's wizard launchers, else those of the app.
		List<TCObject> wizards = DB.getListFromDb("launchers", "moduletypeid", Constants.Module.MODULE_TYPE_ID_WIZARD, "order_value +0 DESC, id");
		pages = new ArrayList<TCObject>();
		for (TCObject wizard : wizards) {
			if (eventid != null && eventid.equals(wizard.get("eventid")))
				pages.add(wizard);
		}
		// When eventid is null or no launcher carries it, every wizard launcher is shown; for
		// example, 3 launchers of other events give 3 pages.
		if (pages.isEmpty())
			pages = wizards;

		viewPager = (ViewPager) findViewById(R.id.viewerpager);
		viewPager.setAdapter(new WizardAdapter());
		viewPager.addOnPageChangeListener(this);

		LinearLayout markers = (LinearLayout) findViewById(R.id.markers);
		markers.removeAllViews();
		// A single page gets no markers, so onPageSelected then loops over zero children.
		if (pages.size() > 1) {
			for (int i = 0; i < pages.size(); i++) {
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixels and are not converted from dp.
				lp.leftMargin = 4;
				lp.rightMargin = 4;
				iv.setLayoutParams(lp);
				iv.setBackgroundResource(i == 0 ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive);
				markers.addView(iv);
			}
		}

		Button next = (Button) findViewById(R.id.wizard_next);
		next.setText(Localization.getStringByName(this, Constants.Strings.NEXT, R.string.next));
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
	}

	/**
	 * The next page, or past the last one the event's launcher.
	 */
	private void next() {
		// With 3 pages, items 0 and 1 move forward and item 2 goes on to the launcher. With no
		// pages, size minus 1 is -1, so the first press already leaves.
		if (viewPager.getCurrentItem() < pages.size() - 1) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			return;
		}

		// Written before leaving so the wizard is not picked again; commit writes synchronously.
		getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", false).commit();

		// A missing launcherview becomes "" and is passed on as the launch type.
		String launchtype = DB.getFirstObject("app", "id", App.id).get("launcherview", "");
		Intent intent = AppLauncherUtil.getEventLauncherIntent(this, launchtype, getIntent().getStringExtra("eventid"));
		// Copying the extras keeps eventid and anything else the caller passed; the caller's flags
		// are reused as well.
		if (getIntent().getExtras() != null)
			intent.putExtras(getIntent().getExtras());
		intent.setFlags(getIntent().getFlags());
		startActivity(intent);
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		// The children were added in page order, so child i is the marker of page i.
		LinearLayout markers = (LinearLayout) findViewById(R.id.markers);
		for (int i = 0; i < markers.getChildCount(); i++) {
			markers.getChildAt(i).setBackgroundResource(i == position ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class WizardAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// instantiateItem must add the view to the container itself and return it as the
			// page's key. isViewFromObject compares by identity, and destroyItem removes that same
			// view.
			View view = getLayoutInflater().inflate(R.layout.wizard_screen, container, false);
			TCObject page = pages.get(position);

			((TextView) view.findViewById(R.id.label)).setText(page.get("title", ""));
			// A page without an icon keeps whatever image the layout gives.
			if (page.has("icon"))
				new FastImageLoader(WizardActivity.this).DisplayImage(page.get("icon"), (ImageView) view.findViewById(R.id.image));

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
