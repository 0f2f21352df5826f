/*
 * Starts a new chat. As soon as the view exists it lists suggested contacts from the local
 * registrant table for the current event, leaving out the current user. A submitted search runs
 * GetRegistrantsTask, and when that task completes, the results are read from tmp_registrant.
 * Tapping a contact opens or creates a one-to-one conversation through PubnubUtil. The group-chat
 * control launches the participant picker for a result; when the result carries a conversationid,
 * this screen closes and that conversation opens. showNoContent and hideNoContent switch between
 * the "start typing" placeholder and the list header with the group-chat control.
 */
package com.melvovio.app.modules.pubnub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.interfaces.LoadingInterfaces;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCDBHelper;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.registrants.GetRegistrantsTask;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.app.views.SearchBar;
import com.melvovio.app.views.Separator;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

public class NewChatFragment extends BaseListFragment implements SearchBar.TextChangedListener
{
	/**
	 * Request code for the group-chat picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	public static final int GET_REGISTRANTS = 0x01;

	private SearchBar searchBar;
	private List<Object> list;
	private List<Integer> participantsIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(v == null)
		{
			v = inflater.inflate(R.layout.fragment_message_new_chat, container, false);
		}
		else
		{
			retained = true;
			if(v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// A new search bar is built each time the menu is created, with this fragment as its
		// listener; its callbacks arrive in textChanged and onQueryTextSubmit.
		searchBar = new SearchBar((SearchBar.TextChangedListener) this);
		searchBar.onCreateOptionsMenu(menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		Context c = getContext();
		if(c != null)
		{
			showSuggestedList(c);

			if(LO.getLo("navbarColor") == Color.WHITE)
				UI.getColorOverlay(c, R.drawable.icon_group_chat, LO.getLo("navigationColor"));
			else
				UI.getColorOverlay(c, R.drawable.icon_group_chat, LO.getLo("navbarColor"));
		}

		Localization.setText(v, R.id.group_chat_control_text, "inbox_action_new_groupchat");
		// When navbarColor is white, the label takes navigationColor instead; any other
		// navbarColor is used as is.
		if(LO.getLo("navbarColor") == Color.WHITE)
			UI.setTextColor(R.id.group_chat_control_text, LO.getLo("navigationColor"), v);
		else
			UI.setTextColor(R.id.group_chat_control_text, LO.getLo("navbarColor"), v);

		v.findViewById(R.id.group_chat_control).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentActivity a = getActivity();
				Intent intent = new Intent();

				// The intent carries no extras; the picker's answer comes back through
				// onActivityResult under GET_REGISTRANTS.
				if(a != null)
					Navigation.openForResult(a, intent, Navigation.MESSAGING_PICK_PARTICIPANTS_GROUP_CHAT, Localization.getStringByName(a, "inbox_title_new_groupchat"), GET_REGISTRANTS);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful picker result that includes a conversationid is acted on; any other
		// result leaves the screen as it is.
		if(requestCode == GET_REGISTRANTS && resultCode == Activity.RESULT_OK && data.hasExtra("conversationid"))
		{
			String cId = data.getStringExtra("conversationid");
			FragmentActivity a = getActivity();
			if(a != null)
			{
				Intent intent = new Intent();
				intent.putExtra("id", cId);

				// The activity was captured before this fragment is finished, and it is then used
				// to open the new conversation, titled from the local conversation row.
				Navigation.finish(this);
				TCObject conversation = DB.getFirstObject("conversation", "id", cId);
				Navigation.open(a, intent, Navigation.MESSAGING_CONVERSATION, StringUtil.getConversationName(conversation));
			}
		}
	}

	private void showSuggestedList(Context c)
	{
		if(c != null)
		{
			hideNoContent();
			View sep = v.findViewById(R.id.suggestedContactsSeparator);
			((Separator) sep).setText(Localization.getStringByName(c, "inbox_label_suggested_contacts"));

			String eventid = Event.getInstance().getId();
			TCDBHelper.TCListHelperObject helper = new TCDBHelper.TCListHelperObject("full_name", null, "imageurl");
			String currentRegistrantId = UserModule.getRegistrant(c).get("id", "");

			// Suggested contacts are every named registrant of the current event other than the
			// current user, sorted by full_name; if there are none, the placeholder is shown
			// instead of a list.
			List<Object> list = TCDBHelper.getTCListFromDb("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM registrant WHERE (registrant.firstname != '' OR registrant.name != '') AND id != '" + currentRegistrantId + "' AND eventid = '" + eventid + "' ORDER BY full_name", helper, false);

			if(list.size() == 0)
			{
				showNoContent();
			}
			else
			{
				TCListObject.TCListObjectAdapter adapter = new TCListObject.TCListObjectAdapter(c, list);
				adapter.setLayout(R.layout.cell_tcobject_compact);
				setListAdapter(adapter);
			}
		}
	}

	private void showSearchedList(Context c)
	{
		if(c != null)
		{
			hideNoContent();
			View sep = v.findViewById(R.id.suggestedContactsSeparator);
			((Separator) sep).setText(Localization.getStringByName(c, "inbox_label_suggested_contacts"));
			String eventid = Event.getInstance().getId();
			TCDBHelper.TCListHelperObject helper = new TCDBHelper.TCListHelperObject("full_name", null, "imageurl");
			String currentRegistrantId = UserModule.getRegistrant(c).get("id", "");
			// Uses the same filter and column names as the suggested list, but reads
			// tmp_registrant under the alias registrant; it runs only from the search task's
			// completion callback.
			List<Object> list = TCDBHelper.getTCListFromDb("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM tmp_registrant as registrant WHERE (registrant.firstname != '' OR registrant.name != '') AND id != '" + currentRegistrantId + "' AND eventid = '" + eventid + "' ORDER BY full_name", helper, false);

			// An empty search result shows an alert and the placeholder rather than an empty list.
			if(list.size() == 0)
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
				alertbox.setMessage(Localization.getStringByName(getActivity(), "inbox_error_no_results"));
				alertbox.show();
				showNoContent();
			}
			else
			{
				TCListObject.TCListObjectAdapter adapter = new TCListObject.TCListObjectAdapter(c, list);
				adapter.setLayout(R.layout.cell_tcobject_compact);
				setListAdapter(adapter);
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Object o = l.getItemAtPosition(position);
		// Only TCListObject rows react to a tap; the tapped row's id is used as the other
		// registrant.
		if(o instanceof TCListObject)
		{
			TCListObject tlo = (TCListObject) o;
			String registrantId = tlo.getId();
			PubnubUtil.openOrCreateOneOnOneMessage(getActivity(), registrantId, loading, this);
		}
	}

	@Override
	public void textChanged(CharSequence s, int count)
	{
		// Clearing the search text only shows the placeholder; the suggestions come back when an
		// empty query is submitted.
		if(s.toString().equals(""))
			showNoContent();
	}

	@Override
	public void onQueryTextSubmit(String s)
	{
		if(s.equals(""))
			showSuggestedList(getContext());
		else
			new GetRegistrantsTask(new LoadingInterfaces.LoadingCallback()
			{
				@Override
				public void loadingStarted()
				{
					// The loading dialog, when present, is shown only if it is not already
					// visible.
					if(loading != null)
						if(!loading.isShowing())
							loading.show();
				}

				@Override
				public void loadingCompleted()
				{
					if(loading != null)
						if(loading.isShowing())
							loading.dismiss();

					// Search results replace the list only once loading has finished.
					showSearchedList(getContext());
				}

				@Override
				public void loadingError(String error)
				{
					// On error the dialog is dismissed and whatever list was showing stays in
					// place.
					if(loading != null)
						if(loading.isShowing())
							loading.dismiss();
				}
			}, getActivity()).execute(s);
	}

	private void showNoContent()
	{
		// Hides the header and group-chat control and shows the "start typing" placeholder with
		// the contacts image; hideNoContent undoes exactly these visibility changes.
		v.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.GONE);
		v.findViewById(R.id.group_chat_control).setVisibility(View.GONE);
		Localization.setText(v, R.id.no_content_text, "inbox_label_start_typing");
		((ImageView) v.findViewById(R.id.no_content_img)).setImageResource(R.drawable.placeholder_search_contacts);
		v.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
	}

	private void hideNoContent()
	{
		v.findViewById(R.id.no_content).setVisibility(View.GONE);
		v.findViewById(R.id.suggestedContactsSeparator).setVisibility(View.VISIBLE);
		v.findViewById(R.id.group_chat_control).setVisibility(View.VISIBLE);
	}
}
