package com.melvovio.app.modules.conferencebag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.modules.conferencebag.util.FavoriteV2DBHelper;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.nbcuus300000594.R;

import java.util.List;

/**
 * The favourites of an event (Navigation.FAVORITES_V2, tile 74; "eventid" argument): its
 * favourite exhibitors, sessions, catalog items, attendees and others, each kind under its
 * module's title. A tap offers to remove one, the menu to remove all; removals are then synced.
 */
public class FavoritesV2Fragment extends BaseListFragment {

    private static final int REMOVE_ALL = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        List<Object> items = FavoriteV2DBHelper.getListItems(getActivity(), getArguments().getString("eventid"));
        setListAdapter(new TCListObject.TCListObjectAdapter(getActivity(), items));
        getView().findViewById(R.id.emptycontainer).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(0, REMOVE_ALL, 0, R.string.removeall);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == REMOVE_ALL)
            remove(getString(R.string.removeall), null, null);
        return super.onOptionsItemSelected(item);
    }

    /**
     * A row's id is "table:id", but "other" for the free entries, whose text is their id.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TCListObject tlo = (TCListObject) l.getItemAtPosition(position);
        String[] parts = tlo.getId().split(":", 2);
        remove(tlo.getText(), parts[0], parts.length > 1 ? parts[1] : tlo.getText());
    }

    /**
     * Asks before removing the item, or all favourites when table is null.
     */
    private void remove(String title, final String table, final String id) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(getString(R.string.removepersprog).replace("**replace**", getArguments().getString("title", "")))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (table == null)
                            FavoriteV2DBHelper.removeAll();
                        else
                            FavoriteV2DBHelper.remove(table, id);
                        Internet.syncFavorites(getActivity().getApplicationContext());
                        refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
