/*
 * Tests the contacts tile end to end under Robolectric, against a stub backend and a stub
 * messaging server. setUp clears four of the app's local tables and logs in through the login
 * screen. It then marks the event's registration form as done and opens the event from the splash
 * picker, so each test starts on that event's launcher. The tests tap into the contacts grid and
 * check its texts, sorting, search, deletion, live requests, CSV and phone-book exports, and the
 * contact profile with its note editor. The helpers read the grid's texts, open options-menu items
 * and dialog fragments, wait for intents the screen starts, and call the backend directly the way
 * a second device would.
 */
package com.melvovio.app.modules.telratix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.telratix.contactprofile.metrecord.MetRecordDialogFragment;
import com.melvovio.app.modules.telratix.contactprofile.note.NoteEditDialogFragment;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;
import stubs.server.PubNubServer;

/** Contacts (module 100) from event 5001's tile, Anna logged in: Marc is her contact, Eline asks to be one. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private AppBackend backend;
	private PubNubServer pubnub;
	private final AppDriver driver = new AppDriver();
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		pubnub = new PubNubServer().start();
		DB.openDataBase(context);
		// The database outlives a single test, so these tables are emptied first and every test
		// logs in from the same stored state.
		for (String table : new String[]{"app", "events", "launchers", "usermodulesettings"}) {
			DB.remove(table, null, null);
		}
		// commit() writes synchronously, so the flag is already on disk when Login starts on the
		// next line.
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		Activity login = driver.start(Login.class, Login.getLoginIntent(context));
		((EditText) login.findViewById(R.id.login_username_input)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.login_password_input)).setText("summit2025");
		driver.tap(login.getString(R.string.login_action_login));
		// The event's registration form is filled in already.
		UserModule.getEventUserModulePreferences(context, "5001").edit().putString("datacapturemodulecompleted", "1").commit();
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		driver.tap("Spring Summit");
	}

	/**
	 * ProcessLifecycleOwner is process-wide and outlives the test, so its registry is moved to
	 * ON_STOP before the servers stop instead of being left started for the next test.
	 */
	@After
	public void tearDown() {
		((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		backend.stop();
		pubnub.stop();
	}

	/** The texts of the contacts grid: the requests banner, then each card. */
	private static List<String> grid(Activity screen) {
		// Keeps only the texts after the "Contacts" title: a list ["Contacts", "Eline", "Vos"]
		// gives ["Eline", "Vos"]. If the title is missing, indexOf returns -1 and the whole list
		// is returned.
		List<String> texts = AppDriver.visibleTexts(screen);
		return texts.subList(texts.indexOf("Contacts") + 1, texts.size());
	}

	/**
	 * Takes a plain menu item id. The tests use 1 for discover, 2 for sorting and 3 for export,
	 * and the driver then follows whatever that item opened.
	 */
	private Activity menu(Activity screen, int id) {
		shadowOf(screen).clickMenuItem(id);
		return driver.follow();
	}

	/** Lets the app work until the screen starts an activity (one the driver doesn't follow) and returns its intent. */
	private static Intent started(Activity screen) throws InterruptedException {
		// Waits up to 100 rounds. Each round advances the main looper by 100 ms and then sleeps 20
		// ms, which gives background work about 10 s of looper time. getNextStartedActivity
		// consumes the intent it returns, so a second call waits for the next start.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) return next;
			Thread.sleep(20);
		}
		throw new AssertionError("Nothing started");
	}

	private static View dialog(Activity screen, String tag) {
		// The fragment must already be added under the tag, or the call fails with a
		// NullPointerException instead of a clear assertion.
		return ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	@Test
	public void theTileListsTheContactsNewestFirstSortsEmptiesLastAndSearchNarrowsThem() throws Exception {
		// Eline, who asked, is a contact too (met now); Marc has no title, Eline no company.
		post("anna@example.com", "summit2025", "relationshiprequests/accept/21");
		// The empty title on 6002 and the empty company on 6003 are what the two sorts below must
		// push to the end.
		blank("6002", "function");
		blank("6003", "company");
		Activity screen = driver.tap("Contacts");
		// Names and titles from the attendees table; the first interest and how many more.
		assertEquals(Arrays.asList("Eline", "Vos", "Designer", "Design", "Marc", "Dubois", "Litware", "APIs", "+1"), grid(screen));

		// Sorting by company puts 6003, whose company is empty, last, so 6002 comes first. Sorting
		// by title then puts 6002, whose title is empty, last.
		assertEquals("Marc", sort(screen, R.id.companyButtonLayout).get(0));
		assertEquals("Eline", sort(screen, R.id.titleButtonLayout).get(0));

		SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.search).getActionView();
		// The query is upper case but finds the company of 6002, so the match ignores case and
		// looks at the company field as well as names.
		search.setQuery("LIT", false);
		assertEquals(Arrays.asList("Marc", "Dubois", "Litware", "APIs", "+1"), grid(driver.follow()));
		// A query of a single space matches no card, and the grid shows only the no-contacts text.
		search.setQuery(" ", false);
		assertEquals(Arrays.asList(screen.getString(R.string.contacts_no_contacts)), grid(driver.follow()));
	}

	/**
	 * Writes an empty string, not NULL, into the given column of the attendees row with this id.
	 */
	private void blank(String attendee, String column) {
		ContentValues cv = new ContentValues();
		cv.put(column, "");
		DB.update("attendees", cv, "id = ?", new String[]{attendee});
	}

	private List<String> sort(Activity screen, int by) {
		// Opens the sort dialog through menu item 2 and clicks the chosen option. The grid is read
		// after following, because the sort redraws the list.
		dialog(menu(screen, 2), ContactsSortingDialogFragment.TAG).findViewById(by).performClick();
		return grid(driver.follow());
	}

	@Test
	public void withoutTheLocationPermissionDiscoverDoesNotStart() {
		FragmentActivity screen = (FragmentActivity) driver.tap("Contacts");
		// The user has taken back the location that the start asked for, and declines it again.
		shadowOf(context).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(screen).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		// The shadow only records the permission request, so the test delivers the denial to the
		// activity itself and then idles the looper so the screen can react.
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(screen.findViewById(R.id.discoverContainer).isShown());
	}

	@Test
	public void aContactDeletedFromItsCardGoesOnTheServerAndFromTheList() {
		Activity screen = driver.tap("Contacts");
		RecyclerView cards = (RecyclerView) screen.findViewById(R.id.contactsGrid);
		// Child 0 is the requests banner, which the grid lists before any card, so child 1 is the
		// card of 6002. The long click brings up its delete icon.
		View marc = cards.getChildAt(1);
		marc.performLongClick();
		marc.findViewById(R.id.deleteIcon).performClick();
		screen = driver.follow();

		// The delete call is made on the logged-in attendee 6001's relationships and names 6002 as
		// the other side.
		assertEquals("6002", backend.requests("telratix/relationships/delete/6001").get(0).params.get("etouchesAttendeeToId"));
		// With 6002 gone, the grid shows the no-contacts text first and the requests banner after
		// it, with its count of 1.
		assertEquals(Arrays.asList(screen.getString(R.string.contacts_no_contacts), "Contact requests", "#", "1"), grid(screen));
	}

	@Test
	public void anotherUsersRequestArrivesLiveAndRequestsAreAcceptedAndDeclined() throws Exception {
		Activity screen = driver.tap("Contacts");
		// Sent from attendee 6004 to 6001 through the backend, so it reaches the open screen only
		// live, over the messaging server.
		post("owen@example.com", "contoso2025", "relationshiprequests/send/6004", "etouchesAttendeeToId", "6001");
		// Its text shows for a moment over the screen, and the count goes up.
		for (int i = 0; i < 200 && !AppDriver.visibleTexts(screen).contains("Owen Smith sent you a contact request"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(AppDriver.visibleTexts(screen).contains("Owen Smith sent you a contact request"));
		screen = driver.follow();
		// The banner's count goes from 1 to 2 with the new request.
		assertEquals(Arrays.asList("Contact requests", "#", "2"), grid(screen).subList(0, 3));

		Activity requests = driver.tap("Contact requests");
		assertTrue(AppDriver.visibleTexts(requests).containsAll(Arrays.asList("Eline Vos", "Designer at Northwind")));
		// The requests screen shows one request at a time. Accepting request 21 brings up the next
		// one, and declining that one (request 1001) leaves none, so the screen finishes.
		driver.tap(requests.getString(R.string.contact_accept));
		assertTrue(AppDriver.visibleTexts(requests).containsAll(Arrays.asList("Owen Smith", "Sales at Contoso")));
		driver.tap(requests.getString(R.string.contact_decline));
		assertTrue(requests.isFinishing());
		assertEquals(1, backend.requests("telratix/relationshiprequests/accept/21").size());
		assertEquals(1, backend.requests("telratix/relationshiprequests/reject/1001").size());

		// Back on the list, Eline, met now, comes first.
		driver.follow();
		// Checked on the same grid activity after following, because the accepted contact has the
		// newest meeting and so heads the list.
		assertEquals(Arrays.asList("Eline", "Vos", "Designer", "Northwind", "Design", "Marc"), grid(screen).subList(0, 6));
		assertFalse(grid(screen).contains("Contact requests"));
	}

	@Test
	public void theCsvExportHoldsTheContactsAndIsSharedByEmail() throws Exception {
		// Storage permission is granted beforehand, because the CSV file is written to external
		// storage.
		shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity screen = menu(driver.tap("Contacts"), 3);
		View export = dialog(screen, "ExportContactsDialogFragment");
		export.findViewById(R.id.exportButton).performClick();
		// Pressing export before choosing a target only shows a toast and starts nothing.
		assertEquals(screen.getString(R.string.select_one_to_export), ShadowToast.getTextOfLatestToast());

		export.findViewById(R.id.emailButton).performClick();
		export.findViewById(R.id.exportButton).performClick();
		// Choosing email and exporting starts a send intent whose stream comes through the app's
		// file provider and points to the file read below.
		Intent send = started(screen);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/csv", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.melvovio.nbcuus300000594.fileprovider", stream.getAuthority());
		File csv = new File(android.os.Environment.getExternalStorageDirectory(), "ContactsExport.csv");
		// The file starts with a UTF-8 byte-order mark and has a quoted header plus one quoted row
		// for the only contact.
		assertEquals(Arrays.asList("\uFEFF\"NAME\",\"EMAIL\",\"PHONE\",\"TITLE\",\"COMPANY\"",
				"\"Marc Dubois\",\"marc@example.com\",\"+33 1 23 45 67 89\",\"Engineer\",\"Litware\""),
				Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8));
	}

	/** The device's contacts: what the export inserts. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Static so the test can read what the app inserted. It outlives each test and is cleared
		 * before use.
		 */
		static final List<ContentValues> rows = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// Returns the next id, so the first insert gets id 1, the second id 2, and so on.
			return ContentUris.withAppendedId(uri, rows.size());
		}
		/**
		 * The export only inserts, so the other operations just return null or 0.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void thePhoneBookExportWritesEachContact() throws Exception {
		shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		// Registered under the contacts authority, so the app's inserts into ContactsContract land
		// in PhoneBook.rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		PhoneBook.rows.clear();
		Activity screen = menu(driver.tap("Contacts"), 3);
		View export = dialog(screen, "ExportContactsDialogFragment");
		export.findViewById(R.id.phoneBookButton).performClick();
		export.findViewById(R.id.exportButton).performClick();

		assertEquals(ContactsContract.Contacts.CONTENT_URI, started(screen).getData());
		assertEquals(screen.getString(R.string.message_export_complete), ShadowToast.getTextOfLatestToast());
		List<String> written = new ArrayList<>();
		// The first inserted row is left out. The rest are compared by their data1 column in
		// insertion order: name, phone, email, company.
		for (ContentValues row : PhoneBook.rows.subList(1, PhoneBook.rows.size())) written.add(row.getAsString("data1"));
		assertEquals(Arrays.asList("Marc Dubois", "+33 1 23 45 67 89", "marc@example.com", "Litware"), written);
		// The export also sets the flag that skips the next fingerprint logout.
		assertTrue(SharedPreferenceHelper.FingerprintLogin.shouldSkipNextLogout(context));
	}

	@Test
	public void theProfileShowsTheCardsAndCallsAndEmails() throws Exception {
		shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
		driver.tap("Contacts");
		Activity profile = driver.tap("Marc");
		// Skips the first visible text and compares the next 12: the header, the two buttons, then
		// the label and value of each section.
		assertEquals(Arrays.asList("Marc Dubois", "Engineer at Litware", "Call", "E-mail", "Met", "Met at 11:30 on May 12, 2025",
				"Interests", "APIs, Design", "Status", "Happy to talk about APIs", "Note", "Follow up on the API pilot"),
				AppDriver.visibleTexts(profile).subList(1, 13));

		// The map shows the marker at the place met; a tap on it opens the met record.
		View map = ((ViewGroup) profile.findViewById(R.id.mapContainer)).getChildAt(0);
		// A down event and an up event at the map's centre with the same timestamp make a tap on
		// the marker.
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		driver.follow();
		assertTrue(AppDriver.visibleTexts(profile).toString(), dialog(profile, MetRecordDialogFragment.TAG).isShown());

		profile.findViewById(R.id.callButton).performClick();
		// The phone number is percent-encoded in the tel URI: "+" becomes %2B and each space
		// becomes %20.
		assertEquals(Uri.parse("tel:%2B33%201%2023%2045%2067%2089"), started(profile).getData());
		profile.findViewById(R.id.emailButton).performClick();
		// The email intent is wrapped in a chooser, so the recipient list is read from the inner
		// intent in EXTRA_INTENT.
		Intent email = started(profile).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("marc@example.com"), Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
	}

	@Test
	public void aNoteEditedOnTheProfileIsSavedToTheServer() {
		driver.tap("Contacts");
		Activity profile = driver.tap("Marc");
		// Tapping the note's text opens the editor dialog, filled with the current note.
		driver.tap("Follow up on the API pilot");
		View editor = dialog(profile, NoteEditDialogFragment.TAG);
		EditText note = (EditText) editor.findViewById(R.id.noteText);
		assertEquals("Follow up on the API pilot", note.getText().toString());
		note.setText("Send him the deck");
		editor.findViewById(R.id.saveButton).performClick();
		driver.follow();

		assertEquals("Send him the deck", backend.requests("gateway/call/1.5/addNote").get(0).params.get("message"));
		assertTrue(AppDriver.visibleTexts(profile).contains("Send him the deck"));
	}

	@Test
	public void theNoteEditorMadeAgainWhenTheScreenTurnsStillSavesAndCloses() {
		driver.tap("Contacts");
		driver.tap("Marc");
		driver.tap("Follow up on the API pilot");
		// Recreating the activity stands in for a rotation. The dialog is found again by its tag
		// on the new activity, and it must still save and then remove itself.
		Activity profile = driver.recreate();
		EditText note = (EditText) dialog(profile, NoteEditDialogFragment.TAG).findViewById(R.id.noteText);
		assertEquals("Follow up on the API pilot", note.getText().toString());
		note.setText("Send him the deck");
		dialog(profile, NoteEditDialogFragment.TAG).findViewById(R.id.saveButton).performClick();
		driver.follow();

		assertEquals("Send him the deck", backend.requests("gateway/call/1.5/addNote").get(0).params.get("message"));
		assertNull(((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag(NoteEditDialogFragment.TAG));
	}

	/** Calls the backend as another device of the user would. */
	private void post(String login, String password, String call, String... params) throws Exception {
		// The timestamp is in seconds. The hash is md5 of the login, the time, the md5 of the
		// password and a constant salt, the same values the body sends.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		StringBuilder body = new StringBuilder("login=" + login + "&currenttimestamp=" + time + "&eventid=5001&hash="
				+ Converter.md5(login + time + Converter.md5(password) + "YOUR_API_SALT"));
		// The params come as name/value pairs. An odd count would read past the end of the array,
		// and the values are appended without URL encoding.
		for (int i = 0; i < params.length; i += 2) body.append('&').append(params[i]).append('=').append(params[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "telratix/" + call).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Fails the test unless the backend accepts the call.
		assertEquals(200, c.getResponseCode());
	}
}
