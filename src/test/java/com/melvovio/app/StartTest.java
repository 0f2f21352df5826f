package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.melvovio.app.modules.launcher.EventsLauncher;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.wizard.WizardActivity;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		screen = driver.tap(screen.getString(R.string.next));
		assertEquals(Launcher.class, screen.getClass());
		texts = AppDriver.visibleTexts(screen);
		// The event's modules whose screens are in the build (profile is not yet).
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Activity Feed", "Questions", "Polls")));
		assertFalse(texts.toString(), texts.contains("Ask a Question"));

		screen = driver.tap("Polls");
		assertEquals(BaseActivity.class, screen.getClass());
		assertEquals("Polls", screen.getIntent().getStringExtra("title"));
	}

	@Test
	public void withNoDataAndNoConnectionTheSplashSaysItIsUnable() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		backend.stop();
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(Splash.class, screen.getClass());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.unable).getVisibility());
	}
}
