package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.modules.settings.DeviceSettingsFragment;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.PathHelper;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the launcher activities. The launchers shown are the "launchers" rows whose column
 * "type" holds "typeid"; without these extras that is the event of the "eventid" extra. An
 * "eventid" extra also makes that event the current one, and a "linktomodule" path then opens
 * its module over the launcher.
 */
public class BaseLauncher extends BaseActivity {

	/**
	 * Result of a screen whose user has to log in again.
	 */
	private static final int RESULT_LOGOUT = 245;

	protected String type;
	protected String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String eventid = intent.getStringExtra("eventid");

		type = intent.getStringExtra("type") != null ? intent.getStringExtra("type") : "eventid";
		typeid = intent.getStringExtra("typeid") != null ? intent.getStringExtra("typeid") : eventid;

		// Set before super, so the activity's PubNub client is that of this event.
		if (!StringUtil.isNullOREmpty(eventid))
			Event.getInstance().setId(getApplicationContext(), eventid);

		super.onCreate(savedInstanceState);
		setEventTitle();
		// As the event opens: the device settings, when a module of it needs a service that is off.
		if (savedInstanceState == null && !StringUtil.isNullOREmpty(eventid))
			DeviceSettingsFragment.openSettings(this, eventid);

		// An event's launcher opens the module that a push message or a link points at, once.
		String link = intent.getStringExtra("linktomodule");
		if (savedInstanceState == null && link != null && type.equals("eventid") && typeid != null) {
			intent.removeExtra("linktomodule");
			Navigation.NavigationObject navigationObject = PathHelper.getNavigationObject(this, link);
			if (navigationObject != null)
				Navigation.open(this, navigationObject.intent, navigationObject.clazz, navigationObject.title);
		}
	}

	/**
	 * Without a "title" extra the toolbar shows the name of the launcher's event.
	 */
	protected void setEventTitle() {
		String eventid = getIntent().getStringExtra("eventid");
		if (getIntent().hasExtra("title") || StringUtil.isNullOREmpty(eventid) || getSupportActionBar() == null)
			return;
		String name = DB.getFirstObject("events", "id", eventid).get("name");
		if (!StringUtil.isNullOREmpty(name))
			getSupportActionBar().setTitle(name);
	}

	/**
	 * The ad banner shown under the launcher.
	 */
	public Fragment getAdFragment() {
		return AdFragment.newInstance();
	}

	/**
	 * Shows the launcher anew, e.g. after a login or logout. With a fragment, Navigation rebuilds
	 * that fragment or relaunches the activity; without one the activity is relaunched.
	 */
	public void restart(Fragment fr) {
		if (fr != null) {
			Navigation.restart(this, fr);
		} else {
			finish();
			startActivity(getIntent());
		}
	}

	/**
	 * Forgets the user of this app and shows the login screen in place of the launcher.
	 */
	public void logout() {
		UserModule.removeUserPreferences(this, App.id);

		Intent intent = Login.getLoginIntent(this);
		intent.putExtra("homebutton", false);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_LOGOUT)
			logout();
		else if (requestCode == UserModule.LOGIN_FOR_LAUNCHER && resultCode == RESULT_OK && data != null)
			LauncherUtil.open(this, data.getStringExtra("launcherid"));
	}

	/**
	 * The launchers of this launcher that have a screen in the app, in the grid's order.
	 */
	protected List<TCObject> getLaunchers() {
		List<TCObject> launchers = new ArrayList<TCObject>();
		for (TCObject launcher : DB.getListFromDb("launchers", type, typeid, "order_value +0 DESC, id")) {
			if (LauncherUtil.hasFragment(launcher))
				launchers.add(launcher);
		}
		return launchers;
	}

	/**
	 * Opens a launcher's module as the grid does: through the login first when the module asks
	 * for one.
	 */
	protected void openLauncher(TCObject launcher) {
		String id = launcher.get("id");
		if (UserModule.doLogin(this, id)) {
			UserModule.login(this, null, id, launcher.get("title"));
		} else {
			LauncherUtil.open(this, id);
		}
	}

	/**
	 * Launcher rows in cells with the launcher's icon, title and badge (ids icon, text, number).
	 */
	protected class LauncherAdapter extends ArrayAdapter<TCObject> {

		private int layout;
		private FastImageLoader fil;

		public LauncherAdapter(Context context, int layout, List<TCObject> launchers) {
			super(context, 0, launchers);
			this.layout = layout;
			fil = new FastImageLoader(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);

			TCObject launcher = getItem(position);

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			if (launcher.has("icon"))
				fil.DisplayImage(launcher.get("icon"), icon);
			else
				icon.setImageResource(R.drawable.icon);

			TextView number = (TextView) convertView.findViewById(R.id.number);
			String badge = LauncherUtil.getLauncherBadge(getContext(), launcher.get("moduletypeid"));
			if (badge != null) {
				number.setText(badge);
				number.setVisibility(View.VISIBLE);
			} else {
				number.setVisibility(View.GONE);
			}

			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(launcher.get("title"));
			text.setTextColor(LO.getLo("launcherTextColor"));

			return convertView;
		}
	}
}
