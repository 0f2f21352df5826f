/*
 * Drives the classic build from its launcher activity against a local backend, asserting which
 * screen each step lands on and which texts it shows. Each test gets a fresh backend in setUp and
 * stops it in tearDown. setUp also empties the app, event and launcher tables, so the start path
 * can't rely on rows left by an earlier test. The splash tests build Splash directly and let its
 * timers run with the wait helper. They then read the activities it started, in order, off its
 * shadow.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.app.modules.launcher.EventsLauncher;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.wizard.WizardActivity;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;

/** The classic build's start: SplashPicker, Splash, the events list, an event's launcher grid, a module. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		DB.openDataBase(RuntimeEnvironment.getApplication());
		for (String table : new String[]{"app", "events", "launchers"}) {
			DB.remove(table, null, null);
		}
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void theAppReachesTheEventsAndAnEventsLauncherGrid() {
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(EventsLauncher.class, screen.getClass());
		List<String> texts = AppDriver.visibleTexts(screen);
		assertTrue(texts.toString(), texts.contains("Spring Summit") && texts.contains("Autumn Forum"));

		// The app's first-run wizard comes once before the first launcher.
		screen = driver.tap("Autumn Forum");
		assertEquals(WizardActivity.class, screen.getClass());
		// The wizard's next button is looked up through the app's string resource rather than a
		// literal, so the tap follows whatever the resource holds.
		screen = driver.tap(screen.getString(R.string.next));
		assertEquals(Launcher.class, screen.getClass());
		texts = AppDriver.visibleTexts(screen);
		// The event's modules whose screens are in the build (profile is not yet).
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Activity Feed", "Questions", "Polls")));
		// The label of a module without a screen must not appear as a tile.
		assertFalse(texts.toString(), texts.contains("Ask a Question"));

		screen = driver.tap("Polls");
		// Polls opens the generic BaseActivity, so only the title extra on its intent tells which
		// module it is.
		assertEquals(BaseActivity.class, screen.getClass());
		assertEquals("Polls", screen.getIntent().getStringExtra("title"));
	}

	@Test
	public void withNoDataAndNoConnectionTheSplashSaysItIsUnable() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus a stopped backend, on top of the tables emptied in setUp, leaves
		// the splash with no stored and no fetched data.
		shadowOf(cm).setActiveNetworkInfo(null);
		backend.stop();
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(Splash.class, screen.getClass());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.unable).getVisibility());
	}

	/** Lets the splash's timers and threads run for the given time, with the main looper kept going. */
	private static void wait(int millis) throws InterruptedException {
		// Runs millis / 100 rounds of a 100 ms sleep and a main-looper idle, so wait(3500) gives
		// 35 rounds and any value under 100 gives none. An int argument resolves to this static
		// overload, not Object.wait(long).
		for (int i = 0; i < millis / 100; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void withStoredDataTheSplashWaitsForTheLocationAnswerThenMovesOnOnce() throws Exception {
		AppDriver.load("5001", "5002");
		// Built outside the driver, so every activity it starts stays queued on its shadow for the
		// checks below.
		Activity splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		wait(3500);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
		// Nothing after the permission request shows the splash has not moved on while the answer
		// is pending.
		assertNull(shadowOf(splash).getNextStartedActivity());

		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		// Zero is PERMISSION_GRANTED, one entry for each of the requested permissions, matching
		// the grant on the shadow just before.
		splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
		// The update ends after that.
		splash.sendBroadcast(new Intent(splash.getPackageName() + ".update").putExtra("startnext", true));
		wait(500);
		assertEquals(EventsLauncher.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// A second null proves the answer and the update broadcast together start the events
		// launcher only once.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void theOneEventsSplashImageIsShownThenTheEventOpens() throws Exception {
		AppDriver.load("5001");
		// Removing event 5002 leaves 5001 as the only stored event, the case the test name
		// describes.
		DB.remove("events", "id", "5002");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
		// The image was shown before, so it is at hand at once.
		ImageView shown = new ImageView(RuntimeEnvironment.getApplication());
		new FastImageLoader(RuntimeEnvironment.getApplication()).DisplayImage(DB.getFirstObject("eventappearance", "controlname", "splashscreeniPhone5").get("value"), shown);
		// Polls at most 50 rounds of 100 ms, about five seconds, stopping as soon as the view
		// holds a drawable.
		for (int i = 0; i < 50 && shown.getDrawable() == null; i++) wait(100);

		Activity splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		wait(7000);
		assertNotNull(((ImageView) splash.findViewById(R.id.splash)).getDrawable());
		assertNotNull(shadowOf(splash).getNextStartedActivity());
	}
}
