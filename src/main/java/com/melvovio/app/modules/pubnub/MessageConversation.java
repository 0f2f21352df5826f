/*
 * Shows one conversation's messages from the conversationmessage table and sends new ones through
 * PubnubUtil. While resumed it sets PubnubUtil.currentConversationId to this conversation and
 * redraws on each MESSAGE_RECEIVED broadcast; onPause clears both. Each redraw first marks every
 * message of the conversation read and refreshes its last-message data, then lists the rows by
 * timestamp. A picked image is copied to a cache file, uploaded, and sent as an image message with
 * whatever text is in the field as its caption.
 */
package com.melvovio.app.modules.pubnub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.interfaces.LoadingInterfaces;
import com.melvovio.app.modules.pubnub.views.ChatMessageView;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * One conversation (argument "id"): its messages, oldest first, marked read while it is shown,
 * and a field to send a text or, through the image picker, an image. The menu opens its details.
 */
public class MessageConversation extends BaseListFragment {

	private static final int DETAILS = 1;
	/**
	 * Request code of the image picker; DETAILS is a menu item id and is matched separately.
	 */
	private static final int PICK_IMAGE = 2;

	/**
	 * Read once from the "id" argument in onCreate; queries, sends and the details screen all use
	 * it.
	 */
	private String conversationId;

	private BroadcastReceiver received = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMessages();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		conversationId = getArguments().getString("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_message_conversation, container, false);
			Localization.setHint((EditText) v.findViewById(R.id.message), "inbox_hint_message");
			Localization.setText(v, R.id.send, "inbox_action_send");
			Localization.setText(v, R.id.add_image, "inbox_action_image");
			v.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EditText message = (EditText) v.findViewById(R.id.message);
					// Only non-blank text is sent, but it goes out untrimmed; the field is cleared
					// after it is handed over.
					if (!StringUtil.isNullOREmpty(message.getText().toString().trim())) {
						PubnubUtil.sendMessage((TCActivity) getActivity(), conversationId, message.getText().toString());
						message.setText("");
					}
				}
			});
			v.findViewById(R.id.add_image).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
				}
			});
		} else {
			retained = true;
			if (v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Static state shared with PubnubUtil, set while this screen is in front and reset to null
		// in onPause.
		PubnubUtil.currentConversationId = conversationId;
		PubnubUtil.registerReceiver(getContext(), PubnubUtil.MESSAGE_RECEIVED, received);
		// Drawn after registering, so a message arriving in between still triggers a redraw.
		showMessages();
	}

	@Override
	public void onPause() {
		PubnubUtil.currentConversationId = null;
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(received);
		super.onPause();
	}

	/**
	 * Marks the conversation's messages read, so its unread count and the chat tile's badge drop,
	 * and lists them.
	 */
	private void showMessages() {
		Context c = getContext();
		// The receiver can fire after detach; without a context nothing is done.
		if (c == null)
			return;

		ContentValues cv = new ContentValues();
		cv.put("read", "1");
		// Marks all the conversation's messages read, including ones just received, before the
		// list is built.
		DB.update("conversationmessage", cv, "conversationid = ?", new String[]{conversationId});
		PubnubUtil.updateLastMessages(c, conversationId);
		// Adding 0 orders the timestamps as numbers, oldest first.
		setListAdapter(new MessagesAdapter(c, DB.getListFromDb("conversationmessage", "conversationid", conversationId, "timestamp + 0")));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Activity a = getActivity();
		// Other request codes, a cancelled pick, a missing result and a detached fragment are
		// ignored.
		if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || a == null)
			return;

		// uploadFile reads a file, so the picked image is copied into one first.
		File file = new File(a.getCacheDir(), "chat_image");
		// Both streams close on leaving the block; a failed copy prints the error and ends the
		// handling.
		try (InputStream in = a.getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The caption is read from the field only when the upload finishes, so text typed
		// meanwhile goes with the image.
		final EditText message = (EditText) v.findViewById(R.id.message);
		Internet.uploadFile(a, file.getAbsolutePath(), new LoadingInterfaces.ImageUploadCallback() {
			@Override
			public void loadingStarted() {
				loading.show();
			}

			@Override
			public void loadingCompleted(String imageUrl) {
				loading.dismiss();
				// The uploaded URL and the field's text go out as one image message, then the
				// field is cleared.
				PubnubUtil.sendImage((TCActivity) a, conversationId, imageUrl, message.getText().toString());
				message.setText("");
			}

			@Override
			public void uploadError(String errorMessage) {
				// A failed upload only closes the dialog; the field keeps its text.
				loading.dismiss();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, DETAILS, Menu.NONE, Localization.getStringByName(getContext(), "inbox_action_details")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == DETAILS) {
			Intent intent = new Intent();
			intent.putExtra("id", conversationId);
			Navigation.open(getActivity(), intent, Navigation.MESSAGING_CONVERSATION_DETAIL, Localization.getStringByName(getContext(), "inbox_action_details"));
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A ChatMessageView for each message: the user's own on the right without a sender, the others' on the
	 * left with theirs; a linked item's card only for messages with a payload.
	 */
	private class MessagesAdapter extends ArrayAdapter<TCObject> {

		MessagesAdapter(Context context, List<TCObject> messages) {
			super(context, 0, messages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TCObject message = getItem(position);
			// A message counts as the user's own when its senderid equals the user's registrant
			// id; a missing senderid compares as an empty string.
			boolean own = message.get("senderid", "").equals(UserModule.getUserRegistrantId(getContext()));
			ChatMessageView view = (ChatMessageView) LayoutInflater.from(getContext()).inflate(R.layout.cell_chat_message, parent, false);
			view.setGravity(own ? Gravity.END : Gravity.START);
			if (own) {
				view.findViewById(R.id.sender).setVisibility(View.GONE);
			} else {
				// The sender's name comes from the registrant table; an unknown sender yields just
				// a space.
				TCObject sender = DB.getFirstObject("registrant", "id", message.get("senderid", ""));
				view.setSender(sender.get("firstname", "") + " " + sender.get("name", ""));
			}
			view.setText(message.get("messagebody"));
			view.setImage(message.get("imageurl"), false);
			// The linked card shows only when the message has a payload; setLinked still receives
			// the body and the payload in both cases.
			view.findViewById(R.id.linked_card).setVisibility(message.has("messagepayload") ? View.VISIBLE : View.GONE);
			view.setLinked(getActivity(), message.get("messagebody"), message.get("messagepayload"), own);
			view.setTime(message.get("timestamp"));
			return view;
		}
	}
}
