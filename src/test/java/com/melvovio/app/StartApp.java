package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppBackend;
import stubs.server.PubNubServer;

/**
 * The README's start command: the app from its launcher activity against the backend and PubNub stand-ins,
 * printing the screen it rests on. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppBackend backend = new AppBackend().start();
		PubNubServer pubnub = new PubNubServer().start();
		try {
			Activity screen = new AppDriver().start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			for (String text : AppDriver.visibleTexts(screen)) {
				System.out.println("  " + text);
			}
		} finally {
			backend.stop();
			pubnub.stop();
		}
	}
}
