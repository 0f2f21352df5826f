/*
 * Adds a cell to an item's screen that toggles whether the item is a favorite, and keeps the cell
 * text in step with the database. A click first needs a stored email address; without one, an
 * EmailDialog opens with this object as its listener, and onFinish resumes the same toggle once an
 * address is saved. The toggle flips the favorite through FavoriteV2DBHelper, shows a confirmation
 * only when adding, starts a favorites sync and relabels the cell. The cell is created only when
 * the item's event has a favorites launcher.
 */
package com.melvovio.app.modules.conferencebag.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.Cell;
import com.melvovio.nbcuus300000594.R;

public class FavoritesV2Util implements View.OnClickListener, EmailDialog.EmailDialogListener {
	/**
	 * Each instance looks up the title from its own item's event.
	 */
	private String moduleName;

	private String table;
	private TCObject item;
	private Cell cell;
	
	private Fragment fragment;
	private Context context;

	public FavoritesV2Util(Fragment fragment, TCObject item, String table) {
		this.fragment = fragment;
		this.item = item;
		this.table = table;

		// The fragment must be attached, since its activity serves as the context for strings and
		// dialogs.
		this.context = fragment.getActivity();
		
		if (moduleName == null)
			moduleName = ModuleUtil.getTitleByModuleType(ModuleUtil.LAUNCHER_FAVORITESV2, item.get("eventid"));
	}

	public void addCell(View parent) {
		// Without the module, cell stays null and updateCell does nothing.
		if (hasModule()) {
			String text = getText();
			cell = UI.addCell(parent, text, this, UI.getColorOverlay(fragment.getActivity(), R.drawable.icon_favorites, LO.getLo("actionImageOverlayColor")));
		}
	}
	
	public void updateCell() {
		if (cell != null) {
			String text = getText();
			cell.setText(text);
		}
	}
	
	private String getText() {
		String text = "";
		if (FavoriteV2DBHelper.isItemFavorite(table, item)) {
			// "**replace**" in the string resource is substituted with the module title, both here
			// and in showDialog.
			text = context.getString(R.string.removepersprog).replace("**replace**", moduleName);
		} else {
			text = context.getString(R.string.addtopersprog).replace("**replace**", moduleName);
		}
		return text;
	}

	// Module type 74 is the favorites launcher
	private boolean hasModule() {
		Cursor c = DB.getDatabase().rawQuery("SELECT * FROM launchers WHERE eventid == ? AND moduletypeid == ?", new String[] { String.valueOf(item.get("eventid")), "74" });
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Removal shows no dialog; both branches then sync and refresh the cell.
	 */
	private void handleAdd() {
		if (FavoriteV2DBHelper.isItemFavorite(table, item)) {
			FavoriteV2DBHelper.remove(table, item);
		} else {
			FavoriteV2DBHelper.add(table, item);
			showDialog();
		}
		
		Internet.syncFavorites(fragment.getActivity().getApplicationContext());
		updateCell();
	}

	private void showDialog() {
		new AlertDialog.Builder(context).setMessage(fragment.getString(R.string.addedtoconferencebag).replace("**replace**", moduleName)).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(fragment.getString(R.string.showprog).replace("**replace**", moduleName), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						intent.putExtra("eventid", item.get("eventid"));
						Navigation.open(fragment.getActivity(), intent, Navigation.FAVORITES_V2, moduleName);
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		String email = EmailDialog.getEmail(context);
		// getEmail returns "" when nothing is stored, so the empty check is what detects a missing
		// address.
		if (email == null || email.equals(""))
			new EmailDialog(context, this, "general_alert_label_need_email_confbag").show();
		else
			handleAdd();
		
	}

	@Override
	public void onFinish() {
		handleAdd();
	}
}
