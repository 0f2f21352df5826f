package com.melvovio.app.modules.launcher;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.nbcuus300000594.R;

/**
 * Launcher of app.launcherview "list": the event's launchers as a list, one row each.
 */
public class LauncherList extends BaseLauncher {

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.launcher_list, (ViewGroup) findViewById(R.id.contentbox1), true);
		list = (ListView) findViewById(R.id.launcher_items);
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
		list.setAdapter(new LauncherAdapter(this, R.layout.cell_launcher_list, getLaunchers()));
	}
}
