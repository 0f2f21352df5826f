/*
 * Exercises event 5001's chat against two local servers: AppBackend for app data and requests, and
 * PubNubServer. send() publishes messages to PubNubServer, shaped as another user's app would
 * publish them, on channels named conv plus the conversation id. Each test runs openChat() to log
 * in from the chat tile and land on the channel list, then drives screens with AppDriver taps and
 * follow() calls. Where a screen waits for a result, the test hands the result over itself,
 * through receiveResult or returnResult. Assertions read visible texts, database rows,
 * notifications, the messages PubNubServer holds and the requests AppBackend recorded.
 */
package com.melvovio.app.modules.pubnub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;
import stubs.server.PubNubServer;

/** Chat (module 101) of event 5001 as Anna, with Marc and Eline on the other side of the PubNub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * The subscribe key under which every message is published and read back.
	 */
	private static final String SUB_KEY = "sub-c-local-5001";

	private AppBackend backend;
	private PubNubServer pubnub;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by openChat(), so a test can read the launcher's badge while the channel list is open.
	 */
	private Activity launcher;

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		pubnub = new PubNubServer().start();
		// A new process has no chat client yet; the one that an earlier test's activities share is not this test's.
		ReflectionHelpers.setStaticField(TCActivity.class, "pubNubEventId", "");
		DB.openDataBase(context);
		// Emptied each run, so counts such as the three stored messages in the first test include
		// only what this test brings in.
		for (String table : new String[]{"app", "events", "launchers", "conversation", "conversationmessage", "conversationparticipant"}) {
			DB.remove(table, null, null);
		}
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		// The event's data-capture form is filled in.
		UserModule.getEventUserModulePreferences(context, "5001").edit().putString("datacapturemodulecompleted", "1").commit();
	}

	@After
	public void tearDown() {
		backend.stop();
		pubnub.stop();
	}

	/** A message as the sender's app publishes it. */
	private void send(String senderId, String sender, String conversationId, String text) {
		// The default alert is an object whose title is the sender's name and whose body is the
		// message text.
		JsonObject alert = new JsonObject();
		alert.addProperty("title", sender);
		alert.addProperty("body", text);
		send(senderId, sender, conversationId, text, alert, null);
	}

	/** The same with the push alert given (an object with title and body, or a plain string) and a shared item's payload, if any. */
	private void send(String senderId, String sender, String conversationId, String text, JsonElement alert, String payload) {
		JsonObject aps = new JsonObject();
		aps.add("alert", alert);
		JsonObject apns = new JsonObject();
		apns.add("aps", aps);
		JsonObject message = new JsonObject();
		message.addProperty("messageBody", text);
		message.addProperty("messageSenderId", senderId);
		// Seconds since the epoch as a string: 1700000000123 ms becomes "1700000000".
		message.addProperty("messageTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
		message.addProperty("messageConversationId", conversationId);
		// Only shared items carry a payload; plain messages leave the key out.
		if (payload != null) message.addProperty("messagePayload", payload);
		message.add("pn_apns", apns);
		// Published on the conversation's own channel, for example conv-701 for conversation 701.
		pubnub.publish(SUB_KEY, "conv-" + conversationId, message, sender, true);
	}

	private Activity openChat() {
		return openChat("anna@example.com", "summit2025");
	}

	/** From the app's start to event 5001's chat tile, logging in when the tile asks. */
	private Activity openChat(String user, String password) {
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		launcher = driver.tap("Spring Summit");
		Activity screen = driver.tap("Chat");
		((EditText) screen.findViewById(R.id.login_username_input)).setText(user);
		((EditText) screen.findViewById(R.id.login_password_input)).setText(password);
		// The login screen gets the launcher as its caller, and its result code and data are then
		// handed to the launcher by hand; the screen that follows is the channel list.
		shadowOf(screen).setCallingActivity(launcher.getComponentName());
		Activity login = driver.tap(screen.getString(R.string.login_action_login));
		shadowOf(launcher).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return driver.follow();
	}

	/** Hands a finished screen's result to the screen that asked for it with that code, as Android does, and follows. */
	private Activity returnResult(Activity from, Activity to, int requestCode) {
		// The request code is passed in by the caller, so it must be the code the receiving screen
		// used when it started the finished one.
		shadowOf(to).callOnActivityResult(requestCode, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		return driver.follow();
	}

	private static List<String> texts(Activity screen) {
		return AppDriver.visibleTexts(screen);
	}

	@Test
	public void twoUsersChatThroughTheChatTile() {
		// Sent before the chat opens, so the list shows it as the last message, with an unread
		// count of 1.
		send("8002", "Marc Dubois", "701", "Hello team");
		Activity channels = openChat();
		assertTrue(texts(channels).toString(), texts(channels).containsAll(Arrays.asList("Product team", "Marc Dubois: Hello team", "1", "Eline Vos")));

		Activity screen = driver.tap("Product team");
		assertTrue(texts(screen).toString(), texts(screen).contains("Hello team"));
		((EditText) screen.findViewById(R.id.message)).setText("Hi Marc");
		driver.tap("Send");
		List<JsonElement> published = pubnub.messages(SUB_KEY, "conv-701");
		// The first published message and the reply typed here, in that order; index 1 is the
		// reply, sent as 8001.
		assertEquals(2, published.size());
		assertEquals("8001", published.get(1).getAsJsonObject().get("messageSenderId").getAsString());
		assertTrue(texts(screen).toString(), texts(screen).contains("Hi Marc"));

		send("8002", "Marc Dubois", "701", "See you at ten");
		// A message published while the conversation is open shows in it after follow().
		driver.follow();
		assertTrue(texts(screen).toString(), texts(screen).contains("See you at ten"));

		// Back on the list, which loads again: history from the last message on, none stored twice.
		screen.finish();
		driver.back();
		// Hello team, Hi Marc and See you at ten give exactly three rows, and the unread count 1
		// is gone from the list.
		assertEquals(3, DB.getSize("conversationmessage", "conversationid", "701"));
		assertTrue(texts(channels).toString(), texts(channels).contains("Marc Dubois: See you at ten") && !texts(channels).contains("1"));
	}

	@Test
	public void annaAndElineChatEachFromTheirChatTile() {
		openChat();
		Activity screen = driver.tap("Eline Vos");
		((EditText) screen.findViewById(R.id.message)).setText("Coffee at ten?");
		driver.tap("Send");

		// Eline, on her own phone, where no conversation is open.
		PubnubUtil.currentConversationId = null;
		UserModule.getAppUserModulePreferences(context).edit().clear().commit();
		for (String table : new String[]{"conversation", "conversationmessage", "conversationparticipant"}) {
			DB.remove(table, null, null);
		}
		// The second user's own credentials; their list must show the new conversation, its last
		// message and an unread count of 1.
		Activity channels = openChat("eline@example.com", "speaker2025");
		assertTrue(texts(channels).toString(), texts(channels).containsAll(Arrays.asList("Anna Meyer", "Anna Meyer: Coffee at ten?", "1")));
		screen = driver.tap("Anna Meyer");
		((EditText) screen.findViewById(R.id.message)).setText("Yes, at the bar");
		driver.tap("Send");
		assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("Coffee at ten?", "Yes, at the bar")));
		// In conv-702 the first message is the question sent above and the second is the reply,
		// sent as 8003.
		assertEquals("8003", pubnub.messages(SUB_KEY, "conv-702").get(1).getAsJsonObject().get("messageSenderId").getAsString());

		// With PubNub out of reach, a message that isn't sent says so.
		pubnub.stop();
		((EditText) screen.findViewById(R.id.message)).setText("Still there?");
		driver.tap("Send");
		assertEquals(context.getString(R.string.message_unknown_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMessageElsewhereRaisesTheCountsAndNotifiesUnlessMutedOrOwn() {
		Activity channels = openChat();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		send("8003", "Eline Vos", "702", "Coffee?");
		// A message in conversation 702, which is not open, raises its unread count, the list
		// badge and the launcher badge, and posts one notification.
		driver.follow();
		assertEquals("1", DB.getFirstObject("conversation", "id", "702").get("unreadcount"));
		assertTrue(texts(channels).toString(), texts(channels).contains("Eline Vos: Coffee?") && texts(channels).contains("1"));
		assertTrue(texts(launcher).toString(), texts(launcher).contains("1"));
		assertEquals(1, shadowOf(notifications).size());

		ContentValues muted = new ContentValues();
		muted.put("muted", "1");
		// Muting is written straight to the conversation row rather than set through a screen.
		DB.update("conversation", muted, "id = ?", new String[]{"701"});
		// Two messages that must not add a notification: one in the muted conversation 701, and
		// one sent as 8001, the logged-in user's own id. The muted one still counts as unread, the
		// own one does not, so both counts end at 1.
		send("8002", "Marc Dubois", "701", "Muted here");
		send("8001", "Anna Meyer", "702", "Sent from my laptop");
		driver.follow();
		assertEquals(1, shadowOf(notifications).size());
		assertEquals("1", DB.getFirstObject("conversation", "id", "701").get("unreadcount"));
		assertEquals("1", DB.getFirstObject("conversation", "id", "702").get("unreadcount"));

		// A plain string alert becomes the notification text unchanged, and the count of 702 goes
		// from 1 to 2.
		send("8003", "Eline Vos", "702", "Tea?", new JsonPrimitive("Eline Vos: Tea?"), null);
		driver.follow();
		assertEquals("2", DB.getFirstObject("conversation", "id", "702").get("unreadcount"));
		assertEquals("Eline Vos: Tea?", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

		// An item shared from a launcher that isn't stored here counts too, and its conversation opens.
		send("8003", "Eline Vos", "702", "", new JsonPrimitive("Eline Vos"), "path:launcherId:9999/detailId:1");
		driver.follow();
		// The count goes from 2 to 3 although the message body is empty.
		assertEquals("3", DB.getFirstObject("conversation", "id", "702").get("unreadcount"));
		// Tapping the conversation still opens it, with the earlier message Tea? in view.
		Activity screen = driver.tap("Eline Vos");
		assertTrue(texts(screen).toString(), texts(screen).contains("Tea?"));
	}

	@Test
	public void searchFindsARegistrantAndTheOneToOneChatIsCreatedThenReused() {
		Activity channels = openChat();
		// Two passes through the same search; both expect exactly one conversation/add request, so
		// the second tap must reuse the chat that the first one created.
		for (int i = 0; i < 2; i++) {
			shadowOf(channels).clickMenuItem(1);
			FragmentActivity newChat = (FragmentActivity) driver.follow();
			// The search fragment is taken from contentbox1 and the query is submitted to it
			// directly, without typing into a search view.
			NewChatFragment fragment = (NewChatFragment) newChat.getSupportFragmentManager().findFragmentById(R.id.contentbox1);
			fragment.onQueryTextSubmit("litware");
			driver.follow();
			// The query matches Marc Dubois but not Eline Vos.
			assertTrue(texts(newChat).toString(), texts(newChat).contains("Marc Dubois") && !texts(newChat).contains("Eline Vos"));

			Activity conversation = driver.tap("Marc Dubois");
			assertEquals(Navigation.MESSAGING_CONVERSATION, conversation.getIntent().getStringExtra("clazz"));
			assertEquals("Marc Dubois", conversation.getIntent().getStringExtra("title"));
			assertEquals(1, backend.requests("conversation/add").size());
			// Finished before the next pass opens the menu again.
			conversation.finish();
		}
	}

	@Test
	public void aGroupIsCreatedThenRenamedAndExtendedInItsDetails() {
		openChat();
		shadowOf(driver.current()).clickMenuItem(1);
		Activity newChat = driver.follow();
		Activity pick = driver.tap("New group chat");
		driver.tap("Marc Dubois");
		shadowOf(pick).clickMenuItem(1);
		Activity create = driver.follow();
		((EditText) create.findViewById(R.id.conversation_name)).setText("Launch crew");
		shadowOf(create).clickMenuItem(1);
		driver.follow();
		// The waiting screens get their results by hand, innermost first: the create screen's
		// result goes to the participant picker, then the picker's goes to the new-chat screen,
		// which then opens the conversation.
		returnResult(create, pick, PickParticipantsForGroupChatFragment.CREATE_GROUP);
		Activity conversation = returnResult(pick, newChat, NewChatFragment.GET_REGISTRANTS);
		assertEquals("Launch crew", conversation.getIntent().getStringExtra("title"));
		// Only the picked participant, 8002, is sent when the group is created; the creator's own
		// id 8001 is not in the list.
		assertEquals("[8002]", backend.requests("conversation/add").get(0).params.get("registrants"));

		shadowOf(conversation).clickMenuItem(1);
		Activity details = driver.follow();
		((EditText) details.findViewById(R.id.conversation_name)).setText("Launch team");
		// Renaming and adding a participant both happen on the details screen; the add screen's
		// result reaches it under request code 64 before the details are saved.
		Activity add = driver.tap("Add participant");
		driver.tap("Eline Vos");
		shadowOf(add).clickMenuItem(1);
		returnResult(add, details, 64);
		assertTrue(texts(details).toString(), texts(details).contains("Eline Vos"));
		shadowOf(details).clickMenuItem(1);
		driver.follow();
		String id = conversation.getIntent().getStringExtra("id");
		assertEquals("Launch team", DB.getFirstObject("conversation", "id", id).get("name"));
		// Three participant rows, and the edit request lists all three ids in ascending order, the
		// creator's included.
		assertEquals(3, DB.getSize("conversationparticipant", "conversationid", id));
		assertEquals("[8001,8002,8003]", backend.requests("conversation/edit").get(0).params.get("registrants"));
	}

	@Test
	public void anImageIsUploadedAndShown() throws Exception {
		openChat();
		Activity conversation = driver.tap("Product team");
		// An 8 by 8 PNG written to the cache directory serves as the picked image and is returned
		// to the conversation as a file URI.
		File image = new File(context.getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(image)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		driver.tap("Photo");
		Intent picker = shadowOf(conversation).getNextStartedActivityForResult().intent;
		shadowOf(conversation).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		driver.follow();

		// The conversation's first published message carries the image URL, which must start with
		// AppBackend's uploads path, and exactly one image/upload request is expected.
		String url = pubnub.messages(SUB_KEY, "conv-701").get(0).getAsJsonObject().get("messageImageUrl").getAsString();
		assertTrue(url, url.startsWith(backend.url() + "uploads/"));
		assertEquals(1, backend.requests("image/upload").size());
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.image).getVisibility());
	}
}
