package com.melvovio.app.modules.launcher;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.nbcuus300000594.R;

/**
 * Launcher of app.launcherview "tile": the event's launchers as large tiles, two a row, in one
 * scrolling page.
 */
public class TileLauncher extends BaseLauncher {

	private GridView tiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.launcher_tiles, (ViewGroup) findViewById(R.id.contentbox1), true);
		tiles = (GridView) findViewById(R.id.launcher_items);
		tiles.setBackgroundColor(LO.getLo("launcherBackgroundColor"));
		tiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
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

	@Override
	protected void onResume() {
		super.onResume();
		tiles.setAdapter(new LauncherAdapter(this, R.layout.cell_launcher_tile, getLaunchers()));
	}
}
