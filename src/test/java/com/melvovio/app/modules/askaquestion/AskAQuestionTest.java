package com.melvovio.app.modules.askaquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;

import com.melvovio.app.AppDriver;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import stubs.server.AppBackend;

/** Ask a question (module 102), from the launcher's tile of event 5001. */
@RunWith(RobolectricTestRunner.class)
public class AskAQuestionTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		AppDriver.load("5001");
		RuntimeEnvironment.getApplication().getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private Activity openTile() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5001"));
		return driver.tap("Ask a Question");
	}

	@Test
	public void theHomeScreenListsTheSessionsOpenForQuestionsAndSearchFiltersThem() {
		Activity screen = openTile();
		List<String> texts = AppDriver.visibleTexts(screen);
		assertTrue(texts.toString(), texts.contains("Sessions") && texts.contains("Speakers"));
		assertTrue(texts.toString(), texts.contains("Opening Keynote") && texts.contains("Data in Practice") && texts.contains("09:00 AM"));
		assertFalse(texts.toString(), texts.contains("Closing Panel"));

		MenuItem search = org.robolectric.Shadows.shadowOf(screen).getOptionsMenu().findItem(R.id.search);
		((SearchView) search.getActionView()).setQuery("room a", false);
		texts = AppDriver.visibleTexts(driver.follow());
		assertTrue(texts.toString(), texts.contains("Data in Practice"));
		assertFalse(texts.toString(), texts.contains("Opening Keynote"));
	}
}
