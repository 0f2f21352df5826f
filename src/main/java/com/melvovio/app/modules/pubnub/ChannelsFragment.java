/*
 * Builds the conversation list from the local conversation table, filtered to the current event
 * and ordered by lastmessagedate. On resume it is drawn from the database at once; then the same
 * receiver redraws it whenever PubnubUtil broadcasts that channels finished loading or that a
 * message arrived. The receiver is unregistered on pause, so no redraws happen while the screen is
 * hidden.
 */
package com.melvovio.app.modules.pubnub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat module's first screen (launcher module 101): the event's conversations, the latest
 * first, each with its last message and its unread count. PubnubUtil.getChannels loads them and
 * the messages missed since; the list is read again on its broadcasts. A row opens the
 * conversation, the menu a new chat.
 */
public class ChannelsFragment extends BaseListFragment {

	private static final int NEW_CHAT = 1;

	/**
	 * One receiver serves both broadcasts; it only rereads the table.
	 */
	private BroadcastReceiver refresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showConversations();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		showConversations();
		// Receivers are registered before getChannels starts, so a broadcast it sends is not
		// missed.
		PubnubUtil.registerReceiver(getContext(), PubnubUtil.LOADING_CHANNELS_COMPLETED, refresh);
		PubnubUtil.registerReceiver(getContext(), PubnubUtil.MESSAGE_RECEIVED, refresh);
		PubnubUtil.getChannels((TCActivity) getActivity());
	}

	@Override
	public void onPause() {
		// A single unregister removes the receiver from both actions it was registered for.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refresh);
		super.onPause();
	}

	private void showConversations() {
		Context c = getContext();
		// A broadcast can arrive after the fragment is detached; then there is nothing to draw
		// into.
		if (c == null)
			return;

		List<Object> list = new ArrayList<Object>();
		// Adding 0 makes SQLite sort the date as a number, so 1000 comes before 999 in the
		// descending order instead of after it as text would.
		for (TCObject conversation : DB.getListFromDb("conversation", "eventid", Event.getInstance().getId(), "lastmessagedate + 0 DESC")) {
			// With both fields, e.g. author X and text Hi, the row reads "X: Hi"; without an
			// author only the text; without a last message the line is null.
			String lastMessage = !conversation.has("lastmessage") ? null : conversation.has("lastmessageauthor") ? conversation.get("lastmessageauthor") + ": " + conversation.get("lastmessage") : conversation.get("lastmessage");
			// A count of "0", or no count at all, gives null and so no badge.
			String unread = conversation.get("unreadcount", "0").equals("0") ? null : conversation.get("unreadcount");
			list.add(new TCListObject(conversation.get("id"), StringUtil.getConversationName(conversation), lastMessage, unread, null));
		}
		setListAdapter(new TCListObject.TCListObjectAdapter(c, list));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TCListObject conversation = (TCListObject) l.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("id", conversation.getId());
		// The row's main text, the conversation name, becomes the title of the opened screen.
		Navigation.open(getActivity(), intent, Navigation.MESSAGING_CONVERSATION, conversation.getText());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, NEW_CHAT, Menu.NONE, Localization.getStringByName(getContext(), "inbox_title_new_chat")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == NEW_CHAT)
			Navigation.open(getActivity(), new Intent(), Navigation.MESSAGING_NEW_CHAT, Localization.getStringByName(getContext(), "inbox_title_new_chat"));
		return super.onOptionsItemSelected(item);
	}
}
