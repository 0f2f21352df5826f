/*
 * Drives the older News Wall feed of event 5001 from the launcher against a local backend. It
 * covers its top-level post list, a post's detail opened by tap or link, likes in list and detail,
 * posting and commenting, the tweet's link and sharing. The list helpers reach the ListView in
 * contentbox1 and count only its TCObject items as posts, so headers and the compose row are
 * skipped. row scrolls a list position into sight before reading a view in it. Setup clears the
 * posts table too, so every post shown comes from the backend.
 */
package com.melvovio.app.modules.activityfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.AppBackend;

/** The old activity feed (module 94) from the launcher's "News Wall" tile of event 5001. */
@RunWith(RobolectricTestRunner.class)
public class OldActivityFeedTest {

	private static final String NEWEST = "Thank you for coming! Share your photos with #springsummit";
	private static final String TWEET = "Day two of #springsummit starts now!";

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		// A new install: no app, event or posts stored by an earlier test.
		DB.openDataBase(context);
		for (String table : new String[]{"app", "events", "launchers", "posts"}) {
			DB.remove(table, null, null);
		}
		// With "first" stored as false, tapping the event leads straight to its launcher, with no
		// wizard step in openFeed.
		context.getSharedPreferences("first", Activity.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		// The event's registration form was sent before.
		UserModule.getEventUserModulePreferences(context, "5001").edit().putString("datacapturemodulecompleted", "1").commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private Activity openFeed() {
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		driver.tap("Spring Summit");
		return driver.tap("News Wall");
	}

	private void logIn() {
		// Besides the login, password hash and user id, an attendee id is stored, which the other
		// feed's logIn does not set.
		UserModule.getAppUserModulePreferences(context).edit().putString("login", "anna@example.com")
				.putString("passhash", Converter.md5("summit2025")).putString("userid", "7001").putString("attendeeid", "6001").commit();
	}

	private static ListView list(Activity screen) {
		// The list is the first child of contentbox1, not a view with its own id.
		return (ListView) ((ViewGroup) screen.findViewById(R.id.contentbox1)).getChildAt(0);
	}

	/** The texts of the posts the list holds, in its order. */
	private static List<String> posts(Activity screen) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list(screen).getCount(); i++) {
			// Rows whose item is not a TCObject are skipped, so the result holds post texts only
			// and its indexes differ from list positions.
			if (list(screen).getItemAtPosition(i) instanceof TCObject) {
				texts.add(((TCObject) list(screen).getItemAtPosition(i)).get("text"));
			}
		}
		return texts;
	}

	/** The view with the id in the list's row at the position, brought into sight. */
	private View row(Activity screen, int position, int id) {
		// ListView keeps children only for visible rows, so the position is scrolled into sight
		// and laid out first.
		list(screen).setSelection(position);
		driver.follow();
		// A child index counts from the first visible row, so position 5 with row 3 at the top is
		// child 2.
		return list(screen).getChildAt(position - list(screen).getFirstVisiblePosition()).findViewById(id);
	}

	private Activity tap(Activity screen, int position, int id) {
		row(screen, position, id).performClick();
		return driver.follow();
	}

	/** Writes the text on the composer and sends it, then goes back to the screen under it. */
	private Activity write(String text) {
		((EditText) driver.current().findViewById(R.id.et_post_text)).setText(text);
		driver.current().findViewById(R.id.btn_post).performClick();
		driver.follow();
		return driver.back();
	}

	@Test
	public void theFeedListsTheEventsTopLevelPostsNewestFirstTheTweetAmongThem() {
		List<String> posts = posts(openFeed());
		// 24 top-level posts; a comment such as "On my way." belongs to a post's detail, not to
		// the wall.
		assertEquals(24, posts.size());
		assertEquals(Arrays.asList(NEWEST, "Lost a blue scarf near room A.", "Panel on accessibility at 11:00.", "Coffee first, then the keynote.", TWEET), posts.subList(0, 5));
		assertFalse(posts.contains("On my way."));
	}

	@Test
	public void aPostOpensItsDetailWithItsCommentsAsItsLinkDoes() {
		openFeed();
		Activity detail = driver.tap(NEWEST);
		assertEquals(Arrays.asList("It was a great event, thanks!"), posts(detail));
		assertTrue(AppDriver.visibleTexts(detail).contains(NEWEST));

		// A link naming the launcher and a post id opens that post's detail directly from the
		// start activity.
		detail = driver.start(SplashPicker.class, new Intent(Intent.ACTION_VIEW, Uri.parse("loopdevents://launcherid:9094/detailid:501")));
		assertEquals(Arrays.asList("On my way."), posts(detail));
		assertTrue(AppDriver.visibleTexts(detail).contains("Doors open at 8:30, see you in the Main Hall!"));
	}

	@Test
	public void likeThenUnlikeCountsOnTheServerInTheListAndInTheDetail() {
		logIn();
		Activity feed = openFeed();
		// List positions also count the row before the posts, so the newest post sits at position
		// 1 and its backend key is 5001/524.
		tap(feed, 1, R.id.likes);
		assertEquals("5", ((TextView) row(feed, 1, R.id.likesTxt)).getText().toString());
		assertEquals(Collections.singletonList("anna@example.com"), backend.postLikes().get("5001/524"));

		Activity detail = driver.tap(NEWEST);
		assertEquals("5", ((TextView) detail.findViewById(R.id.likesTxt)).getText().toString());
		detail.findViewById(R.id.likes).performClick();
		driver.follow();
		assertEquals("4", ((TextView) detail.findViewById(R.id.likesTxt)).getText().toString());
		assertEquals(Collections.emptyList(), backend.postLikes().get("5001/524"));
		driver.back();
		// The unlike made in the detail shows in the list row after back.
		assertEquals("4", ((TextView) row(feed, 1, R.id.likesTxt)).getText().toString());
	}

	@Test
	public void loggedInTheComposeRowWritesAPostAndInTheDetailAComment() {
		logIn();
		Activity feed = openFeed();
		driver.tap("Comment");
		write("Greetings from the News Wall.");
		assertEquals("Greetings from the News Wall.", posts(feed).get(0));

		Activity detail = driver.tap(NEWEST);
		driver.tap("Comment");
		write("Same here.");
		// In the detail, the new comment is listed above the older one.
		assertEquals(Arrays.asList("Same here.", "It was a great event, thanks!"), posts(detail));
	}

	@Test
	public void theTweetOpensItsTwitterAddressAndShareSendsAPostsText() {
		logIn();
		Activity feed = openFeed();
		// Scrolls position 5, the tweet, into sight so the tap by its text can find it.
		row(feed, 5, R.id.text);
		driver.tap(TWEET);
		// The tweet opens its status address outside the app, read from the last outside intent.
		assertEquals(Uri.parse("https://twitter.com/springsummit/status/1923456789012345678"), driver.outside.get(driver.outside.size() - 1).getData());

		tap(feed, 2, R.id.share);
		Intent share = driver.outside.get(driver.outside.size() - 1);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Position 2 holds the second post; its share sends ACTION_SEND with the post's text as
		// EXTRA_TEXT.
		assertEquals("Lost a blue scarf near room A.", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void loggedOutLikeAndComposeOpenTheLogin() {
		Activity feed = openFeed();
		assertEquals(Login.class, driver.tap("Comment").getClass());
		driver.back();
		assertEquals(Login.class, tap(feed, 1, R.id.likes).getClass());
		// A logged-out like opens the login and sends no like request at all.
		assertTrue(backend.requests("activityfeed/like").isEmpty());
	}
}
