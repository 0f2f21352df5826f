package com.melvovio.app.modules.askaquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;

/** Ask a question (module 102), from the launcher's tile, with the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class AskAQuestionTest {

	/**
	 * A new instance is started before every test and stopped after it.
	 */
	private AppBackend backend;
	/**
	 * Each tap, follow and back call returns the activity that step reached, which the helpers
	 * below hand on to the test.
	 */
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		// Event 5001 backs the session, speaker and answer tests, and event 5002 backs the
		// moderation test.
		AppDriver.load("5001", "5002");
		// With "first" false the launcher opens on its tiles instead of going to WizardActivity,
		// as LauncherVariantsTest shows.
		context.getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private Activity openTile(String eventId, String tile) {
		// The plain built Activity only supplies a Context for building the launcher intent.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty launcher view picks the default Launcher class, so openTile always taps tiles
		// on that screen.
		driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", eventId));
		return driver.tap(tile);
	}

	/** As the user of that login and registrant; a null login logs out. */
	private void logIn(String login, String password, String registrantId) {
		// A null login also stores a null passhash instead of hashing a null password. Otherwise
		// the hash is Converter.md5 of the password, which is how LoginTest expects a real login
		// to be stored.
		UserModule.getAppUserModulePreferences(context).edit().putString("login", login)
				.putString("passhash", login == null ? null : Converter.md5(password)).putString("userregistrantid", registrantId).commit();
	}

	/** Asks on the question list's screen. */
	private Activity ask(String question) {
		// Returns the screen reached after Send. When a question is refused, this is still the ask
		// screen, which anEmptyQuestionIsRefusedWithNoRequest relies on.
		Activity screen = driver.tap("Ask a question");
		((EditText) screen.findViewById(R.id.et_question)).setText(question);
		return driver.tap("Send");
	}

	private Activity choose(String action) {
		// Takes the newest dialog, so it must be called right after the tap that opened the action
		// list.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (action.equals(items.getItemAtPosition(i))) {
				// Clicks the item's child view at the same index, passing the position as the id,
				// then follows to whatever screen the click started.
				items.performItemClick(items.getChildAt(i), i, i);
				return driver.follow();
			}
		}
		// Reached only when no list entry's text equals the action.
		throw new AssertionError(action + " is not offered");
	}

	private static List<String> texts(Activity screen) {
		return AppDriver.visibleTexts(screen);
	}

	@Test
	public void theHomeScreenListsTheSessionsOpenForQuestionsAndSearchFiltersThem() {
		Activity screen = openTile("5001", "Ask a Question");
		List<String> texts = texts(screen);
		assertTrue(texts.toString(), texts.contains("Sessions") && texts.contains("Speakers"));
		assertTrue(texts.toString(), texts.contains("Opening Keynote") && texts.contains("Data in Practice") && texts.contains("09:00 AM"));
		// Only sessions open for questions are listed, so this title must not appear on the home
		// screen.
		assertFalse(texts.toString(), texts.contains("Closing Panel"));

		((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("room a", false);
		texts = texts(driver.follow());
		assertTrue(texts.toString(), texts.contains("Data in Practice"));
		assertFalse(texts.toString(), texts.contains("Opening Keynote"));

		// A speaker's questions, from the speakers tab.
		driver.tap("Speakers");
		// Tapping a speaker opens the questions asked of that speaker.
		assertTrue(texts(driver.tap("Lotte Peeters")).contains("How did you start?"));
	}

	@Test
	public void aQuestionAskedOnASessionIsListed() {
		openTile("5001", "Ask a Question");
		Activity screen = driver.tap("Opening Keynote");
		// Each question row shows its asker and company, or "Anonymous".
		assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("Will the slides be shared?", "Marc Dubois, Litware", "What comes next year?", "Anonymous")));
		ask("Is there a recording?");
		// The toast confirms the send before the test goes back to the list.
		assertEquals("Your question was sent.", ShadowToast.getTextOfLatestToast());
		List<String> texts = texts(driver.back());
		// The new question must be present and above the previously newest one, so the list
		// reloads after the send and keeps the newest first.
		assertTrue(texts.toString(), texts.indexOf("Is there a recording?") >= 0 && texts.indexOf("Is there a recording?") < texts.indexOf("What comes next year?"));
	}

	@Test
	public void aLikeRaisesItsCountAndAnotherUsersDislikeCountsApart() {
		openTile("5001", "Ask a Question");
		driver.tap("Opening Keynote");
		// The newest question comes first.
		List<String> texts = texts(driver.tap("\u25B2 0"));
		// A row's up counter sits two entries after its question text. Tapping the first counter
		// on the first row (index n) must make index n + 2 read 1.
		assertEquals(texts.toString(), texts.indexOf("What comes next year?") + 2, texts.indexOf("\u25B2 1"));

		// A second user is logged in, so the next vote comes from someone else.
		logIn("anna@example.com", "summit2025", "8001");
		texts = texts(driver.tap("Most popular"));
		texts = texts(driver.tap("\u25BC 0"));
		int row = texts.indexOf("What comes next year?");
		// After sorting by "Most popular", the voted question leads and the first down counter
		// belongs to it. Its entries at row + 2 and row + 3 must read up 1 and down 1, so the
		// earlier user's like survives the other user's dislike.
		assertEquals(texts.toString(), Arrays.asList("\u25B2 1", "\u25BC 1"), texts.subList(row + 2, row + 4));
	}

	@Test
	public void underModerationAQuestionWaitsUntilAModeratorApprovesIt() {
		logIn("anna@example.com", "summit2025", "8001");
		openTile("5002", "Questions");
		driver.tap("Harbour Logistics Today");
		ask("When does the new terminal open?");
		// Under event 5002's moderation the toast reports that the question is pending rather than
		// sent.
		assertEquals("Awaiting approval", ShadowToast.getTextOfLatestToast());
		// The asker still sees their own question, labelled as awaiting approval.
		assertTrue(texts(driver.back()).containsAll(Arrays.asList("When does the new terminal open?", "Awaiting approval")));

		logIn(null, null, null);
		openTile("5002", "Questions");
		// A logged-out visitor must not see the unapproved question.
		assertFalse(texts(driver.tap("Harbour Logistics Today")).contains("When does the new terminal open?"));

		// A moderator taps the question to get the action list and approves it.
		logIn("lena@example.com", "moderate2025", "8104");
		openTile("5002", "Questions");
		driver.tap("Harbour Logistics Today");
		driver.tap("When does the new terminal open?");
		assertTrue(texts(choose("Approve")).contains("Approved"));

		logIn(null, null, null);
		openTile("5002", "Questions");
		// Once approved, the question is visible without a login.
		assertTrue(texts(driver.tap("Harbour Logistics Today")).contains("When does the new terminal open?"));
	}

	@Test
	public void anAnswerShowsUnderItsQuestionAlsoOpenedByItsLink() {
		// A speaker login, so tapping a question offers an "Answer" action.
		logIn("eline@example.com", "speaker2025", "8003");
		openTile("5001", "Ask a Question");
		driver.tap("Opening Keynote");
		driver.tap("Will the slides be shared?");
		Activity screen = choose("Answer");
		((EditText) screen.findViewById(R.id.et_answer)).setText("Yes, after the event.");
		driver.tap("Send");
		List<String> texts = texts(driver.back());
		int row = texts.indexOf("Will the slides be shared?");
		// The answer must appear within the five entries starting at its question, which is how it
		// shows under that question.
		assertTrue(texts.toString(), texts.subList(row, row + 5).contains("Yes, after the event."));

		logIn(null, null, null);
		// The link names launcher 9102 and detail 9501 and opens that question's detail with its
		// answer, even when logged out.
		screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_VIEW, Uri.parse("loopdevents://launcherId:9102/detailId:9501")));
		assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("Will the slides be shared?", "Yes, after the event.")));
	}

	@Test
	public void theLinkFromTheAppsStartFetchesItsQuestionToAnswerAndShow() {
		// Sets "datacapturemodulecompleted" to "1" in event 5001's user preferences before the app
		// is started.
		UserModule.getEventUserModulePreferences(context, "5001").edit().putString("datacapturemodulecompleted", "1").commit();
		Uri link = Uri.parse("loopdevents://launcherId:9102/detailId:9501");
		logIn("eline@example.com", "speaker2025", "8003");
		// Starting from the app's main entry and picking the event comes before the link, so the
		// link opens inside that event.
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		driver.tap("Spring Summit");
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_VIEW, link));
		// For the speaker, the link opens straight on the answer screen, which has the et_answer
		// field.
		assertTrue(texts(screen).toString(), texts(screen).contains("Will the slides be shared?"));
		((EditText) screen.findViewById(R.id.et_answer)).setText("Yes, after the event.");
		driver.tap("Send");
		// The first question/answer request the backend received must carry the typed text as
		// "answer".
		assertEquals("Yes, after the event.", backend.requests("question/answer").get(0).params.get("answer"));

		// Each start empties the stored questions; an attendee's link shows the answer from the server.
		logIn(null, null, null);
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		driver.tap("Spring Summit");
		screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_VIEW, link));
		// The server copy also supplies the asker's name alongside the question and answer.
		assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("Will the slides be shared?", "Marc Dubois", "Yes, after the event.")));
	}

	@Test
	public void anEmptyQuestionIsRefusedWithNoRequest() {
		openTile("5001", "Ask a Question");
		driver.tap("Data in Practice");
		// A single space counts as empty, so the question is refused.
		Activity screen = ask(" ");
		assertEquals("Please type your question.", ShadowToast.getTextOfLatestToast());
		// The ask screen stays open after the refusal.
		assertFalse(screen.isFinishing());
		// No question/add request reaches the backend.
		assertTrue(backend.requests("question/add").isEmpty());
	}
}
