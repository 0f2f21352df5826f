/*
 * Chooses the first screen. With more than one events row and a type other than eventid it shows
 * the event list; otherwise it shows the launcher grid, always beside an ad fragment.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

public class Launcher extends BaseLauncher {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setup();
	}

	private void setup() {
		
		Bundle arguments;
		if(getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {
			arguments = new Bundle();
			arguments.putString("type", type);
			arguments.putString("typeid", typeid);	
			arguments.putBoolean(BaseFragment.KEY_SHOW_HOME_AS_UP, false);
		} else {
			// Reusing the intent's extras forwards every extra to the fragment, with type and
			// typeid overwritten; KEY_SHOW_HOME_AS_UP is set only when there are no extras.
			arguments = getIntent().getExtras();
			arguments.putString("type", type);
			arguments.putString("typeid", typeid);
		}
		
		BaseFragment fr;
		if(DB.getSize("events") > 1 && !type.equals("eventid")) {
			
			fr = new EventLauncherListFragment();
			arguments.putString("title", DB.getFirstObject("app", "id", App.id).get("name"));
		} else {	

			fr = new GridLauncherFragment();

			// The event's name becomes the title only when the intent names an event and that row
			// has a non-empty name.
			String eventId = getIntent().getStringExtra("eventid");
			if(!StringUtil.isNullOREmpty(eventId)) {
				String eventName = DB.getFirstObject("events", "id", eventId).get("name");
				if(!StringUtil.isNullOREmpty(eventName))
					arguments.putString("title", eventName);
			}
		}
		fr.setArguments(arguments);

		getSupportFragmentManager().beginTransaction()
			.replace(R.id.contentbox1, fr)
			.replace(R.id.ads, getAdFragment())
			.commit();
	}
}
