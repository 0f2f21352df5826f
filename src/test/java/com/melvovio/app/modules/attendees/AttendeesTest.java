/*
 * Exercises event 5001's attendee list and the favourites tile through the launcher. rows reads
 * list entries from the ListView's items rather than rendered views, and search and menu drive the
 * options menu and return the screen each action leads to. Some tests change database rows before
 * opening the tile: they add an attendee with no first name, turn off the offline attendee list,
 * or add a note. Each screen then opens on that changed data. The backend's recorded search,
 * favourite and note requests are checked after the actions.
 */
package com.melvovio.app.modules.attendees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovio.app.AppDriver;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;

/** Attendees (module 14) and favourites (module 74), from the launcher's tiles of event 5001. */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		AppDriver.load("5001");
		// With "first" false the launcher opens on its tiles rather than the first-run wizard.
		RuntimeEnvironment.getApplication().getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private Activity openTile(String title) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5001"));
		return driver.tap(title);
	}

	/** The list's rows: separators as they are, attendees as "firstname name". */
	private static List<String> rows(Activity screen) {
		// Items come from the adapter, so rows not laid out on screen are counted too.
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// A TCListObject becomes its text and sub1 joined by one space. Anything else, such as
			// a letter or company separator, becomes its toString.
			rows.add(o instanceof TCListObject ? ((TCListObject) o).getText() + " " + ((TCListObject) o).getSub1() : o.toString());
		}
		return rows;
	}

	private Activity search(Activity screen, String query, boolean submit) {
		((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery(query, submit);
		return driver.follow();
	}

	private Activity menu(Activity screen, int id) {
		// Clicks by raw menu id, so the expected effect of each id is shown only by the assertions
		// that follow.
		shadowOf(screen).clickMenuItem(id);
		return driver.follow();
	}

	@Test
	public void theTileListsTheAttendeesByLastNameWithLetterSeparatorsAndByCompany() {
		Activity screen = openTile("Attendees");
		// Ranked attendees (order_value) come first.
		assertEquals(Arrays.asList("S", "Owen Smith", "D", "Marc Dubois", "L", "Zoé Lefèvre", "M", "Anna Meyer", "V", "Eline Vos"), rows(screen));

		// After menu item 4 the rows are grouped under upper-case company separators, in company
		// order.
		screen = menu(screen, 4);
		assertEquals(Arrays.asList("CONTOSO", "Owen Smith", "FABRIKAM", "Anna Meyer", "LITWARE", "Marc Dubois", "NORTHWIND", "Eline Vos", "TAILSPIN", "Zoé Lefèvre"), rows(screen));
	}

	@Test
	public void searchAndCategoriesNarrowTheListAndClearShowsAllAgain() {
		Activity screen = openTile("Attendees");
		// "zoe" finds the accented name, so matching ignores case and accents.
		screen = search(screen, "zoe", false);
		assertEquals(Arrays.asList("L", "Zoé Lefèvre"), rows(screen));
		screen = search(screen, "", false);
		// An empty query restores all ten rows: five separators and five attendees.
		assertEquals(10, rows(screen).size());

		// Menu item 0 opens a picker listing the attendee groups.
		Activity picker = menu(screen, 0);
		assertTrue(AppDriver.visibleTexts(picker).containsAll(Arrays.asList("Partners", "Press")));
		// The groups by name: Partners first.
		((ListView) picker.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.checkbox).performClick();
		// Menu item 1 on the picker applies the checked group and closes the picker.
		screen = menu(picker, 1);
		assertTrue(picker.isFinishing());
		// Only the checked group's members remain, and the group's name shows on the list screen.
		assertEquals(Arrays.asList("M", "Anna Meyer", "V", "Eline Vos"), rows(screen));
		assertTrue(AppDriver.visibleTexts(screen).contains("Partners"));

		screen = menu(screen, 2);
		// Menu item 2 clears the group filter back to all ten rows.
		assertEquals(10, rows(screen).size());
	}

	@Test
	public void anAttendeeWithoutAFirstNameIsListedAndSearched() {
		ContentValues cv = new ContentValues();
		cv.put("id", "8999");
		cv.put("eventid", "5001");
		cv.put("name", "Visser");
		// The row has an id, event and last name but no first name.
		DB.insert("attendees", cv);
		Activity screen = openTile("Attendees");
		// Eleven rows: the new last name falls under an existing letter separator, so 5 separators
		// + 6 attendees = 11.
		assertEquals(11, rows(screen).size());
		screen = search(screen, "zoe", false);
		// Searching still works with a first-name-less row in the list, and that row doesn't
		// match.
		assertEquals(Arrays.asList("L", "Zo\u00e9 Lef\u00e8vre"), rows(screen));
	}

	@Test
	public void withOfflineAttendeesOffASearchAsksTheServer() {
		ContentValues cv = new ContentValues();
		cv.put("offlineattendees", "0");
		// Sets offlineattendees to "0" in attendeessettings.
		DB.update("attendeessettings", cv);
		Activity screen = openTile("Attendees");
		// With that setting the list opens empty.
		assertTrue(rows(screen).isEmpty());

		screen = search(screen, "litware", true);
		// The submitted text is sent as the "search" parameter of attendees/search, and the list
		// then shows the server's match.
		assertEquals("litware", backend.requests("attendees/search").get(0).params.get("search"));
		assertEquals(Arrays.asList("D", "Marc Dubois"), rows(screen));
	}

	@Test
	public void aFavouriteAddedOnTheDetailIsSyncedListedUnderItsTileAndRemovedThere() {
		ContentValues note = new ContentValues();
		note.put("id", "n1");
		note.put("eventid", "5001");
		note.put("text", "Ask about the API");
		// A note in the event lets the test check that favouriting also uploads notes.
		DB.insert("notes", note);

		openTile("Attendees");
		Activity detail = driver.tap("Marc ");
		List<String> texts = AppDriver.visibleTexts(detail);
		// The detail shows job title, company, email and phone along with the name.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Marc Dubois", "Engineer", "Litware", "marc@example.com", "+33 1 23 45 67 89")));

		driver.tap("Add to Favourites");
		Dialog email = ShadowDialog.getLatestDialog();
		((EditText) email.findViewById(R.id.email)).setText("anna at example");
		email.findViewById(R.id.ok).performClick();
		// An invalid address keeps the email dialog open and toasts the invalidemail string.
		assertTrue(email.isShowing());
		assertEquals(detail.getString(R.string.invalidemail), ShadowToast.getTextOfLatestToast());
		((EditText) email.findViewById(R.id.email)).setText("anna@example.com");
		email.findViewById(R.id.ok).performClick();
		driver.follow();
		// A valid address closes the dialog and shows a confirmation alert.
		assertFalse(email.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The backend holds one favourite for that address, pointing at table attendees row 6002
		// of event 5001, plus the inserted note's text.
		assertEquals("[{eventid=5001, table=attendees, tableid=6002}]", backend.favourites("anna@example.com").toString());
		assertEquals("Ask about the API", backend.notes("anna@example.com").get(0).getAsJsonObject().get("text").getAsString());

		Activity favourites = openTile("Favourites");
		texts = AppDriver.visibleTexts(favourites);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Attendees", "Dubois", "Litware")));
		driver.tap("Dubois");
		// Tapping a favourite opens a confirmation, and its positive button removes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		driver.follow();
		// The tile then shows the no_items text, and the backend's favourites for that address are
		// empty.
		assertTrue(AppDriver.visibleTexts(favourites).contains(favourites.getString(R.string.no_items)));
		assertTrue(backend.favourites("anna@example.com").isEmpty());
	}
}
