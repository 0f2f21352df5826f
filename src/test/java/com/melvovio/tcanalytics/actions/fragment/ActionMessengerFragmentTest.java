/*
 * Runs ActionMessengerFragment in a Robolectric FragmentActivity against a running AppBackend and
 * checks the pages and action bar tabs it builds for a bundle id. Each test goes through open,
 * which adds the fragment and waits until the pager has an adapter. A two-page bundle gets two
 * tabs kept in step with the pager, and they are rebuilt once after detach and attach; one-page
 * bundles get no tabs.
 */
package com.melvovio.tcanalytics.actions.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.server.AppBackend;

/**
 * The messenger's pages as the stand-in's messaging settings of a bundle say, in the host that
 * loads it: a FragmentActivity under the framework's action bar, which holds its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionMessengerFragmentTest {

	/**
	 * Started fresh before each test and stopped after it, so no test sees another's backend.
	 */
	private AppBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The messenger of the bundle, once its settings are in and its pages laid out. */
	private static ViewPager open(String bundleid) {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
		// Theme_Material_Light comes with the framework action bar that the tests read tabs from
		// through getActionBar.
		host.get().setTheme(android.R.style.Theme_Material_Light);
		host.setup();
		ActionMessengerFragment messenger = ActionMessengerFragment.newInstance("device-test", bundleid);
		// commitNow runs the transaction at once, so getView below already returns the fragment's
		// view, which the cast takes to be the ViewPager itself.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, messenger).commitNow();
		ViewPager pager = (ViewPager) messenger.getView();
		// The looper's idle time isn't real time, so each round also sleeps; 200 rounds of 50 ms
		// idling plus 50 ms sleep give up after about 10 s.
		for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertNotNull("settings arrived", pager.getAdapter());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return pager;
	}

	private static Fragment page(ViewPager pager, int position) {
		return (Fragment) pager.getAdapter().instantiateItem(pager, position);
	}

	@Test
	public void bothPagesComeWithTabsThatFollowThePager() throws InterruptedException {
		ViewPager pager = open("com.melvovio.nbcuus300000594");
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(page(pager, 0) instanceof ChatFragment);
		assertTrue(page(pager, 1) instanceof CallFragment);
		ActionBar bar = ((FragmentActivity) pager.getContext()).getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals("Chat", bar.getTabAt(0).getText());
		assertEquals("Call", bar.getTabAt(1).getText());
		// Tab 1 must move the pager to item 1, and moving the pager back to 0 must select tab 0.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());

		// Its view made again, as on return from the back stack: the tabs leave with the view and come back once.
		FragmentManager fragments = ((FragmentActivity) pager.getContext()).getSupportFragmentManager();
		Fragment messenger = fragments.findFragmentById(android.R.id.content);
		fragments.beginTransaction().detach(messenger).commitNow();
		assertEquals(0, bar.getTabCount());
		fragments.beginTransaction().attach(messenger).commitNow();
		// The tabs may come back only after later looper work, so this waits as open does; 2
		// afterwards, not 0 or 4, shows they came back exactly once.
		for (int i = 0; i < 200 && bar.getTabCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertEquals(2, bar.getTabCount());
	}

	@Test
	public void oneFlagGivesOnePageWithoutTabs() {
		ViewPager chat = open("com.melvovio.chat");
		assertEquals(1, chat.getAdapter().getCount());
		assertTrue(page(chat, 0) instanceof ChatFragment);
		assertEquals(0, ((FragmentActivity) chat.getContext()).getActionBar().getTabCount());
		ViewPager callBack = open("com.melvovio.callback");
		assertEquals(1, callBack.getAdapter().getCount());
		assertTrue(page(callBack, 0) instanceof CallFragment);
	}
}
