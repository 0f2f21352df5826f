/*
 * Tests UserService directly after a real login and opening the event. setUp builds the service
 * with the Dagger components the screens use and calls init(), and tearDown calls release() before
 * stopping the servers. Each call runs on the io scheduler while the test thread idles the main
 * looper. await() returns the first value and message() maps the first error through
 * Error2Message. The tests cover a full sync read back from the store, adding a note, sending a
 * relationship request and the message the other attendee receives, and how server refusals become
 * messages.
 */
package com.melvovio.app.modules.telratix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.telratix.api.model.resultdata.SentRequestData;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;
import com.telratix.loopdmodules.error2message.Error2Message;
import com.telratix.loopdmodules.model.Contact;
import com.telratix.loopdmodules.model.Interest;
import com.telratix.loopdmodules.model.Requester;
import com.telratix.loopdmodules.model.SentRequest;
import com.telratix.loopdmodules.realm.RealmHandlerModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Single;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;
import stubs.server.AppBackend;
import stubs.server.PubNubServer;

/** The networking data layer as its screens use it: Anna logged in, on event 5001's launcher. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private AppBackend backend;
	private PubNubServer pubnub;
	private UserService service;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		pubnub = new PubNubServer().start();
		DB.openDataBase(context);
		for (String table : new String[]{"app", "events", "launchers", "usermodulesettings"}) {
			DB.remove(table, null, null);
		}
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		Activity login = driver.start(Login.class, Login.getLoginIntent(context));
		((EditText) login.findViewById(R.id.login_username_input)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.login_password_input)).setText("summit2025");
		driver.tap(login.getString(R.string.login_action_login));
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		Activity launcher = driver.tap("Spring Summit");
		// Wired as the screens' components wire it.
		service = DaggerUserServiceComponent.builder()
				.userServiceModule(new UserServiceModule(launcher))
				.realmHandlerModule(new RealmHandlerModule(launcher))
				.tcDbServiceModule(new TcDbServiceModule(launcher))
				.build().userService();
		// Must be called before any service call, and release() in tearDown ends the service's
		// use.
		service.init();
	}

	@After
	public void tearDown() {
		service.release();
		((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		backend.stop();
		pubnub.stop();
	}

	/** Lets the call run as a screen runs it, off the main thread, which works meanwhile. */
	private static <T> TestSubscriber<T> run(Single<T> call) throws InterruptedException {
		TestSubscriber<T> subscriber = new TestSubscriber<>();
		// The call runs on the io scheduler, so the test thread can keep idling the main looper
		// for any work the call posts there.
		call.subscribeOn(Schedulers.io()).subscribe(subscriber);
		// Waits up to 500 rounds of about 10 ms, until the call completes or fails. If neither
		// happens, the subscriber is returned as it is and the callers' reads fail.
		for (int i = 0; i < 500 && subscriber.getCompletions() + subscriber.getOnErrorEvents().size() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return subscriber;
	}

	private static <T> T await(Single<T> call) throws InterruptedException {
		TestSubscriber<T> subscriber = run(call);
		subscriber.assertNoErrors();
		// Expects no error and returns the first value the call emitted.
		return subscriber.getOnNextEvents().get(0);
	}

	private static String message(Single<?> call) throws InterruptedException {
		// Maps the first error through Error2Message to the text a screen would show.
		return Error2Message.INSTANCE.convertMessage(run(call).getOnErrorEvents().get(0));
	}

	@Test
	public void aContactsSyncFillsTheStoreReadBackByKey() throws Exception {
		// As the contacts screen refreshes.
		await(Single.zip(service.getContactsClearAndSaveRx(), service.getRequestersClearAndSaveRx(),
				service.getInterestsClearAndSaveRx(), service.getNotesCleanAndSave(), (contacts, requesters, interests, notes) -> contacts));

		assertEquals(1, service.countContactsFromDb());
		Contact marc = service.getContactByEtouchesIdFromDb(6002L);
		assertEquals("Marc Dubois", marc.getFullName());
		assertEquals("+02:00", marc.getTimeZone());
		assertEquals(50.8467, marc.getLocation().getLat(), 1e-9);
		List<Requester> requesters = service.getRequestersFromDbRx().toBlocking().first();
		assertEquals("Eline Vos", requesters.get(0).getFullName());
		// The requester keeps the id of the request, 21, which accept calls use.
		assertEquals(Long.valueOf(21), requesters.get(0).getRequestId());
		List<String> interests = new ArrayList<>();
		for (Interest interest : service.getInterestsByEtouchesIdFromDbRx(6002L).toBlocking().first()) interests.add(interest.getName());
		assertEquals(Arrays.asList("APIs", "Design"), interests);
		assertEquals("Follow up on the API pilot", service.getNotesByContactIdFromDb(6002L).get(0).getMessage());
	}

	@Test
	public void aNoteAddedReachesTheServerAndTheStoreUnderItsContact() throws Exception {
		await(service.getContactsClearAndSaveRx());
		await(service.getNotesCleanAndSave());

		await(service.addNoteSaveRx(6002L, "Send him the deck"));

		// last(null) returns null if nothing matches. The note is saved locally under contact 6002
		// right after it is sent.
		assertEquals("Send him the deck", service.getNotesByContactIdFromDb(6002L).last(null).getMessage());
		// Sent on the contact's attendee row as a reply to its last note; the next sync brings it back.
		Map<String, String> sent = backend.requests("gateway/call/1.5/addNote").get(0).params;
		// The note is sent on the contact's attendee row, and its guid is that of the contact's
		// last synced note.
		assertEquals("6002", sent.get("objectid"));
		assertEquals("note-31", sent.get("guid"));
		// A new sync returns the added note as the first note.
		assertEquals("Send him the deck", await(service.getNotesCleanAndSave()).getNotes().get(0).getMessage());
	}

	@Test
	public void aRelationshipRequestReachesTheServerAndIsStoredAsSent() throws Exception {
		await(service.sendRelationshipRequestRx(6003L, 50.85, 4.35));

		List<Long> stored = new ArrayList<>();
		for (SentRequest request : service.getSentRequestsFromDbRx().toBlocking().first()) stored.add(request.getEtouchesAttendeeIdTo());
		assertTrue(stored.toString(), stored.contains(6003L));
		List<Long> listed = new ArrayList<>();
		for (SentRequestData request : await(service.getSentRequestsCleanAndSaveRx()).getResults().getData()) listed.add(request.getEtouchesAttendeeIdTo());
		// The server's list gives the earlier request to 6004 first and the new one to 6003 after
		// it.
		assertEquals(Arrays.asList(6004L, 6003L), listed);
		// Eline hears of it on her networking channel.
		JsonObject message = pubnub.messages("YOUR_PUBNUB_SUBSCRIBE_KEY", "networking_6003").get(0).getAsJsonObject();
		assertEquals("relationshipRequest", message.get("type").getAsString());
		assertEquals("Anna Meyer", message.get("senderName").getAsString());
	}

	@Test
	public void refusalsMapToTheirMessagesThroughError2Message() throws Exception {
		// Attendee 6002 is already a contact, so the request is refused with the already-exists
		// message.
		assertEquals(context.getString(R.string.message_relationship_already_exists), message(service.sendRelationshipRequestRx(6002L, 0.0, 0.0)));

		// The password changed elsewhere: the stored hash is no longer right.
		UserModule.getAppUserModulePreferences(context).edit().putString("passhash", Converter.md5("winter2024")).commit();
		assertEquals(context.getString(R.string.message_wrong_password), message(service.getContactsClearAndSaveRx()));
	}
}
