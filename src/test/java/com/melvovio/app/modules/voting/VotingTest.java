/*
 * Exercises the polls screen reached from event 5001's launcher tile, the poll and result screens
 * it leads to, and the poll strip on a session detail page. setUp starts an AppBackend, fixes the
 * device id and stores the wizard and registration flags. openPolls loads the event data and
 * texts, starts the launcher and taps the voting tile. card reads a list card's texts by position.
 * The @Config height keeps the cards laid out, because findViewByPosition returns null for
 * positions that aren't. Some tests stop the backend or take the network away partway through, to
 * see what the screens keep.
 */
package com.melvovio.app.modules.voting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvovio.app.AppDriver;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.sessions.SessionDetailFragment;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.localization.LocalizationRequest;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;

/** Voting (module 105) from event 5001's launcher tile, against the stand-in's polls; a session's poll strip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class VotingTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	/**
	 * A folder that JUnit creates before each test and deletes after it. It holds the rewritten
	 * backend data used by the hidden-polls test.
	 */
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		Context app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID lets the answers the backend stores be picked out later by their
		// "udid" of device-test.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-test");
		// A user who has seen the wizard and sent the event's registration form.
		app.getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		// Completed data capture for 5001 lets its launcher open directly, without the form.
		UserModule.getEventUserModulePreferences(app, "5001").edit().putString("datacapturemodulecompleted", "1").commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The polls screen from the event's launcher tile, with the app's data and texts as its update fetches them. */
	private Activity openPolls() {
		// Both events' data are loaded, along with the texts for 5001, before any screen opens, so
		// the tiles and poll labels come from the backend.
		AppDriver.load("5001", "5002");
		LocalizationRequest.update(RuntimeEnvironment.getApplication(), "5001");
		// A bare set-up Activity serves only as the context for building the launcher intent.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5001"));
		return driver.tap("Live Voting");
	}

	/** The texts of the poll card at the position. */
	private static List<String> card(Activity screen, int position) {
		// The RecyclerView is looked up by id on each call, so this also works on a screen
		// reopened by openPolls.
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_view_polls);
		return AppDriver.visibleTexts(list.getLayoutManager().findViewByPosition(position));
	}

	/**
	 * Picks an option by its text, then taps Vote. It returns whichever screen that tap leaves in
	 * front.
	 */
	private Activity vote(String option) {
		driver.tap(option);
		return driver.tap("Vote");
	}

	@Test
	public void theListShowsOpenClosedAndNotYetOpenPollsWithTheirButtons() {
		Activity screen = openPolls();
		// A card lists its title, its state, the count of people who took the poll, then MD and
		// EV, then its button.
		assertEquals(Arrays.asList("Which track did you like most?", "Poll open", "2 people took the poll", "MD", "EV", "Vote now"), card(screen, 0));
		assertEquals(Arrays.asList("Session feedback: Data in Practice", "Poll open", "1 people took the poll", "Vote now"), card(screen, 1));
		assertEquals(Arrays.asList("Best moment of the keynote", "Poll closed", "3 people took the poll", "MD", "EV", "View results"), card(screen, 2));
		// A poll that hasn't opened yet shows three texts only. Its middle text is a countdown
		// such as "Opens in 3 days and 04:05:06".
		List<String> later = card(screen, 3);
		assertEquals(later.toString(), 3, later.size());
		assertTrue(later.get(1), later.get(1).matches("Opens in \\d+ days and \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Vote now", later.get(2));
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_view_polls);
		// The not-yet-open card still shows "Vote now", but its button has no click listener, so
		// tapping it does nothing.
		assertFalse(list.getLayoutManager().findViewByPosition(3).findViewById(R.id.button_vote_now_or_view_result).hasOnClickListeners());

		// Results open in a BaseActivity whose "clazz" extra names PollsResultFragment.
		assertEquals(BaseActivity.class, driver.tap("View results").getClass());
		assertEquals(PollsResultFragment.class.getName(), driver.current().getIntent().getStringExtra("clazz"));
		// 66.7% and 33.3% are 2 and 1 of the 3 votes, rounded to one decimal.
		assertTrue(AppDriver.visibleTexts(driver.current()).containsAll(Arrays.asList("What stayed with you?", "3 total votes", "The live demo", "66.7%", "The outlook", "33.3%")));
	}

	@Test
	public void answeringEachQuestionStoresTheAnswersAndOpensTheResults() {
		openPolls();
		Activity screen = driver.tap("Vote now");
		// "1 of 2" is the question counter; each vote moves the screen on to the next question.
		assertTrue(AppDriver.visibleTexts(screen).containsAll(Arrays.asList("1 of 2", "Pick one track", "Strategy", "Technology")));
		screen = vote("Strategy");
		assertTrue(AppDriver.visibleTexts(screen).containsAll(Arrays.asList("2 of 2", "How was the venue?", "Great", "Could be better")));
		vote("Could be better");

		// After the last question a confirmation dialog appears. Its OK button starts the results
		// screen, which follow() picks up.
		TextView confirmation = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_view_confirmation);
		assertEquals("Thanks for voting!", confirmation.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirmation_ok).performClick();
		screen = driver.follow();
		assertEquals(PollsResultFragment.class.getName(), screen.getIntent().getStringExtra("clazz"));
		List<String> texts = AppDriver.visibleTexts(screen);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1 of 2", "Pick one track", "3 total votes", "Strategy", "66.7%", "Technology", "33.3%")));
		screen = driver.tap("Next");
		texts = AppDriver.visibleTexts(screen);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2 of 2", "How was the venue?", "Great", "66.7%", "Could be better", "33.3%")));

		// Only answers sent with this device's udid are kept, so answers already in the backend's
		// data are left out. Each is recorded as question id=answer id, in the order stored.
		List<String> mine = new ArrayList<>();
		for (JsonObject answer : backend.votingAnswers()) {
			if (answer.get("udid").getAsString().equals("device-test")) {
				mine.add(answer.get("votingpollquestionid").getAsString() + "=" + answer.get("votingpollquestionanswerid").getAsString());
			}
		}
		// One answer for each of the two questions, in the order they were answered.
		assertEquals(Arrays.asList("7201=7301", "7203=7306"), mine);

		// Answered once, the single-submission poll offers its results only.
		screen = openPolls();
		// The count rises from 2 to 3, and the button offers results only.
		assertEquals(Arrays.asList("Which track did you like most?", "Poll open, you have voted", "3 people took the poll", "MD", "EV", "View results"), card(screen, 0));
	}

	@Test
	public void aVoteThatGetsNoAnswerKeepsTheQuestion() {
		openPolls();
		driver.tap("Vote now");
		// With the backend stopped, the vote gets no answer, and the same question stays on screen
		// with its Vote button.
		backend.stop();
		List<String> texts = AppDriver.visibleTexts(vote("Strategy"));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1 of 2", "Pick one track", "Vote")));
	}

	@Test
	public void aMultipleSubmissionPollShowsItsPieAndOffersToVoteAgain() {
		openPolls();
		// The second card's button.
		Activity screen = driver.current();
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycle_view_polls);
		list.getLayoutManager().findViewByPosition(1).findViewById(R.id.button_vote_now_or_view_result).performClick();
		screen = driver.follow();
		assertTrue(AppDriver.visibleTexts(screen).containsAll(Arrays.asList("1 of 1", "Was the session useful?")));
		screen = vote("No");
		// No confirmation text: the results come at once.
		assertEquals(PollsResultFragment.class.getName(), screen.getIntent().getStringExtra("clazz"));
		assertTrue(AppDriver.visibleTexts(screen).containsAll(Arrays.asList("Was the session useful?", "2 total votes", "Yes", "No")));
		PieChartView pie = (PieChartView) screen.findViewById(R.id.pie_chart_view);
		final List<String> labels = new ArrayList<>();
		// A Canvas that records each drawText call instead of drawing collects the pie's labels.
		// The bitmap takes the view's laid-out size, because createBitmap rejects a zero width or
		// height.
		pie.draw(new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
			}
		});
		// Two votes split one each, so both slices are labelled 50%.
		assertEquals(Arrays.asList("50%", "50%"), labels);

		screen = openPolls();
		// The count goes from 1 to 2 people. A multiple-submission poll keeps "Vote again" next to
		// "View results".
		assertEquals(Arrays.asList("Session feedback: Data in Practice", "Poll open, you have voted", "2 people took the poll", "Vote again", "View results"), card(screen, 1));
		screen = driver.tap("Vote again");
		assertTrue(AppDriver.visibleTexts(screen).containsAll(Arrays.asList("1 of 1", "Was the session useful?")));
	}

	@Test
	public void aListWhosePollsAreAllHiddenFromTheOverviewShowsNoContent() throws Exception {
		// The stand-in's data with every poll hidden from the overview; event 5002 has one.
		backend.stop();
		// Each data file is copied into a fresh folder with its flag switched from "1" to "0". The
		// replace matches only that exact spacing around the colon.
		File data = folder.newFolder();
		for (File f : new File("stubs/server/data").listFiles()) {
			String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			Files.write(new File(data, f.getName()).toPath(), json.replace("\"showinpolloverviewinapp\": \"1\"", "\"showinpolloverviewinapp\": \"0\"").getBytes(StandardCharsets.UTF_8));
		}
		// A new backend serves the rewritten folder instead of the default data.
		backend = new AppBackend(data).start();
		AppDriver.load("5002");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5002"));
		// Event 5002's voting tile is titled "Polls".
		Activity screen = driver.tap("Polls");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.view_no_content).getVisibility());
		assertFalse(AppDriver.visibleTexts(screen).contains("Where do you work?"));
	}

	@Test
	public void offlineTheListComesFromTheCache() {
		openPolls();
		// With no active network and the backend stopped, neither a connection check nor a request
		// can succeed, so the list can only come from what openPolls stored.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		backend.stop();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5001"));
		// The device settings ask for the internet that the event's chat needs; back to the launcher.
		driver.back();
		Activity screen = driver.tap("Live Voting");
		assertEquals(Arrays.asList("Which track did you like most?", "Poll open", "2 people took the poll", "MD", "EV", "Vote now"), card(screen, 0));
		// Only the third card's title is checked, which shows that the closed poll also comes back
		// from the stored data.
		assertEquals("Best moment of the keynote", card(screen, 2).get(0));
	}

	@Test
	public void aSessionsDetailOpenedByItsLinkShowsItsOpenPoll() {
		openPolls();
		// The link is handled by SplashPicker and names launcher 9010 and detail 2002. It should
		// land on a SessionDetailFragment without going through the launcher.
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_VIEW, Uri.parse("loopdevents://launcherId:9010/detailId:2002")));
		assertEquals(SessionDetailFragment.class.getName(), screen.getIntent().getStringExtra("clazz"));
		List<String> texts = AppDriver.visibleTexts(screen);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Data in Practice", "Session feedback: Data in Practice", "Vote now")));
		assertFalse(texts.toString(), texts.contains("Best moment of the keynote"));
	}
}
