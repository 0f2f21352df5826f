/*
 * Tests the settings opened from event 5001's launcher menu, and the device-settings screen that
 * the launcher opens instead when Bluetooth is off. launcher() starts the launcher for the event,
 * settings() opens the settings from its menu, and pick() taps a row and then an entry of the list
 * dialog that row opens. Language and distance-unit choices are checked through User and the
 * visible texts. The device-settings page is rebuilt after the network is turned off, so its page
 * markers can be checked.
 */
package com.melvovio.app.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.app.AppDriver;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.DistanceUnit;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.localization.LocalizationRequest;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;

/** The settings from the launcher grid's menu, and the device settings as an event opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		AppDriver.load("5001");
		LocalizationRequest.update(context, "5001");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Event 5001's launcher grid, as the events list opens it once its form is done. */
	private Activity launcher() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		return driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5001"));
	}

	private Activity settings(Activity launcher) {
		// Settings open from the launcher's options menu; follow() returns the screen that
		// results.
		shadowOf(launcher).clickMenuItem(416);
		return driver.follow();
	}

	/** Taps the row, then the entry of the menu that it opens. */
	private void pick(String row, String entry) {
		driver.tap(row);
		// Each entry is matched on its string value: every match is clicked, and an entry that is
		// not found leaves the dialog without a click.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (entry.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		driver.follow();
	}

	@Test
	public void aNewLanguageIsStoredAndTheAppsTextsFollowIt() {
		Activity launcher = launcher();
		Activity screen = settings(launcher);
		// Index 0 is skipped; elements 1 and 2 are the language row's label and the current
		// language.
		assertEquals(Arrays.asList("Language", "English"), AppDriver.visibleTexts(screen).subList(1, 3));
		pick("English", "Nederlands");

		assertEquals("nl", User.getLanguage(context, "5001"));
		// A language change closes the settings and, after going back, the launcher too, so the
		// event has to be opened again to show the new texts.
		assertTrue(screen.isFinishing());
		driver.back();
		assertTrue(launcher.isFinishing());
		// The event, opened again, speaks Dutch.
		List<String> texts = AppDriver.visibleTexts(settings(launcher()));
		// Version 1.0 stays the same in the Dutch texts.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Instellingen", "Taal", "Nederlands", "Version 1.0")));
	}

	@Test
	public void aNewDistanceUnitIsStoredAndShown() {
		Activity screen = settings(launcher());
		pick("Kilometers", "Miles");

		// Read without an event id, unlike the language above.
		assertEquals(DistanceUnit.MILES, User.getDistanceUnit(context));
		assertTrue(AppDriver.visibleTexts(screen).contains("Miles"));
	}

	@Test
	public void withBluetoothOffOpeningAnEventWhoseModuleNeedsItShowsTheDeviceSettings() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity screen = launcher();
		// With Bluetooth off, the launcher's own intent names DeviceSettingsFragment as its
		// content.
		assertEquals(DeviceSettingsFragment.class.getName(), screen.getIntent().getStringExtra("clazz"));

		assertTrue(AppDriver.visibleTexts(screen).contains("Turn on Bluetooth"));
		screen.findViewById(R.id.button).performClick();
		// The page's button opens the system Bluetooth settings.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		// Its view made again with the network off too: both pages, each with its marker.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
		Fragment page = fragments.findFragmentById(R.id.contentbox1);
		// Detaching and then attaching the fragment rebuilds its view, so the page is made again
		// with both Bluetooth and the network off.
		fragments.beginTransaction().detach(page).commitNow();
		fragments.beginTransaction().attach(page).commitNow();
		ViewGroup markers = (ViewGroup) screen.findViewById(R.id.viewerpager_indicator);
		assertEquals(View.VISIBLE, markers.getVisibility());
		assertEquals(2, markers.getChildCount());
	}
}
