/*
 * Tests rating and review for event 5001. setUp loads the event's data and texts and empties the
 * local ratings and reviews; openTile() opens the launcher's rating tile. rate() sets the stars,
 * an optional review and the anonymous toggle, sends, accepts a confirmation dialog if one is
 * showing, and returns the screen that follows. settings() changes one column of the event's
 * settings row rr5001 in the database before the tile opens, which is how tests switch off
 * anonymous rating or the results screen.
 */
package com.melvovio.app.modules.ratingreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RatingBar;

import com.melvovio.app.AppDriver;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.LocalizationRequest;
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

/** Rating and review (module 106), from the launcher's rating tile of event 5001. */
@RunWith(RobolectricTestRunner.class)
public class RatingReviewTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		AppDriver.load("5001");
		LocalizationRequest.update(context, "5001");
		for (String table : new String[]{"ratings", "reviews"})
			DB.remove(table, null, null);
		context.getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private Activity openTile() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5001"));
		return driver.tap("Rate Sessions");
	}

	private void settings(String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		DB.update("ratingsnreviewssettings", values, "id = ?", new String[]{"rr5001"});
	}

	/** Rates (and reviews) on the rating screen and sends it; answers the dialog that follows. */
	private Activity rate(float stars, String review, boolean anonymously) {
		Activity screen = driver.current();
		((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(stars);
		if (review != null)
			((EditText) screen.findViewById(R.id.et_review)).setText(review);
		if (anonymously)
			screen.findViewById(R.id.iv_post_anonymously).performClick();
		// Sends through the screen's options menu rather than through a button tap.
		shadowOf(screen).clickMenuItem(777);
		driver.follow();
		// Only a showing v7 AlertDialog is answered, with its positive button; without one the
		// flow just goes on.
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return driver.follow();
	}

	private static List<String> texts(Activity screen) {
		return AppDriver.visibleTexts(screen);
	}

	@Test
	public void aSessionIsRatedAndReviewedAndItsResultsShowTheNewAverageCountAndReview() {
		openTile();
		driver.tap("Opening Keynote");
		List<String> texts = texts(rate(5, "Great start", false));
		// For a plain mean, an average of 4.5 over 2 ratings fits one earlier 4 plus the new 5: (4
		// + 5) / 2 = 4.5.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("4.5", "2 ratings", "You rated 5.0", "Great start", "Clear and inspiring.", "Marc Dubois")));
	}

	@Test
	public void aSecondRatingFromTheSameDeviceWithTheLocalRecordGoneIsRefusedAndTheResultsOpen() {
		openTile();
		driver.tap("Data in Practice");
		rate(3, null, false);
		// Only the local record is dropped; the refusal toast and the results showing 3.0 over 1
		// rating show that the first rating is still known elsewhere.
		DB.remove("ratings", null, null);
		openTile();
		driver.tap("Data in Practice");
		List<String> texts = texts(rate(5, null, false));
		assertEquals("You have already rated this.", ShadowToast.getTextOfLatestToast());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("3.0", "1 ratings", "You rated 3.0")));
	}

	@Test
	public void anAnonymousReviewShowsNoAuthor() {
		// Logs in by writing the user preferences directly, with the password stored as its MD5
		// hash, so that a review not marked anonymous would carry this user's name.
		UserModule.getAppUserModulePreferences(context).edit().putString("login", "anna@example.com")
				.putString("passhash", Converter.md5("summit2025")).putString("userregistrantid", "8001").commit();
		openTile();
		driver.tap("Opening Keynote");
		List<String> texts = texts(rate(4, "Well paced", true));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Well paced", "Marc Dubois")));
		assertFalse(texts.toString(), texts.contains("Anna Meyer"));
	}

	@Test
	public void withAnonymousRatingOffALoggedOutUserIsSentToTheLoginScreen() {
		// With anonymous rating off and no login stored, tapping a session opens Login instead of
		// the rating screen.
		settings("anonymous", "0");
		openTile();
		assertEquals(Login.class, driver.tap("Opening Keynote").getClass());
	}

	@Test
	public void aSpeakerIsRatedFromTheSpeakersTabAndUnderModerationItsReviewIsNotListed() {
		openTile();
		driver.tap("Speakers");
		Activity screen = driver.tap("Lotte Peeters");
		assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("Lotte Peeters", "CTO, Northwind")));
		List<String> texts = texts(rate(4, "Insightful", false));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lotte Peeters", "4.0", "1 ratings")));
		// The rating counts in the results, but the review text is not listed.
		assertFalse(texts.toString(), texts.contains("Insightful"));
	}

	@Test
	public void withTheResultsScreenOffALoggedOutUsersRatingIsStoredLocally() {
		// With both result views off, sending closes the screen, and the rating and review stay in
		// the local tables, keyed by 2001.
		settings("showratings", "0");
		settings("showreviews", "0");
		openTile();
		driver.tap("Opening Keynote");
		assertTrue(rate(4, "Good", false).isFinishing());
		assertEquals("4.0", DB.getFirstObject("ratings", "ratingid", "2001").get("ownrating"));
		assertEquals("Good", DB.getFirstObject("reviews", "reviewid", "2001").get("review"));
	}
}
