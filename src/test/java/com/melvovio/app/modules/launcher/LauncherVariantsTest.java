package com.melvovio.app.modules.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import com.melvovio.app.AppDriver;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.settings.SettingsFragment;
import com.melvovio.app.modules.voting.PollsFragment;
import com.melvovio.app.modules.wizard.WizardActivity;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.AppBackend;

/** The launcher that app.launcherview picks, the first-run wizard, and loopdevents:// links. */
@RunWith(RobolectricTestRunner.class)
public class LauncherVariantsTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		AppDriver.load("5002");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void seeWizard(boolean first) {
		// True makes the next start show WizardActivity. False lets the launcher open directly.
		RuntimeEnvironment.getApplication().getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", first).commit();
	}

	@Test
	public void eachLauncherViewOpensItsLauncherWithTheEventsModules() {
		seeWizard(false);
		// Each pair holds a launcher view string and the activity class it must open; the empty
		// string gives the default Launcher.
		Object[][] views = {{"", Launcher.class}, {"list", LauncherList.class}, {"tile", TileLauncher.class},
				{"slidein", LauncherDrawer.class}, {"web", WebLauncher.class}};
		for (Object[] view : views) {
			Activity from = Robolectric.buildActivity(Activity.class).setup().get();
			Intent intent = AppLauncherUtil.getEventLauncherIntent(from, (String) view[0], "5002");
			// asSubclass turns the Class<?> back into an Activity class for driver.start. The next
			// assertion then checks that the started screen kept that class.
			Activity screen = driver.start(((Class<?>) view[1]).asSubclass(Activity.class), intent);
			assertEquals(view[1], screen.getClass());
			if (screen instanceof LauncherDrawer) {
				// The modules slide in from the side.
				((DrawerLayout) screen.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
				// Idling the main looper lets the drawer finish opening before its texts are read.
				shadowOf(Looper.getMainLooper()).idle();
			}
			List<String> texts = AppDriver.visibleTexts(screen);
			if (screen instanceof WebLauncher) {
				// The modules are links on a page.
				texts = Arrays.asList(shadowOf((WebView) screen.findViewById(R.id.launcher_web)).getLastLoadDataWithBaseURL().data.split("\\s*[<>]\\s*"));
			}
			// Every variant must offer the same three modules of the event.
			assertTrue(view[0] + ": " + texts, texts.containsAll(Arrays.asList("Activity Feed", "Questions", "Polls")));
		}
	}

	@Test
	public void theWizardShowsOnTheFirstRunOnly() {
		seeWizard(true);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Activity screen = driver.start(WizardActivity.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5002"));
		assertEquals(WizardActivity.class, screen.getClass());
		// The wizard's next button leads to the default Launcher.
		assertEquals(Launcher.class, driver.tap(screen.getString(R.string.next)).getClass());
		// After the wizard has run once, the launcher intent for the event targets Launcher
		// instead of the wizard.
		assertEquals(Launcher.class.getName(), AppLauncherUtil.getEventLauncherIntent(from, "", "5002").getComponent().getClassName());
	}

	@Test
	public void aDeepLinkToALauncherOpensItsModule() {
		seeWizard(false);
		// A link naming only launcher 9205 opens that launcher's module.
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_VIEW, Uri.parse("loopdevents://launcherid:9205")));
		assertEquals(BaseActivity.class, screen.getClass());
		// The module opens inside BaseActivity, which names the fragment to host in its "clazz"
		// extra.
		assertEquals(PollsFragment.class.getName(), screen.getIntent().getStringExtra("clazz"));
	}

	@Test
	public void theGridsMenuOpensTheSettings() {
		seeWizard(false);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Activity screen = driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5002"));
		// Clicking menu item 416 on the grid launcher opens a BaseActivity hosting
		// SettingsFragment, whose screen shows "Kilometers".
		shadowOf(screen).clickMenuItem(416);
		screen = driver.follow();
		assertEquals(BaseActivity.class, screen.getClass());
		assertEquals(SettingsFragment.class.getName(), screen.getIntent().getStringExtra("clazz"));
		assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("Kilometers"));
	}

	@Test
	public void theEventsAdShowsUnderTheLauncherAndItsViewIsCountedOncePerSession() throws Exception {
		seeWizard(false);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Activity screen = driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5002"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_image).getVisibility());
		// The first start shows the ad and marks ad 7201 as logged this session.
		assertEquals("1", DB.getFirstObject("ad", "id", "7201").get("logged_this_session"));
		driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5002"));
		// Analytics arrive asynchronously, so the loop waits up to 40 × 50 ms = 2 s for the first
		// entry.
		for (int i = 0; i < 40 && backend.analytics().isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The extra 200 ms gives a duplicate from the second start time to arrive before counting.
		Thread.sleep(200);
		int views = 0;
		for (Map<String, String> log : backend.analytics()) {
			if ("/ad/7201".equals(log.get("path"))) {
				views++;
			}
		}
		// Two starts in one session must log the ad's path exactly once.
		assertEquals(1, views);
	}
}
