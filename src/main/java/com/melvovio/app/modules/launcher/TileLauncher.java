package com.melvovio.app.modules.launcher;

import com.melvovio.nbcuus300000594.R;

/**
 * Launcher of app.launcherview "tile": the event's launchers as large tiles, two a row, in one
 * scrolling page.
 */
public class TileLauncher extends LauncherList {

	public TileLauncher() {
		layout = R.layout.launcher_tiles;
		cell = R.layout.cell_launcher_tile;
	}
}
