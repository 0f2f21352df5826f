/*
 * Checks that opening event 5001 starts its data capture web form first, and that completing the
 * form stores the completion flag and moves on to the launcher. setUp starts an AppBackend, then
 * fetches getApp and getEvent through Internet and parses both into the database, using a set-up
 * BaseActivity as the caller. The test then plays the form's HTTP exchange itself and hands the
 * resulting URL to the web view's client. Finally it checks that a second openEvent goes straight
 * to the launcher.
 */
package com.melvovio.app.modules.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.server.AppBackend;

/** Event 5001's data capture (launcher 9099, module 99): its web form opens first, and not once it is completed. */
@RunWith(RobolectricTestRunner.class)
public class DataCaptureTest {

	private AppBackend backend;
	/**
	 * The activity whose started intents are read through its shadow. It also serves as the
	 * context for the database, the parsers and openEvent.
	 */
	private Activity caller;

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
		DB.openDataBase(caller);
		// Both fetches send timestamp 0. The event must be stored before openEvent can find its
		// data capture launcher.
		new AppParser(caller).parseGetApp(Internet.requestInputstream("getApp", params("timestamp", "0"), caller, true), true);
		new AppParser(caller).parseGetEvent(Internet.requestInputstream("getEvent", params("eventid", "5001", "timestamp", "0"), caller, true), "5001", false);
		caller.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Puts appid, bundleid and lang first, then reads the arguments in pairs as name and value. An
	 * odd count makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	private List<NameValuePair> params(String... pairs) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("appid", App.id));
		params.add(new BasicNameValuePair("bundleid", caller.getPackageName()));
		params.add(new BasicNameValuePair("lang", "en"));
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return params;
	}

	@Test
	public void theFormOpensFirstAndTheLauncherAfterItIsCompleted() throws Exception {
		// openEvent doesn't start the launcher here. With no completed flag stored, the next
		// started intent is the form.
		AppLauncherUtil.openEvent(caller, new Intent(), "5001");
		Intent form = shadowOf(caller).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(Navigation.FORM_OLD, form.getStringExtra("clazz"));
		String url = form.getStringExtra("url");
		assertTrue(url, url.startsWith("http://127.0.0.1:8089/forms/f1?eventid=5001&udid="));

		// The form screen is built from the very intent that openEvent started, so its web view
		// gets the same URL.
		Activity formScreen = Robolectric.buildActivity(BaseActivity.class, form).setup().get();
		WebView web = (WebView) formScreen.findViewById(R.id.url_view);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// What the web view does for the form: the page, its POST and the redirect it follows.
		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, get.getResponseCode());
		HttpURLConnection post = (HttpURLConnection) new URL(backend.url() + "forms/f1").openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write("company=Acme&interest=strategy".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(303, post.getResponseCode());
		// The Location header is resolved against the form URL, so a relative path becomes the
		// full address the web view would follow.
		String completed = new URL(new URL(url), post.getHeaderField("Location")).toString();
		assertEquals("Acme", backend.formSubmissions().get(0).get("company"));

		// True means the client handles the completion URL itself. Idling the main looper then
		// runs the queued work that stores the flag, starts the launcher and finishes the form.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, completed));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", UserModule.getEventUserModulePreferences(caller, "5001").getString("datacapturemodulecompleted", null));
		assertEquals(Launcher.class.getName(), shadowOf(formScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(formScreen.isFinishing());

		// A fresh activity shows that the stored flag alone now routes openEvent to the launcher.
		Activity again = Robolectric.buildActivity(BaseActivity.class).setup().get();
		AppLauncherUtil.openEvent(again, new Intent(), "5001");
		assertEquals(Launcher.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
