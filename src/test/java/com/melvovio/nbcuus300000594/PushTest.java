/*
 * Tests push registration and push messages from the app's start, using an AppBackend and a
 * notification manager shadowed by Robolectric. send hands an intent to GCMIntentService as a
 * RECEIVE and then waits until a new "/pushreceived/" log reaches the backend, because the service
 * works on its own thread. waitFor polls a condition while idling the main looper. The tests cover
 * the token registration for each event, the notification a message produces and where tapping it
 * leads, networking and chat messages, and the push switch in the settings.
 */
package com.melvovio.nbcuus300000594;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.EventsLauncher;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.voting.PollsFragment;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.Notifications;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.AppBackend;

/** Push messages as the GCM stand-in delivers them, from the app's start against the stand-in; push off and on in the settings. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private Context context;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		context = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		context.getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		DB.openDataBase(context);
		// Stored tokens are cleared so the registration counts start at zero.
		DB.remove("pushtoken", null, null);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The app's start, up to the events list. */
	private Activity start() {
		return driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
	}

	/** Delivers a message as the GCM stand-in does: a RECEIVE intent to the app's GCMIntentService. */
	private void send(Intent message) throws Exception {
		// The action and the class together make the service treat the intent as a received
		// message.
		message.setAction(GCMBaseIntentService.ACTION_RECEIVE).setClass(context, GCMIntentService.class);
		// The count before sending lets the wait look for a new log, not one from an earlier
		// message.
		final int before = received().size();
		// create and startCommand pass the intent to the IntentService, which handles it off the
		// main thread.
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		// IntentService works on its own thread; the message is handled once it is logged.
		waitFor(() -> received().size() > before);
	}

	/** The paths of the "/pushreceived/" logs that reached the stand-in. */
	private List<String> received() {
		// String.valueOf turns a missing path into "null", so logs without a path are skipped
		// instead of throwing.
		List<String> paths = new ArrayList<>();
		for (Map<String, String> log : backend.analytics()) {
			if (String.valueOf(log.get("path")).startsWith("/pushreceived/")) {
				paths.add(log.get("path"));
			}
		}
		return paths;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 checks, 50 ms apart, idle the main looper between them, for about ten seconds
		// in all. The final assertion fails if the condition never came true.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	@Test
	public void eachEventGetsARegistrationOfTheDevicesToken() throws Exception {
		// The device registers at the start; an event that was not stored yet then is registered once it is opened.
		UserModule.getEventUserModulePreferences(context, "5001").edit().putString("datacapturemodulecompleted", "1").commit();
		// Opening Autumn Forum and then Spring Summit from two separate starts should register
		// each event, giving two token rows.
		start();
		driver.tap("Autumn Forum");
		start();
		driver.tap("Spring Summit");
		waitFor(() -> DB.getSize("pushtoken") == 2);
		Map<String, Map<String, String>> registrations = backend.pushRegistrations();
		for (String eventid : new String[]{"5001", "5002"}) {
			TCObject row = DB.getFirstObject("pushtoken", "eventid", eventid);
			// Each stored row's id is the backend's key for its registration. Both the row and the
			// registration carry the GCMRegistrar token.
			assertEquals(eventid, registrations.get(row.get("id")).get("eventid"));
			assertEquals(GCMRegistrar.getRegistrationId(context), registrations.get(row.get("id")).get("token"));
			assertEquals(GCMRegistrar.getRegistrationId(context), row.get("token"));
		}
	}

	@Test
	public void aTappedMessageWithoutPayloadOpensTheEventsList() throws Exception {
		send(new Intent().putExtra("message", "Welcome to the summit"));
		Notification plain = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Welcome to the summit", plain.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notifications.CHANNEL, plain.getChannelId());
		assertNotNull(notifications.getNotificationChannel(Notifications.CHANNEL));
		// With no payload, the notification's saved intent opens SplashPicker at the events list.
		assertEquals(EventsLauncher.class, driver.start(SplashPicker.class, shadowOf(plain.contentIntent).getSavedIntent()).getClass());
	}

	@Test
	public void aTappedMessageOpensTheAppAtItsPath() throws Exception {
		// The analytics path is "/pushreceived/" followed by the raw payload, as the next check
		// expects.
		String payload = "{\"action\":\"linktomodule\",\"path\":\"/launcherId:9205\"}";
		send(new Intent().putExtra("message", "Voting is open").putExtra("payload", payload));
		assertTrue(received().contains("/pushreceived/" + payload));
		Notification linked = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Voting is open", linked.extras.getString(Notification.EXTRA_TEXT));
		driver.start(SplashPicker.class, shadowOf(linked.contentIntent).getSavedIntent());
		// Picking the event after the link opens the launcher the payload names, here a polls
		// screen.
		Activity screen = driver.tap("Autumn Forum");
		assertEquals(PollsFragment.class.getName(), screen.getIntent().getStringExtra("clazz"));
	}

	@Test
	public void aNetworkingMessageNotifiesOnlyWhileNoScreenIsInFront() throws Exception {
		AppDriver.load("5002");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// setup() leaves the launcher resumed, so the first message finds a screen in front and
		// posts nothing. After pause and stop, the same message is notified.
		ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5002")).setup();
		Intent exchange = new Intent().putExtra("type", "contactExchange").putExtra("summary", "Marc shared his contact details");
		send(exchange);
		assertEquals(0, shadowOf(notifications).size());
		launcher.pause().stop();
		send(exchange);
		assertEquals("Marc shared his contact details", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aChatMessageNotifiesUnderItsStoredConversation() throws Exception {
		start();
		// Only a conversation stored in the database gets a notification. That message uses the
		// conversation id 42 as its notification id, while the one for the unstored 43 posts
		// nothing.
		ContentValues conversation = new ContentValues();
		conversation.put("id", "42");
		conversation.put("eventid", "5001");
		DB.insert("conversation", conversation);
		send(new Intent().putExtra("alert", "{\"title\":\"Marc\",\"body\":\"See you at the keynote\"}").putExtra("payload", "{\"conversationid\":\"42\"}"));
		Notification chat = shadowOf(notifications).getNotification(42);
		assertEquals("See you at the keynote", chat.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notifications.CHANNEL, chat.getChannelId());
		send(new Intent().putExtra("alert", "{\"title\":\"Eline\",\"body\":\"Hello\"}").putExtra("payload", "{\"conversationid\":\"43\"}"));
		assertNull(shadowOf(notifications).getNotification(43));
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void pushOffAndOnInTheSettingsReachTheStandIn() throws Exception {
		start();
		Activity screen = driver.tap("Autumn Forum");
		waitFor(() -> DB.getSize("pushtoken", "eventid", "5002") == 1);
		// The menu item opens the event's settings screen, which follow() returns.
		shadowOf(screen).clickMenuItem(416);
		screen = driver.follow();
		// The token row's id is read after registration, because the backend keys its
		// registrations by it.
		final String id = DB.getFirstObject("pushtoken", "eventid", "5002").get("id");
		SwitchCompat push = (SwitchCompat) screen.findViewById(R.id.switchview);
		assertTrue(push.isChecked());
		push.performClick();
		// Turning the switch off sends isdisabled 1 to the backend, and GCMIntentService then
		// reports push as off for 5002. Turning it on again sends 0.
		waitFor(() -> "1".equals(backend.pushRegistrations().get(id).get("isdisabled")));
		assertTrue(!GCMIntentService.isPushEnabled("5002"));
		push.performClick();
		waitFor(() -> "0".equals(backend.pushRegistrations().get(id).get("isdisabled")));
		assertTrue(GCMIntentService.isPushEnabled("5002"));
	}
}
