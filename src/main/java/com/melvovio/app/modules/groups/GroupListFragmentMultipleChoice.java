/*
 * Builds the group rows from the database, restores their checks from the stored selection string,
 * and rewrites that string after every checkbox change. Because the selection is saved as it
 * changes, the OK action only has to reopen the calling list. That list reads the same preferences
 * file.
 */
package com.melvovio.app.modules.groups;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCCheckboxAdapter;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks groups (Navigation.GROUP_LIST_MULTIPLE_CHOICE): the groups whose column named by the
 * "type" argument holds "typeid", such as the children of a parent group, each with a checkbox.
 * The picked groups are kept in the "multiplechoice" preferences as "selecteditems"
 * (",group:12,group:15"), which the calling list reads; OK reopens that list ("callerClazz") with
 * "doNotRemoveSelection", so that it keeps them.
 */
public class GroupListFragmentMultipleChoice extends BaseListFragment implements TCCheckboxAdapter.onCheckboxClickListener {

    private static final int DONE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Object> groups = new ArrayList<Object>();
        // The rows are the groups whose column named by "type" equals "typeid", ordered by name.
        for (TCObject group : DB.getListFromDb("groups", getArguments().getString("type"), getArguments().getString("typeid"), "name")) {
            TCListObject tlo = new TCListObject(group.get("id"), group.get("name"), null, null, null);
            // Groups without children get a checkbox.
            tlo.extra = "childcount:" + DB.getSize("groups", "parentid", group.get("id"));
            groups.add(tlo);
        }

        List<String> ids = new ArrayList<String>();
        // For example, ",group:12,group:15" splits into "", "group:12" and "group:15". The empty
        // first part and any entry without the "group:" prefix are skipped, which leaves ids 12
        // and 15. An empty preference yields no ids.
        for (String item : preferences().getString("selecteditems", "").split(","))
            if (item.startsWith("group:"))
                ids.add(item.substring("group:".length()));

        TCCheckboxAdapter adapter = new TCCheckboxAdapter(getActivity(), groups, this, true);
        // The ids restored from the preferences are handed to the adapter before it is set on the
        // list.
        adapter.setIds(ids);
        setListAdapter(adapter);
    }

    @Override
    public void onCheckboxClicked(List<String> ids) {
        // The adapter passes the complete list of checked ids, so the whole string is rebuilt
        // rather than patched. For example, [12, 15] gives ",group:12,group:15" and an empty list
        // gives "". Any non-group entries stored under "selecteditems" are dropped by this
        // overwrite.
        String selected = "";
        for (String id : ids)
            selected += ",group:" + id;
        // commit writes synchronously, so the value is stored before OK reopens the caller that
        // reads it.
        preferences().edit().putString("selecteditems", selected).commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The localized "general_alert_button_ok" string is used, with R.string.ok as the
        // fallback.
        menu.add(0, DONE, 0, Localization.getStringByName(getActivity(), "general_alert_button_ok", R.string.ok)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == DONE) {
            Intent intent = new Intent();
            intent.putExtra("eventid", getArguments().getString("eventid"));
            intent.putExtra("doNotRemoveSelection", true);
            // "callerClazz" names the screen to reopen, and "doNotRemoveSelection" tells it to
            // keep the selection saved here.
            Navigation.open(getActivity(), intent, getArguments().getString("callerClazz"), LauncherUtil.getFilterTitle(getActivity()));
            Navigation.finish(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private SharedPreferences preferences() {
        return getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
    }
}
