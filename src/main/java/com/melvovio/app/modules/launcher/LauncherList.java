package com.melvovio.app.modules.launcher;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.nbcuus300000594.R;

/**
 * Launcher of app.launcherview "list": the event's launchers as a list, one row each.
 */
public class LauncherList extends BaseLauncher {

	private AbsListView list;

	/** The layout holding the launcher_items view, and the layout of one launcher in it. */
	protected int layout = R.layout.launcher_list;
	protected int cell = R.layout.cell_launcher_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.contentbox1), true);
		list = (AbsListView) findViewById(R.id.launcher_items);
		list.setBackgroundColor(LO.getLo("launcherBackgroundColor"));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openLauncher((TCObject) parent.getItemAtPosition(position));
			}
		});

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.ads, getAdFragment())
				.commit();
		}
	}

	/**
	 * Rebuilt on every resume, so badges and launchers follow the stored data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		list.setAdapter(new LauncherAdapter(this, cell, getLaunchers()));
	}
}
