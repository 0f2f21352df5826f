/*
 * Shows the rows of the events table in a list whose adapter is rebuilt on every resume, so events
 * stored while the screen was away appear when it returns. Both a tap on a row and an "eventid"
 * argument lead to openEvent. openEvent hands the hosting activity's intent, with its extras, to
 * AppLauncherUtil.openEvent.
 */
package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

/**
 * The app's events, by start date and name: name, dates and logo. A tap opens that event's
 * launcher. With an "eventid" argument that event is opened at once, with the activity's extras
 * (linktomodule, notification).
 */
public class EventLauncherListFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// Only on first creation: after the activity is recreated, savedInstanceState is set, so
		// the event is not opened a second time.
		if (savedInstanceState == null && arguments != null && !StringUtil.isNullOREmpty(arguments.getString("eventid")))
			openEvent(arguments.getString("eventid"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_event_launcher_list, container, false);

		ListView list = (ListView) v.findViewById(R.id.event_list);
		list.setBackgroundColor(LO.getLo("launcherBackgroundColor"));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's item is the event TCObject given to EventAdapter; its "id" is opened.
				openEvent(((TCObject) parent.getItemAtPosition(position)).get("id"));
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// No column filter is given; the rows are sorted by start date, then by name.
		List<TCObject> events = DB.getListFromDb("events", null, null, "datefrom, name");
		ListView list = (ListView) v.findViewById(R.id.event_list);
		list.setAdapter(new EventAdapter(getActivity(), events));
	}

	private void openEvent(String eventid) {
		// A fragment that is no longer attached has no activity to open the event from.
		if (getActivity() == null)
			return;
		// The activity's own intent is passed so that its extras reach the event's launcher; an
		// empty Intent stands in when there is none.
		Intent caller = getActivity().getIntent() != null ? getActivity().getIntent() : new Intent();
		AppLauncherUtil.openEvent(getActivity(), caller, eventid);
	}

	private class EventAdapter extends ArrayAdapter<TCObject> {

		public EventAdapter(Context context, List<TCObject> events) {
			super(context, 0, events);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_event_launcher, parent, false);

			TCObject event = getItem(position);

			TextView name = (TextView) convertView.findViewById(R.id.event_name);
			name.setText(event.get("name", ""));
			name.setTextColor(LO.getLo("launcherTextColor"));

			TextView date = (TextView) convertView.findViewById(R.id.event_date);
			String dates = "";
			// Dates that datesToStringGlobalApp cannot handle throw here. dates then stays "" and
			// the date line is hidden.
			try {
				dates = StringUtil.datesToStringGlobalApp(getContext(), event.get("datefrom"), event.get("dateto"));
			} catch (Exception e) {
				// dates in another form are left out
			}
			date.setText(dates);
			date.setTextColor(LO.getLo("launcherTextColor"));
			date.setVisibility(dates.isEmpty() ? View.GONE : View.VISIBLE);

			ImageView icon = (ImageView) convertView.findViewById(R.id.event_icon);
			// The icon is set in both branches, so a recycled cell never keeps the previous
			// event's logo.
			if (event.has("imageurl"))
				ImageUtil.showImage(getContext(), icon, event.get("imageurl"));
			else
				icon.setImageResource(R.drawable.icon);

			return convertView;
		}
	}
}
