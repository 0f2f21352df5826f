/*
 * Extends AddParticipantsToChatFragment to choose members for a new group chat. A Next action
 * stays hidden until the inherited participantsIds holds at least one id. Next passes the chosen
 * ids to the create-group screen, and when that screen returns a conversationid, this fragment
 * passes it on as its own OK result and closes.
 */
package com.melvovio.app.modules.pubnub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.SearchBar;

public class PickParticipantsForGroupChatFragment extends AddParticipantsToChatFragment
{
	private final int NEXT = 0x01;
	public static final int CREATE_GROUP = 0x02;

	private SearchBar searchBar;
	private MenuItem menuItemNext;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater i)
	{
		// The cast means this fragment, through its parent, must implement
		// SearchBar.TextChangedListener.
		searchBar = new SearchBar((SearchBar.TextChangedListener) this);
		searchBar.onCreateOptionsMenu(menu, i);

		Context c = getContext();
		if(c != null)
		{
			menuItemNext = menu.add(0, NEXT, 0, Localization.getStringByName(c, "inbox_action_next"));
			menuItemNext.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Hidden at first; refreshOptionsMenu shows it once a participant has been picked.
			menuItemNext.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == NEXT)
		{
			// Copies the selected ids into an int[] for the intent, in selection order.
			int[] intArray = new int[participantsIds.size()];
			for(int i = 0; i < intArray.length; i++)
				intArray[i] = participantsIds.get(i);

			Intent i = new Intent();
			i.putExtra("participants", intArray);

			FragmentActivity a = getActivity();
			if(a != null)
				Navigation.openForResult(a, i, Navigation.MESSAGING_CREATE_GROUP, Localization.getStringByName(a, "inbox_title_new_groupchat"), CREATE_GROUP);
		}
		// Returns true for every item, so any selection ends here rather than reaching the
		// parent's handler.
		return true;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// The parent's click handling updates participantsIds first; only then is Next's
		// visibility recomputed from the new count.
		refreshOptionsMenu();
	}
	
	private void refreshOptionsMenu(){
		if(participantsIds.size() > 0)
			menuItemNext.setVisible(true);
		else
			menuItemNext.setVisible(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards only a successful create-group result that carries a conversationid.
		if(requestCode == CREATE_GROUP && resultCode == Activity.RESULT_OK && data.hasExtra("conversationid"))
		{
			Intent i = new Intent();
			i.putExtra("conversationid", data.getStringExtra("conversationid"));
			setResult(Activity.RESULT_OK, i);
			Navigation.finish(this);
		}
	}
}
