/*
 * Shows an EventLauncherListFragment titled with the app's name beside an ad fragment. The list
 * gets the inherited type and typeid, plus an event id and a linktomodule extra when they are
 * present.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

public class EventsLauncher extends BaseLauncher {
	
	private String eventid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An event id in the intent takes priority over one in saved state. It is copied into the
		// field and then removed from the intent.
		if(getIntent().hasExtra("eventid")) {
			eventid = getIntent().getStringExtra("eventid");
			getIntent().removeExtra("eventid");
		} else if(savedInstanceState != null) {
			eventid = savedInstanceState.getString("eventid");
		}

		super.onCreate(savedInstanceState);
		
		setup();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-null id is saved, and setup likewise adds the eventid argument only when one
		// is known.
		if(eventid != null)
			outState.putString("eventid", eventid);
	}

	private void setup() {
		Bundle arguments = new Bundle();
		arguments.putString("type", type);
		arguments.putString("typeid", typeid);
		if(eventid != null)
			arguments.putString("eventid", eventid);
		if (getIntent().hasExtra("linktomodule"))
			arguments.putString("linktomodule", getIntent().getStringExtra("linktomodule"));
		arguments.putBoolean(BaseFragment.KEY_SHOW_HOME_AS_UP, false);
		
		BaseFragment fr = new EventLauncherListFragment();
		arguments.putString("title", DB.getFirstObject("app", "id", App.id).get("name"));
		fr.setArguments(arguments);
		
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.contentbox1, fr)
			.replace(R.id.ads, getAdFragment())
			.commit();
	}

}
