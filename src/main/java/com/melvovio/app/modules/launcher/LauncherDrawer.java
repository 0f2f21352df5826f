package com.melvovio.app.modules.launcher;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

/**
 * Launcher of app.launcherview "slidein", and of every tablet: the event's launchers in a drawer
 * that slides in from the side, the chosen module's screen beside it in R.id.contentbox1. The
 * first launcher's screen is shown at the start.
 */
public class LauncherDrawer extends BaseLauncher {

	private DrawerLayout drawer;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_drawer);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (getIntent().hasExtra("title"))
				actionBar.setTitle(getIntent().getStringExtra("title"));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setEventTitle();

		drawer = (DrawerLayout) findViewById(R.id.drawer);
		list = (ListView) findViewById(R.id.launcher_items);
		list.setBackgroundColor(LO.getLo("launcherBackgroundColor"));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				show((TCObject) parent.getItemAtPosition(position));
				drawer.closeDrawer(GravityCompat.START);
			}
		});

		if (savedInstanceState == null) {
			List<TCObject> launchers = getLaunchers();
			if (!launchers.isEmpty())
				show(launchers.get(0));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		list.setAdapter(new LauncherAdapter(this, R.layout.cell_launcher_list, getLaunchers()));
	}

	/**
	 * The home button opens and closes the drawer.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (drawer.isDrawerOpen(GravityCompat.START))
				drawer.closeDrawer(GravityCompat.START);
			else
				drawer.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a launcher's screen beside the drawer, through the login first when its module asks
	 * for one.
	 */
	private void show(TCObject launcher) {
		String id = launcher.get("id");
		if (UserModule.doLogin(this, id)) {
			UserModule.login(this, null, id, launcher.get("title"));
			return;
		}
		Navigation.NavigationObject navigationObject = LauncherUtil.getNavigationObject(this, id);
		if (navigationObject != null) {
			Navigation.open(this, navigationObject.intent, navigationObject.clazz, navigationObject.title, Navigation.OpenType.ContextBox, true);
			if (getSupportActionBar() != null)
				getSupportActionBar().setTitle(navigationObject.title);
		}
	}
}
