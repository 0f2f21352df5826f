/*
 * Lets the user pick registrants of the current event to add to a chat and hands the picks back to
 * the caller. The chosen ids live in participantsIds, which starts from ids passed in the
 * arguments. Taps on rows add or remove ids, the adapter ticks the matching checkboxes, and the
 * Save item turns the list into the result. At first it shows registrants from the local table. A
 * submitted search runs GetRegistrantsTask, and when that finishes the list is read from
 * tmp_registrant. Clearing the search text shows a placeholder until a new query is submitted.
 */
package com.melvovio.app.modules.pubnub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.interfaces.LoadingInterfaces;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCDBHelper;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.registrants.GetRegistrantsTask;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.app.views.SearchBar;
import com.melvovio.app.views.Separator;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class AddParticipantsToChatFragment extends BaseListFragment implements SearchBar.TextChangedListener {

    /**
     * Selected registrant ids in the order they were added; that order carries into the saved
     * result.
     */
    protected List<Integer> participantsIds = new ArrayList<Integer>();

    private SearchBar searchBar;
    private List<Object> list;
    /**
     * Menu item id that marks the Save action in onOptionsItemSelected.
     */
    private final int SAVE = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        String conversationId = getArguments().getString("conversationId");

        Bundle arguments = getArguments();

        // get passed participants ids
        if(arguments != null && arguments.containsKey("participants")) {
            int[] intArray = arguments.getIntArray("participants");
            for (int i : intArray) {
                participantsIds.add(i);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across recreation. When it is reused, it must first be detached from
        // any old parent, because a view can have only one parent; retained marks this reuse.
        if (v == null){
            v = inflater.inflate(R.layout.fragment_message_add_participants, container, false);
        }else{
            retained=true;
            if(v.getParent()!=null)
                ((ViewGroup)v.getParent()).removeView(v);
        }

        return v;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search bar reports text changes and submits back to this fragment.
        searchBar = new SearchBar((SearchBar.TextChangedListener) this);
        searchBar.onCreateOptionsMenu(menu, inflater);

        Context c = getContext();
        if(c != null) {
            // Save is added only while a context exists, because its title needs a localized
            // string.
            menu.add(Menu.NONE, SAVE, Menu.NONE, Localization.getStringByName(c, "inbox_action_save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == SAVE) {
            // putExtra needs a primitive array, so the boxed ids are copied in order; for example
            // [12, 7] becomes {12, 7}.
            int[] result = new int[participantsIds.size()];
            for(int i = 0; i < result.length; i++) {
                result[i] = participantsIds.get(i);
            }

            Intent data = new Intent();
            data.putExtra("registrant_ids", result);
            setResult(Activity.RESULT_OK, data);

            // The result is set before going back, so the caller receives it when this screen
            // closes.
            getActivity().onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Context c = getContext();
        if(c != null) {
            // The suggested list is the starting content; search results replace it later.
            showSuggestedList(c);
        }

    }

    private void showSuggestedList(Context c) {
        if (c != null) {
            hideNoContent();
            View sep = v.findViewById(R.id.suggestedContactsSeparator);
            ((Separator) sep).setText(Localization.getStringByName(c, "inbox_label_suggested_contacts"));
            String eventid = Event.getInstance().getId();

            TCDBHelper.TCListHelperObject helper = new TCDBHelper.TCListHelperObject("full_name", null, "imageurl");
            String currentRegistrantId = UserModule.getRegistrant(c).get("id", "");
            // IFNULL turns a missing part into an empty string, so firstname "Ana" with a null
            // name gives "Ana ". Rows with no name, the current user and other events are left
            // out, and the rest are sorted by that full name.
            List<Object> list = TCDBHelper.getTCListFromDb(
                    "SELECT registrant.*," +
                            " IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '')" +
                            " as full_name" +
                            " FROM registrant WHERE" +
                            " (registrant.firstname != '' OR registrant.name != '')" +
                            " AND id != '" + currentRegistrantId + "'" +
                            " AND eventid = '" + eventid + "'" +
                            " ORDER BY full_name",
                    helper, false);

            MultiSelectAdapter adapter = new MultiSelectAdapter(c, list);
            adapter.setLayout(R.layout.cell_tcobject_compact);
            setListAdapter(adapter);
        }
    }

    private void showSearchedList(Context c) {
        if (c != null) {
            hideNoContent();
            View sep = v.findViewById(R.id.suggestedContactsSeparator);
            ((Separator) sep).setText(Localization.getStringByName(c, "inbox_label_suggested_contacts"));
            String eventid = Event.getInstance().getId();

            TCDBHelper.TCListHelperObject helper = new TCDBHelper.TCListHelperObject("full_name", null, "imageurl");
            String currentRegistrantId = UserModule.getRegistrant(c).get("id", "");
            // Same query as the suggested list, but it reads tmp_registrant under the alias
            // registrant so the column names still match.
            List<Object> list = TCDBHelper.getTCListFromDb(
                    "SELECT registrant.*," +
                            " IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '')" +
                            " as full_name" +
                            " FROM tmp_registrant as registrant WHERE" +
                            " (registrant.firstname != '' OR registrant.name != '')" +
                            " AND id != '" + currentRegistrantId + "'" +
                            " AND eventid = '" + eventid + "'" +
                            " ORDER BY full_name",
                    helper, false);

            // With no matches an alert is shown, and the list on screen stays as it was.
            if (list.size() == 0) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

                alertbox.setMessage(Localization.getStringByName(getActivity(), "inbox_error_no_results"));
                alertbox.show();
            } else {

                MultiSelectAdapter adapter = new MultiSelectAdapter(c, list);
                adapter.setLayout(R.layout.cell_tcobject_compact);
                setListAdapter(adapter);
            }
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Object o = l.getItemAtPosition(position);
        if(o instanceof TCListObject) {
            TCListObject tlo = (TCListObject)o;
            try {
                int registrantId = Integer.parseInt(tlo.getId());
                if(participantsIds.contains(registrantId)) {
                    // The cast makes remove(Object) run instead of remove(int index); otherwise id
                    // 5 would remove the element at position 5.
                    participantsIds.remove((Integer) registrantId);
                } else {
                    participantsIds.add(registrantId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
        }

    }

    @Override
    public void textChanged(CharSequence s, int count) {
        // Only an empty query shows the placeholder; typed text does nothing until it is
        // submitted.
        if (s.toString().equals("")) {
            showNoContent();
        }

    }

    @Override
    public void onQueryTextSubmit(String s) {
        // An empty submit goes back to the suggested list without a network call.
        if(s.equals("")){
            showSuggestedList(getContext());
        }else{
            LoadingInterfaces.LoadingCallback callback = new LoadingInterfaces.LoadingCallback() {
                @Override
                public void loadingStarted() {
                    if (loading != null && !loading.isShowing()) {
                        loading.show();
                    }
                }

                @Override
                public void loadingCompleted() {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }

                    // The searched list is read only after loading ends, once the task has
                    // finished.
                    showSearchedList(getContext());
                }

                @Override
                public void loadingError(String msg) {
                    // On error only the dialog is closed; the current list and selection remain.
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                }
            };

            GetRegistrantsTask task = new GetRegistrantsTask(callback, getActivity());
            task.execute(s);
        }
    }

    /**
     * Hides the separator and shows the placeholder image with the prompt to start typing.
     */
    private void showNoContent() {
        v.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.GONE);
        Localization.setText(v, R.id.no_content_text, "inbox_label_start_typing");
        ((ImageView) v.findViewById(R.id.no_content_img)).setImageResource(R.drawable.placeholder_search_contacts);
        v.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showNoContent before a list is shown.
     */
    private void hideNoContent() {
        v.findViewById(R.id.no_content).setVisibility(View.GONE);
        v.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.VISIBLE);
    }

    private class MultiSelectAdapter extends TCListObject.TCListObjectAdapter {

        public MultiSelectAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows can be reused, so the checkbox is set to checked or unchecked on every call,
            // which stops a reused row from keeping another registrant's tick.
            View v = super.getView(position, convertView, parent);
            Object o = getItem(position);
            if(o instanceof TCListObject) {
                TCListObject tclo = (TCListObject)o;
                int iId = Integer.parseInt(tclo.getId());

                CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                if(checkBox != null) {
                    checkBox.setVisibility(View.VISIBLE);
                    if(participantsIds.contains(iId)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            }
            return v;
        }
    }
}
