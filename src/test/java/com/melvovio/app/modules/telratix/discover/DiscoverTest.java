/*
 * Tests the discover panel under Robolectric against a stub backend. setUp clears four local
 * tables and the Realm store of local settings and sent requests. discover() logs in, opens the
 * event, simulates a location at the venue, opens discover from the contacts menu and returns the
 * discover page. The tests check the attendee list and its flags, nearby discovery from advertised
 * badges with a fallback when Bluetooth is missing, the privacy switch, and relationship requests
 * that carry a location. The last test checks the jump from the profile pager to the contact
 * profile.
 */
package com.melvovio.app.modules.telratix.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.bluetooth.BluetoothAdapter;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.support.v4.view.ViewPager;
import com.melvovio.app.utils.Navigation;
import java.util.Arrays;

import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;
import com.telratix.loopdmodules.model.SentRequest;
import com.telratix.loopdmodules.model.UserLocalSettings;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.device.Badges;
import stubs.server.AppBackend;

/** Discover from the panel that the contacts tile's discover entry opens, Anna logged in on event 5001, at the venue. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		DB.openDataBase(context);
		for (String table : new String[]{"app", "events", "launchers", "usermodulesettings"}) {
			DB.remove(table, null, null);
		}
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		// The store outlives a test, as Realm's file outlives an app's run.
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(r -> {
			r.delete(UserLocalSettings.class);
			r.delete(SentRequest.class);
		});
		realm.close();
	}

	@After
	public void tearDown() {
		((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		backend.stop();
	}

	/** The discover page, once the panel has found the user's place and the attendees. */
	private View discover() {
		Activity login = driver.start(Login.class, Login.getLoginIntent(context));
		((EditText) login.findViewById(R.id.login_username_input)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.login_password_input)).setText("summit2025");
		driver.tap(login.getString(R.string.login_action_login));
		// The event's registration form is filled in already.
		UserModule.getEventUserModulePreferences(context, "5001").edit().putString("datacapturemodulecompleted", "1").commit();
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		driver.tap("Spring Summit");
		// The adapter is null once a test has marked Bluetooth as unsupported. The event then does
		// not open, and going back returns to the launcher before the contacts tile is tapped.
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			// The device settings say that a module of the event needs Bluetooth; back to the launcher.
			driver.back();
		}
		Location venue = new Location(LocationManager.GPS_PROVIDER);
		venue.setLatitude(51.0543);
		venue.setLongitude(3.7174);
		venue.setTime(System.currentTimeMillis());
		// The simulated location is the place discover finds for the user, and its coordinates are
		// the lat and lng that requests carry later.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(venue);
		FragmentActivity contacts = (FragmentActivity) driver.tap("Contacts");
		shadowOf(contacts).clickMenuItem(1);
		// Follows at most 10 times until the discover fragment is added, because the panel works
		// through several steps before it appears.
		for (int i = 0; i < 10 && contacts.getSupportFragmentManager().findFragmentByTag(DiscoverFragment.TAG) == null; i++) {
			driver.follow();
		}
		// The panel has closed.
		assertFalse(contacts.findViewById(R.id.discoverContainer).isShown());
		// If the fragment never appeared, this line fails with a NullPointerException.
		return contacts.getSupportFragmentManager().findFragmentByTag(DiscoverFragment.TAG).getView();
	}

	@Test
	public void byEventTheDiscoverableAttendeesShowWithContactsAndRequestsFlagged() {
		// The first four visible texts are skipped. Each card then lists its name, company,
		// interests and either an in-contacts or a not-in-contacts flag.
		List<String> texts = AppDriver.visibleTexts(discover());
		assertEquals(Arrays.asList("Marc", "Dubois", "Engineer", "Litware", "APIs", "+1", context.getString(R.string.in_contacts),
				"Eline", "Vos", "Designer", "Northwind", "Design", context.getString(R.string.not_in_contacts),
				"Ines", "Claes", "Portline", context.getString(R.string.not_in_contacts)), texts.subList(4, texts.size()));
		// The app asks the server for the attendees who are not discoverable, and drops them.
		assertEquals("false", backend.requests("telratix/attendees/searchbyevent").get(0).params.get("isDiscoverable"));
	}

	@Test
	public void nearbyTurnsTheBadgesInRangeIntoAttendees() {
		// The badge is advertised at -70 dBm before discover opens, so it is in range when nearby
		// is chosen.
		Badges.advertise("BADGE-6003", -70);
		View page = discover();
		page.findViewById(R.id.distanceNearby).performClick();
		driver.follow();

		List<String> texts = AppDriver.visibleTexts(page);
		// Only the attendee whose badge is in range is left, and the badge id is sent to the
		// discover call.
		assertTrue(texts.toString(), texts.contains("Eline") && !texts.contains("Marc") && !texts.contains("Ines"));
		assertEquals("BADGE-6003", backend.requests("telratix/attendees/discover").get(0).params.get("badgeIds[]"));
	}

	@Test
	public void withoutBluetoothNearbyFallsBackToTheEvent() {
		// Set before discover() runs, so the helper takes its no-Bluetooth path. Choosing nearby
		// then shows the error and switches back to the event range.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		View page = discover();
		page.findViewById(R.id.distanceNearby).performClick();
		driver.follow();

		assertEquals(context.getString(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(((RadioButton) page.findViewById(R.id.distanceEvent)).isChecked());
		assertTrue(AppDriver.visibleTexts(page).containsAll(Arrays.asList("Marc", "Eline", "Ines")));
	}

	@Test
	public void privateTurnsDiscoverableOffOnTheServer() {
		View page = discover();
		// One click turns the switch on and sends isDiscoverable=false to the logged-in attendee's
		// config.
		page.findViewById(R.id.privacySwitch).performClick();
		driver.follow();

		assertEquals("false", backend.requests("telratix/attendees/config/6001").get(0).params.get("isDiscoverable"));
		assertTrue(((Switch) page.findViewById(R.id.privacySwitch)).isChecked());
	}

	@Test
	public void aRequestFromTheProfilesGoesWithThePlaceAndShowsAsSent() {
		View page = discover();
		Activity profiles = driver.tap(page, "Eline");
		profiles = driver.tap(context.getString(R.string.discover_send_request));

		Map<String, String> sent = backend.requests("telratix/relationshiprequests/send/6001").get(0).params;
		// The lat and lng are the location simulated in discover(), sent with attendee 6003 as the
		// target.
		assertEquals(Arrays.asList("6003", "51.0543", "3.7174"), Arrays.asList(sent.get("etouchesAttendeeToId"), sent.get("lat"), sent.get("lng")));
		assertTrue(AppDriver.visibleTexts(profiles).contains(context.getString(R.string.discover_request_sent)));
		// The discover page under it flags her too.
		assertTrue(AppDriver.visibleTexts(page).contains(context.getString(R.string.discover_request_sent)));
	}

	@Test
	public void aRequestWithNoPlaceStoredTakesTheDevicesPlace() {
		View page = discover();
		Activity profiles = driver.tap(page, "Eline");
		Realm realm = Realm.getDefaultInstance();
		// The stored Location objects are deleted, so the request has to take the device's
		// simulated location, which gives the same coordinates as the previous test.
		realm.executeTransaction(r -> r.delete(com.telratix.loopdmodules.model.Location.class));
		realm.close();
		driver.tap(context.getString(R.string.discover_send_request));

		Map<String, String> sent = backend.requests("telratix/relationshiprequests/send/6001").get(0).params;
		assertEquals(Arrays.asList("6003", "51.0543", "3.7174"), Arrays.asList(sent.get("etouchesAttendeeToId"), sent.get("lat"), sent.get("lng")));
	}

	@Test
	public void theProfilesOpenTheContactsProfile() {
		Activity profiles = driver.tap(discover(), "Marc");
		ViewPager pager = profiles.findViewById(R.id.pager);
		// Taps the view-profile control on the page the pager shows, not on some other page the
		// pager keeps loaded.
		Activity contact = driver.tap(pager.getChildAt(pager.getCurrentItem()), context.getString(R.string.discover_view_profile));

		assertEquals(Navigation.TELRATIX_CONTACT_PROFILE, contact.getIntent().getStringExtra("clazz"));
		// The profile opens through the clazz extra for the contact profile, with attendee 6002 as
		// its contact id.
		assertEquals(6002L, contact.getIntent().getLongExtra("ARG_CONTACT_ID", 0));
	}
}
