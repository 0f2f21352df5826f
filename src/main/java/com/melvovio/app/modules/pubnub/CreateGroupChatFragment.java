/*
 * Reads the participants' int ids from the arguments and the group name from the field. On Create
 * it rejects an empty name with a toast; otherwise it sends the request with a fresh random
 * channel id. The server's answer is written to the database and its channel subscribed before the
 * result goes back and the screen closes.
 */
package com.melvovio.app.modules.pubnub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of a group chat: a name for the "participants" picked before. Create posts
 * "conversation/add" as CreateNewOneOnOneChatTask does, with the name, stores and subscribes the
 * conversation and returns its id as "conversationid" with RESULT_OK.
 */
public class CreateGroupChatFragment extends BaseFragment {

	private static final int CREATE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once and kept in v; a recreated view reuses it after detaching it from its old
		// parent.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_message_create_group, container, false);
			Localization.setHint((EditText) v.findViewById(R.id.conversation_name), "inbox_hint_group_name");
		} else {
			retained = true;
			if (v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, CREATE, Menu.NONE, Localization.getStringByName(getContext(), "inbox_action_create")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String name = ((EditText) v.findViewById(R.id.conversation_name)).getText().toString();
		// An empty name stops here with a toast and nothing is sent.
		if (item.getItemId() == CREATE && StringUtil.isNullOREmpty(name)) {
			Toast.makeText(getContext(), Localization.getStringByName(getContext(), "inbox_alert_fill_in_name"), Toast.LENGTH_SHORT).show();
		} else if (item.getItemId() == CREATE) {
			String registrants = "";
			// Joins the ids with commas, e.g. 4, 9 and 12 become "4,9,12", sent as "[4,9,12]".
			for (int id : getArguments().getIntArray("participants"))
				registrants += (registrants.equals("") ? "" : ",") + id;

			// The channel id is made here as a random UUID, so each new group gets its own
			// channel; the loading dialog is shown for the length of the request.
			new RequestBuilder(getContext(), "conversation/add")
					.addParameter("eventid", Event.getInstance().getId())
					.addParameter("pubnubchannelid", UUID.randomUUID().toString())
					.addParameter("registrants", "[" + registrants + "]")
					.addParameter("name", name)
					.setProgessDialog(loading)
					.setCallback(new RequestBuilder.RequestCallback() {
						@Override
						protected void receivedJsonObject(JSONObject data) throws JSONException {
							super.receivedJsonObject(data);
							Activity a = getActivity();
							// The answer can arrive after the fragment has left its activity; then
							// nothing is stored, subscribed or returned.
							if (a == null)
								return;
							// Stored with the user's registrant id, then subscribed using the
							// channel id from the server's answer.
							Parser.conversationJSONToDb(data, UserModule.getUserRegistrantId(a));
							PubnubUtil.subscribeToASingleChannel((TCActivity) a, data.getString("pubnubchannelid"));

							Intent result = new Intent();
							result.putExtra("conversationid", data.getString("id"));
							// The result is set before finishing so it travels back when the
							// screen closes.
							setResult(Activity.RESULT_OK, result);
							Navigation.finish(CreateGroupChatFragment.this);
						}
					})
					.execute();
		}
		return super.onOptionsItemSelected(item);
	}
}
