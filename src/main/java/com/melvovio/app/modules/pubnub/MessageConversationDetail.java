/*
 * Edits an existing conversation's name and participants. onCreate loads the conversation row and
 * its participant registrant ids from the local database, and onViewCreated shows the name in an
 * editable field. The add-participant control hands the current ids to a picker screen, and
 * onActivityResult replaces the ids with what the picker returns. Saving sends the name and ids to
 * the "conversation/edit" request, and only a successful reply rewrites the local conversation and
 * participant rows and closes the screen. participantsIds is the shared state: it is filled in
 * onCreate, replaced by the picker result, and read by the list refresh, the picker launch and the
 * save.
 */
package com.melvovio.app.modules.pubnub;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCDBHelper;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageConversationDetail extends BaseListFragment
{
	/**
	 * Holds the name the user edits; the save check, the request and the local update all read its
	 * text.
	 */
	private EditText conversationName;
	private List<Object> list;
	private TCObject conversation;
	private static final int SAVE = 1;
	private static final int ADD_PARTICIPANTS = 64;
	/**
	 * Registrant ids of the conversation's members, without duplicates when built in onCreate; it
	 * is the single source for the list, the picker and the save.
	 */
	private List<Integer> participantsIds = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The arguments must carry the conversation id under "id"; every later step reads fields
		// of this row.
		conversation = DB.getFirstObject("conversation", "id", getArguments().getString("id"));

		List<TCObject> list = DB.getListFromDb("conversationparticipant", "conversationid", conversation.get("id"));
		for(TCObject object : list){
			try
			{
				// registrantid is stored as text, so it is parsed here; a value that fails to
				// parse is caught below and that row is left out of the member list.
				int registrantId = Integer.parseInt(object.get("registrantid"));
				// Several participant rows for the same registrant collapse to one id, so the list
				// and the saved array name each member once.
				if(!participantsIds.contains(registrantId))
					participantsIds.add(registrantId);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates the layout only the first time; on later calls it marks the fragment retained
		// and detaches the existing view from its old parent so the same view can be returned
		// again.
		if(v == null)
		{
			v = inflater.inflate(R.layout.fragment_message_detail, container, false);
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
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		conversationName = (EditText) view.findViewById(R.id.conversation_name);
		conversationName.setText(StringUtil.getConversationName(conversation));

		Localization.setText(view, R.id.add_participant_control_text, "inbox_action_add_participant");
		ImageView img = (ImageView) view.findViewById(R.id.add_participant_control_img);
		// The icon and the label below are both tinted with the navbarColor value so the control
		// matches the navigation bar.
		img.setImageDrawable(UI.getColorOverlay(getContext(), R.drawable.icon_add_attendee_to_conversation, LO.getLo("navbarColor")));

		((TextView) view.findViewById(R.id.add_participant_control_text)).setTextColor(LO.getLo("navbarColor"));

		view.findViewById(R.id.add_participant_control).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentActivity a = getActivity();
				if(a != null)
				{
					Intent intent = new Intent();
					intent.putExtra("conversationId", conversation.get("id"));

					// Intent extras take primitive arrays, so the list is copied into an int[];
					// for example ids [12, 40] become {12, 40}, and the picker's answer comes back
					// to onActivityResult under ADD_PARTICIPANTS.
					int[] intArray = new int[participantsIds.size()];
					for(int i = 0; i < participantsIds.size(); i++)
						intArray[i] = participantsIds.get(i);

					intent.putExtra("participants", intArray);
					Navigation.openForResult(a, intent, Navigation.MESSAGING_ADD_PARTICIPANTS, Localization.getStringByName(a, "inbox_title_add_participants"), ADD_PARTICIPANTS);
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// A single Save action, always shown in the bar as text.
		menu.add(0, SAVE, 0, Localization.getStringByName(getContext(), "inbox_action_save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == SAVE)
		{
			// If the check rejects the name, a toast asks for one and no request is sent.
			if(StringUtil.isNullOREmpty(conversationName.getText().toString()))
			{
				Toast.makeText(getContext(), Localization.getStringByName(getContext(), "inbox_alert_fill_in_name"), Toast.LENGTH_SHORT).show();
				return super.onOptionsItemSelected(item);
			}

			String eventid = Event.getInstance().getId();

			Context c = getContext();
			if(c != null)
			{
				// Joins the ids with commas and wraps them in brackets, so [5, 9] becomes "[5,9]"
				// and an empty list becomes "[]".
				String registrants = "";
				for(int id : participantsIds)
				{
					if(registrants.equals(""))
						registrants += id;
					else
						registrants += "," + id;
				}

				registrants = "[" + registrants + "]";

				// The conversation's pubnubchannelid is sent back unchanged along with the edited
				// name and members.
				new RequestBuilder(c, "conversation/edit")
						.addParameter("id", conversation.get("id"))
						.addParameter("eventid", eventid)
						.addParameter("name", conversationName.getText().toString())
						.addParameter("registrants", registrants)
						.addParameter("pubnubchannelid", conversation.get("pubnubchannelid"))
						.setProgessDialog(loading)
						.setCallback(new RequestBuilder.RequestCallback()
						{
							@Override
							protected void receivedJsonObject(JSONObject data) throws JSONException
							{
								// Everything below runs only when the server answers with a JSON
								// object; on any other outcome the local tables keep their old
								// values and the screen stays open.
								super.receivedJsonObject(data);

								ContentValues cv = new ContentValues();
								cv.put("name", conversationName.getText().toString());
								DB.update("conversation", cv, "id = '" + conversation.get("id") + "'");

								// All participant rows for this conversation are dropped and one
								// row per current id is inserted with status "joined", so the
								// local table ends up mirroring exactly the list that was saved.
								DB.remove("conversationparticipant", "conversationid", conversation.get("id"));
								for(int id : participantsIds)
								{
									cv = new ContentValues();
									cv.put("eventid", Event.getInstance().getId());
									cv.put("conversationid", conversation.get("id"));
									cv.put("registrantid", "" + id);
									cv.put("status", "joined");
									DB.insert("conversationparticipant", cv);
								}

								// The screen closes only after the local writes are done.
								Navigation.finish(MessageConversationDetail.this);
							}
						})
						.execute();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Context c = getContext();
		if(c != null)
		{
			// Rebuilds the member list every time the fragment resumes.
			refreshParticipants(c);
		}
	}

	private void refreshParticipants(Context c){
		if(c != null){
			String eventid = Event.getInstance().getId();
			TCDBHelper.TCListHelperObject helper = new TCDBHelper.TCListHelperObject("full_name", null, "imageurl");
			String currentRegistrantId = UserModule.getRegistrant(c).get("id", "");
			// Quotes each id for the SQL IN list; for example [5, 9] gives "'5','9'".
			String participantsIn = "";
			for(Integer i : participantsIds){
				if(participantsIn.equals(""))
					participantsIn += "'" + i + "'";
				else
					participantsIn += ",'" + i + "'";
			}

			// full_name joins first name and name, with IFNULL turning a missing part into an
			// empty string. Rows with both names empty or from another event are skipped. The
			// ORDER BY expression is 1 for the current user and 0 for everyone else, so with DESC
			// the current user comes first and the rest follow in full_name order.
			List<Object> list = TCDBHelper.getTCListFromDb("SELECT registrant.*, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') as full_name FROM registrant WHERE registrant.id IN (" + participantsIn + ") AND (registrant.firstname != '' OR registrant.name != '') AND registrant.eventid = '" + eventid + "' ORDER BY registrant.id = '" + currentRegistrantId + "' DESC, full_name", helper, false);
			TCListObject.TCListObjectAdapter adapter = new TCListObject.TCListObjectAdapter(c, list);
			adapter.setLayout(R.layout.cell_tcobject_compact);
			setListAdapter(adapter);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case ADD_PARTICIPANTS:
				// The returned ids replace the member list outright rather than being merged into
				// it.
				int[] returnedIds = data.getIntArrayExtra("registrant_ids");
				participantsIds = new ArrayList<Integer>();
				for(int i : returnedIds)
					participantsIds.add(i);

				refreshParticipants(getContext());
				break;
			}
		}
	}
}
