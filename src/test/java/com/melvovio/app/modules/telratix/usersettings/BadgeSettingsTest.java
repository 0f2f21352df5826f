/*
 * Drives the badge sync page and the badge contacts page through AppDriver, with an AppBackend
 * started for each test and Badges advertising nearby badges at given signal strengths. setUp
 * opens the database, empties four tables and turns the "first" preference off, so each test
 * starts with no stored app or events. The launcher helper logs in, starts the events list and
 * taps an event by name. fromProfile builds on it for event 5001. The tests then read the visible
 * texts, the latest toast or dialog, and the requests that the backend logged.
 */
package com.melvovio.app.modules.telratix.usersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.telratix.usersettings.badgesync.BadgeSyncFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.device.Badges;
import stubs.server.AppBackend;

/** The badge screens that the profile's cells open, on the badge and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BadgeSettingsTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	/**
	 * The Robolectric application, shared by the database, the preferences and the string lookups
	 * below.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		DB.openDataBase(context);
		// With no selection and no value, DB.remove clears the whole table, so rows stored by an
		// earlier test can't change what the screens show.
		for (String table : new String[]{"app", "events", "launchers", "usermodulesettings"}) {
			DB.remove(table, null, null);
		}
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	@After
	public void tearDown() {
		((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		backend.stop();
	}

	/** The event's launcher with Anna logged in. */
	private FragmentActivity launcher(String event) {
		// The login fields are filled by id, the login action is tapped by its text, and the
		// events list is then started fresh. The returned screen is cast to FragmentActivity
		// because Navigation.open needs one.
		Activity login = driver.start(Login.class, Login.getLoginIntent(context));
		((EditText) login.findViewById(R.id.login_username_input)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.login_password_input)).setText("summit2025");
		driver.tap(login.getString(R.string.login_action_login));
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		return (FragmentActivity) driver.tap(event);
	}

	/** The page that a cell of Spring Summit's profile opens (the event with the contacts module). */
	private Activity fromProfile(String cell) {
		// With the data capture flag stored as completed before the event opens, the launcher
		// appears instead of the event's form.
		UserModule.getEventUserModulePreferences(context, "5001").edit().putString("datacapturemodulecompleted", "1").commit();
		launcher("Spring Summit");
		driver.tap("My Profile");
		return driver.tap(cell);
	}

	@Test
	public void badgeSyncLinksTheBadgeHeldClose() {
		// The second badge's -40 is the stronger signal against -80, so the page should link
		// BADGE-7002.
		Badges.advertise("BADGE-7001", -80);
		Badges.advertise("BADGE-7002", -40);
		// Anna has no badge at Autumn Forum yet, but its profile has no badge cells (no contacts module): the page as the cell opens it.
		Navigation.open(launcher("Autumn Forum"), BadgeSyncFragment.Companion.getCallingIntent(), Navigation.TELRATIX_USER_SETTINGS_BADGE_SYNC, "page");
		// follow() picks up the screen that Navigation.open started.
		Activity page = driver.follow();

		assertTrue(AppDriver.visibleTexts(page).toString(), AppDriver.visibleTexts(page).contains(context.getString(R.string.badge_synced)));
		// Exactly one sync request, carrying the stronger badge's id, shows that the page linked
		// once and chose by signal.
		List<AppBackend.Request> syncs = backend.requests("telratix/badges/sync/6001");
		assertEquals(1, syncs.size());
		assertEquals("BADGE-7002", syncs.get(0).params.get("badgeId"));
	}

	@Test
	public void badgeSyncReportsABadgeLinkedToAnotherAndReadsAgain() {
		// The backend answers this badge as linked to someone else. More than one sync request
		// shows that the page reads again after the refusal instead of stopping.
		Badges.advertise("BADGE-6002", -40);
		Activity page = fromProfile(context.getString(R.string.page_title_user_settings_badge_sync));

		assertEquals(context.getString(R.string.message_this_badge_is_already_synced_to_other_attendee), ShadowToast.getTextOfLatestToast());
		assertFalse(AppDriver.visibleTexts(page).contains(context.getString(R.string.badge_synced)));
		assertTrue(backend.requests("telratix/badges/sync/6001").size() > 1);
	}

	@Test
	public void badgeContactsUploadTheExchangedIdsAndShowTheResult() {
		// One badge is advertised with two exchanged ids. The dialog counts those two, and the
		// upload carries the badge's own id.
		Badges.advertise("BADGE-6001", -45, "BADGE-6002", "BADGE-6003");
		fromProfile("Badge contacts");

		AlertDialog result = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(AppDriver.visibleTexts(result.getWindow().getDecorView()).contains("2 contacts exchanged!"));
		assertEquals("BADGE-6001", backend.requests("telratix/relationships/upload").get(0).params.get("badgeId"));
	}
}
