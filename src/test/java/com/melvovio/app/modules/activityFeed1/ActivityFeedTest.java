/*
 * Drives the activity feed of event 5001 from the launcher against a local backend. It covers
 * order and paging, sorting, filtering and topics, posting and commenting, likes, full-screen
 * images, sharing, and what a logged-out user is sent to. openFeed walks the app from its start to
 * the feed tile. logIn writes stored credentials so the feed acts as a logged-in user without the
 * login screen. The row helpers address views by adapter position in the RecyclerView, and asked
 * searches the backend's request log for a given parameter value.
 */
package com.melvovio.app.modules.activityFeed1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.AppDriver;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.AppBackend;

/** The activity feed (module 103) from the launcher's "Activity Feed" tile of event 5001. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedTest {

	/**
	 * Texts of the first two posts in the feed's default order, reused to find rows and to open
	 * the detail.
	 */
	private static final String NEWEST = "Thank you for coming! Share your photos with #springsummit";
	private static final String PICTURE = "Lost a blue scarf near room A.";

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		DB.openDataBase(context);
		for (String table : new String[]{"app", "events", "launchers"}) {
			DB.remove(table, null, null);
		}
		// With "first" stored as false, tapping the event leads straight to its launcher, so
		// openFeed needs no wizard step.
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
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
		Activity feed = driver.tap("Activity Feed");
		assertEquals(BaseActivity.class, feed.getClass());
		return feed;
	}

	private void logIn() {
		// Stores the login, the MD5 of the password and the user id in the app's user preferences,
		// so the user counts as logged in without going through the Login screen.
		UserModule.getAppUserModulePreferences(context).edit().putString("login", "anna@example.com")
				.putString("passhash", Converter.md5("summit2025")).putString("userid", "7001").commit();
	}

	/** The text of the view with the id in the list's row at the position. */
	private static String text(Activity feed, int position, int id) {
		// findViewByPosition only finds rows that are laid out, so position must be on screen; an
		// off-screen row gives null and the lookup fails.
		View row = ((RecyclerView) feed.findViewById(R.id.rv_posts)).getLayoutManager().findViewByPosition(position);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Activity tap(Activity feed, int position, int id) {
		((RecyclerView) feed.findViewById(R.id.rv_posts)).getLayoutManager().findViewByPosition(position).findViewById(id).performClick();
		return driver.follow();
	}

	/** Writes the text on the composer and sends it, then goes back to the screen under it. */
	private Activity write(String text) {
		((EditText) driver.current().findViewById(R.id.et_post_text)).setText(text);
		driver.current().findViewById(R.id.btn_post).performClick();
		driver.follow();
		return driver.back();
	}

	/** Drags the list upwards by most of its height, as a finger does. */
	private static void dragUp(View list) {
		// Presses at 90% of the list's height, moves up in eight steps of 10% each 16 ms apart,
		// and lifts at 10% after 400 ms. For a 1000 px list that means down at 900, moves to 800
		// through 100, and up at 100.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() * 0.9f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() * 0.1f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - list.getHeight() * 0.8f, 0));
		// Idling the main looper lets the scroll and any load it triggers run before the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean asked(String path, String param, String value) {
		for (AppBackend.Request request : backend.requests(path)) {
			// Calling equals on the wanted value keeps a request without that parameter, whose
			// lookup is null, from matching.
			if (value.equals(request.params.get(param))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theFeedListsPostsNewestFirstAndItsEndLoadsTheNextPage() {
		Activity feed = openFeed();
		assertEquals(NEWEST, text(feed, 0, R.id.tv_post_text));
		assertEquals(PICTURE, text(feed, 1, R.id.tv_post_text));
		// Above them, the running poll that the event shows in its feed.
		assertTrue(AppDriver.visibleTexts(feed).contains("Which track did you like most?"));
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_posts);
		// The first page fills the adapter with 20 items.
		assertEquals(20, list.getAdapter().getItemCount());

		// Drags at most 40 times, stopping once a page request with offset 20 has been sent, so a
		// slow trigger still gets a chance.
		for (int i = 0; i < 40 && !asked("activityfeed/posts", "offset", "20"); i++) {
			dragUp(list);
		}
		driver.follow();
		// The second page adds three items, taking the count from 20 to 23.
		assertEquals(23, list.getAdapter().getItemCount());
	}

	@Test
	public void mostPopularOrdersByLikesTheFilterDropsAttendeesAndATopicListsItsOwn() {
		Activity feed = openFeed();
		// The first menu item opens the sort choice, and item 4 is picked through the context-menu
		// feature; the first row then holds the most-liked post.
		shadowOf(feed).clickMenuItem(1);
		feed.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(4));
		driver.follow();
		assertEquals("Slides of my talk: design at scale, room B at 10:00.", text(feed, 0, R.id.tv_post_text));

		shadowOf(feed).clickMenuItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		// The filter's third entry is toggled and confirmed, after which the posts request carries
		// includeattendee set to 0.
		filter.getListView().performItemClick(filter.getListView().getChildAt(2), 2, 2);
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.follow();
		assertTrue(asked("activityfeed/posts", "includeattendee", "0"));
		// Most popular still: the 7-like speaker post, then the organizer's 6-like post, past attendees' ones.
		assertEquals("Reception at 19:00 on the rooftop.", text(feed, 1, R.id.tv_post_text));

		// The topic's tab (a TabLayout tab selects itself on a tap).
		TabLayout tabs = (TabLayout) feed.findViewById(R.id.tab_layout_topics);
		assertEquals("Keynotes", tabs.getTabAt(1).getText());
		// select is called on the tab rather than clicking a view, and the topic's list then holds
		// its own post and not the newest one.
		tabs.getTabAt(1).select();
		driver.follow();
		List<String> texts = AppDriver.visibleTexts(feed);
		assertTrue(texts.toString(), texts.contains("Keynote starts in ten minutes in the Main Hall.") && !texts.contains(NEWEST));
	}

	@Test
	public void loggedInANewPostHeadsTheFeedAndTheStandInKeepsItAndACommentRaisesTheReplyCount() {
		logIn();
		Activity feed = openFeed();
		driver.tap("What's on your mind?");
		// Logged in, the composer opens with its button labelled Post rather than leading to the
		// login.
		assertEquals("Post", ((TextView) driver.current().findViewById(R.id.btn_post)).getText().toString());
		write("Great first day!");
		assertEquals("Great first day!", text(feed, 0, R.id.tv_post_text));
		assertEquals("Anna Meyer", text(feed, 0, R.id.tv_name));

		tap(feed, 1, R.id.iv_reply);
		write("See you next year.");
		// Replying on the second post makes its reply count 2.
		assertEquals("2", text(feed, 1, R.id.tv_reply));

		// Opened again, the feed reads both from the stand-in.
		driver.back();
		// Leaving and reopening the tile reads the feed again; the new post and the raised count
		// are still there.
		feed = driver.tap("Activity Feed");
		assertEquals("Great first day!", text(feed, 0, R.id.tv_post_text));
		assertEquals("2", text(feed, 1, R.id.tv_reply));
	}

	@Test
	public void likeThenUnlikeCountsOnTheServerAndTheDetailListsCommentsAndHandsALikeBack() {
		logIn();
		Activity feed = openFeed();
		tap(feed, 0, R.id.iv_like);
		assertEquals("5", text(feed, 0, R.id.tv_like));
		// Post 524 is the newest one in event 5001; its like list on the backend holds the login
		// after one tap and is empty after a second.
		assertEquals(Collections.singletonList("anna@example.com"), backend.postLikes().get("5001/524"));
		tap(feed, 0, R.id.iv_like);
		assertEquals("4", text(feed, 0, R.id.tv_like));
		assertEquals(Collections.emptyList(), backend.postLikes().get("5001/524"));

		Activity detail = driver.tap(NEWEST);
		assertTrue(AppDriver.visibleTexts(detail).containsAll(Arrays.asList(NEWEST, "Marc Dubois", "It was a great event, thanks!")));
		detail.findViewById(R.id.iv_like).performClick();
		driver.follow();
		// A like given in the detail shows there and, after back, in the feed row as well.
		assertEquals("5", ((TextView) detail.findViewById(R.id.tv_like)).getText().toString());
		driver.back();
		assertEquals("5", text(feed, 0, R.id.tv_like));
	}

	@Test
	public void aPictureOpensFullScreenAndShareOffersThePostsWebLink() {
		logIn();
		Activity feed = openFeed();
		Activity image = tap(feed, 1, R.id.iv_post_image);
		// The full-screen image screen gets the picture's address in its KEY_IMAGE_URL extra.
		assertEquals("http://127.0.0.1:8089/images/post-scarf.png", image.getIntent().getStringExtra("KEY_IMAGE_URL"));
		assertTrue(AppDriver.visibleTexts(image).contains("Owen Smith"));
		driver.back();

		// A device's public pictures folder is on its external storage; its system has a chooser.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(chooser);
		IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
		choose.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(chooser, choose);
		tap(feed, 0, R.id.iv_share);
		// The last intent sent outside the app is the chooser; the share intent rides inside it as
		// EXTRA_INTENT and carries the post's web link as its text.
		Intent share = driver.outside.get(driver.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://127.0.0.1/activityfeed2/event/5001/post/524", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void loggedOutPostCommentAndLikeOpenTheLogin() {
		Activity feed = openFeed();
		assertEquals(Login.class, driver.tap("What's on your mind?").getClass());
		driver.back();
		assertEquals(Login.class, tap(feed, 0, R.id.iv_reply).getClass());
		driver.back();
		assertEquals(Login.class, tap(feed, 0, R.id.iv_like).getClass());
		// A logged-out like opens the login and sends no like request for post 524.
		assertFalse(asked("activityfeed/like", "postid", "524"));
	}
}
