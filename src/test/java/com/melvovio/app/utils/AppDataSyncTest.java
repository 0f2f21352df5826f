/*
 * Fetches getApp and getEvent from an AppBackend through Internet, parses them with AppParser into
 * the database, then checks the stored tables. One backend serves the whole class, and the
 * database isn't emptied between tests. The tests cover a full fetch, a refetch that must drop
 * rows no longer sent, a response cut off partway that must leave stored rows alone, and a wrong
 * stored login that must yield a LoginText action.
 */
package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubs.server.AppBackend;

/** getApp and getEvent, fetched from the backend stand-in through Internet, stored by AppParser. */
@RunWith(RobolectricTestRunner.class)
public class AppDataSyncTest {

	private static AppBackend backend;
	private Context context;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = new AppBackend().start();
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		DB.openDataBase(context);
	}

	private List<NameValuePair> params(String... pairs) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("appid", App.id));
		params.add(new BasicNameValuePair("bundleid", context.getPackageName()));
		params.add(new BasicNameValuePair("lang", "en"));
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// The stored user credentials go after the fixed parameters. This is how the wrong login
		// in the last test reaches the backend.
		params.addAll(UserModule.getUserCredentials(context));
		return params;
	}

	/**
	 * Returns the parser's verdict on the response, such as Continue or LoginText.
	 */
	private AppParser.Action getApp() {
		return new AppParser(context).parseGetApp(Internet.requestInputstream("getApp", params("timestamp", "0"), context, true), true);
	}

	private AppParser.Action getEvent(String eventid) {
		return new AppParser(context).parseGetEvent(Internet.requestInputstream("getEvent", params("eventid", eventid, "timestamp", "0"), context, true), eventid, false);
	}

	@Test
	public void getAppAndGetEventFillTheTables() {
		assertEquals(AppParser.Action.Continue, getApp());
		assertEquals("Melvovio Events", DB.getFirstObject("app", "id", App.id).get("name"));
		assertEquals(2, DB.getSize("events", "appid", App.id));
		assertTrue(DB.getSize("appearance") > 0);

		assertEquals(AppParser.Action.Continue, getEvent("5001"));
		// The backend's data holds 14 launchers for event 5001.
		assertEquals(14, DB.getSize("launchers", "eventid", "5001"));
		assertEquals("Ask a Question", DB.getFirstObject("launchers", "moduletypeid = '102' AND eventid", "5001").get("title"));
		assertTrue(DB.getSize("sessions", "eventid", "5001") > 0);
	}

	@Test
	public void aSecondFetchReplacesTheOldRows() {
		getApp();
		getEvent("5001");
		// A launcher and an event that the backend never sends are inserted by hand. If they
		// survive the refetch, the parser merges rows instead of replacing them.
		ContentValues stale = new ContentValues();
		stale.put("id", "stale");
		stale.put("eventid", "5001");
		stale.put("title", "Removed module");
		DB.insert("launchers", stale);
		ContentValues oldEvent = new ContentValues();
		oldEvent.put("id", "4999");
		oldEvent.put("appid", App.id);
		DB.insert("events", oldEvent);

		getApp();
		getEvent("5001");
		assertEquals(14, DB.getSize("launchers", "eventid", "5001"));
		assertFalse(DB.getFirstObject("launchers", "id", "stale").has("id"));
		// Two events in total means the hand-made event 4999 was removed.
		assertEquals(2, DB.getSize("events"));
	}

	@Test
	public void aResponseCutOffMidwayKeepsTheStoredRows() {
		getApp();
		getEvent("5001");
		int speakers = DB.getSize("speakers", "eventid", "5001");
		// The \A delimiter makes the Scanner return the whole stream as one token. The text is
		// then cut just before the "speakers" key, leaving unfinished JSON.
		String whole = new Scanner(Internet.requestInputstream("getEvent", params("eventid", "5001", "timestamp", "0"), context, true), "UTF-8").useDelimiter("\\A").next();
		String cut = whole.substring(0, whole.indexOf("\"speakers\""));

		new AppParser(context).parseGetEvent(new ByteArrayInputStream(cut.getBytes()), "5001", false);
		// An unchanged count shows that a failed parse leaves the stored speakers in place instead
		// of clearing them first.
		assertEquals(speakers, DB.getSize("speakers", "eventid", "5001"));
	}

	@Test
	public void aWrongLoginIsRefusedWithALoginRequest() {
		UserModule.getAppUserModulePreferences(context).edit()
				.putString("login", "anna@example.com").putString("passhash", Converter.md5("wrong")).commit();
		try {
			assertEquals(AppParser.Action.LoginText, getApp());
		} finally {
			// Cleared in finally, so the bad login is removed whether or not the assertion passes.
			UserModule.getAppUserModulePreferences(context).edit().clear().commit();
		}
	}
}
