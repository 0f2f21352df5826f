/*
 * Drives the profile module of event 5001 end to end under Robolectric. Each test starts
 * AppBackend and reaches the profile through profile(), which runs the app from SplashPicker,
 * waits for a push token, opens the launcher and logs in; from there AppDriver taps work the
 * screens. Assertions read visible texts and views on the device side, and the requests and push
 * registrations that AppBackend recorded on the server side. The database and the app user
 * preferences are shared with the code under test, so some tests change them directly, for example
 * writing a wrong passhash after login so that the next save fails.
 */
package com.melvovio.app.modules.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.GCMIntentService;
import com.melvovio.nbcuus300000594.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;

/** The profile (module 90) from event 5001's "My Profile" tile, after the login that it asks for. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Started anew in setUp and stopped in tearDown, so the requests a test reads were recorded by
	 * a backend that only this test used.
	 */
	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		DB.openDataBase(context);
		// Emptied so that the wait loop in profile() ends only once a token for event 5001 has
		// been stored during this test.
		DB.remove("pushtoken", null, null);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** From the app's start (data, texts, push registration) to event 5001's profile tile and its login. */
	private Activity profile() throws Exception {
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		// Polls at most 100 times at 50 ms, about five seconds, and carries on even if no row
		// appears; the push switch test later reads that row's id.
		for (int i = 0; i < 100 && DB.getSize("pushtoken", "eventid", "5001") == 0; i++) {
			Thread.sleep(50);
		}
		// A bare activity, set up only to serve as the context for building the launcher intent.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Activity launcher = driver.start(Launcher.class, AppLauncherUtil.getEventLauncherIntent(from, "", "5001"));
		Activity login = driver.tap("My Profile");
		// Gives the login screen the launcher as its calling activity before the credentials are
		// sent.
		shadowOf(login).setCallingActivity(launcher.getComponentName());
		((EditText) login.findViewById(R.id.login_username_input)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.login_password_input)).setText("summit2025");
		driver.tap(login.getString(R.string.login_action_login));
		// The screen reached by going back after the login is what every test treats as the
		// profile.
		return driver.back();
	}

	@Test
	public void theProfileShowsTheRegistrantFromTheServerWithItsBarcode() throws Exception {
		Activity screen = profile();
		List<String> texts = AppDriver.visibleTexts(screen);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Anna Meyer", "Product Lead", "Fabrikam", "Personal information",
				"A-8001", "Dietary needs", "Vegetarian", "Interests", "Product", "Status", "Looking for design partners")));
		assertNotNull(((ImageView) screen.findViewById(R.id.barcode)).getDrawable());
		// The first profile/get request must carry 8001, the id of the user who logged in.
		assertEquals("8001", backend.requests("profile/get").get(0).params.get("registrantid"));
	}

	@Test
	public void theInterestsAndStatusCellsOpenPagesWithTheUsersValues() throws Exception {
		profile();
		assertTrue(AppDriver.visibleTexts(driver.tap("Interests")).contains("Product"));
		driver.back();
		// Status opens with the current status already in its edit field, not just shown as text.
		assertEquals("Looking for design partners", ((EditText) driver.tap("Status").findViewById(R.id.statusText)).getText().toString());
	}

	@Test
	public void aChangedStatusIsSavedAtTheStandInAndShownOnTheProfile() throws Exception {
		profile();
		Activity page = driver.tap("Status");
		((EditText) page.findViewById(R.id.statusText)).setText("Hiring designers");
		driver.tap("Save");
		// The latest progress dialog must be closed once the save is done.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertTrue(AppDriver.visibleTexts(driver.back()).contains("Hiring designers"));
	}

	@Test
	public void anAddedAndADeletedInterestAreSavedAtTheStandInAndShownOnTheProfile() throws Exception {
		profile();
		Activity page = driver.tap("Interests");
		driver.tap("Edit");
		// Delete is tapped before the new text is typed, so the old entry Product must be gone
		// from both the page and the profile.
		driver.tap("Delete");
		((EditText) page.findViewById(R.id.interestsInput)).setText("Networking, Travel");
		driver.tap("Done");
		List<String> texts = AppDriver.visibleTexts(page);
		// On the page the typed text shows as separate entries, while the profile shows the same
		// interests joined into one string.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Edit", "Networking", "Travel")) && !texts.contains("Product"));
		texts = AppDriver.visibleTexts(driver.back());
		assertTrue(texts.toString(), texts.contains("Networking, Travel") && !texts.contains("Product"));
	}

	@Test
	public void aRefusedSaveShowsTheErrorAndDismissesTheLoadingView() throws Exception {
		profile();
		driver.tap("Interests");
		// Written after login and after the Interests page is open, so only the saves that follow
		// carry the wrong value; each must show the wrong-password toast and close its progress
		// dialog.
		UserModule.getAppUserModulePreferences(context).edit().putString("passhash", "wrong").commit();
		driver.tap("Edit");
		driver.tap("Done");
		assertEquals(context.getString(R.string.message_wrong_password), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		driver.back();
		driver.tap("Status");
		// Clears the toast from the Interests save, so the next assertion can only pass on a new
		// toast from the Status save.
		ShadowToast.reset();
		driver.tap("Save");
		assertEquals(context.getString(R.string.message_wrong_password), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEditWithAPictureIsSavedOnTheServerAndShownOnReturn() throws Exception {
		profile();
		Activity edit = driver.tap("Personal information");
		((EditText) edit.findViewById(R.id.company)).setText("Contoso");
		byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, 13, 10};
		Uri uri = Uri.parse("content://media/picture/1");
		// Serves this byte array for the content URI, so whatever reads the picked image gets
		// exactly these bytes.
		shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
		edit.findViewById(R.id.image).performClick();
		// The intent started by the image click is answered with RESULT_OK and the URI, the way a
		// picker returns its choice.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The meta values are fields of their own.
		((EditText) ((ViewGroup) edit.findViewById(R.id.container)).getChildAt(1)).setText("L");
		driver.tap("Save");
		// A successful save closes the edit screen.
		assertTrue(edit.isFinishing());
		Activity screen = driver.back();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.image).getVisibility());
		assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).containsAll(Arrays.asList("Contoso", "T-shirt size", "L")));
		assertEquals("L", new JSONArray(backend.requests("updateMetavalues").get(0).params.get("metavalues")).getJSONObject(1).getString("value"));
		// The stored image URL is opened over HTTP and read one byte at a time until read()
		// returns -1; the served bytes must equal the picked ones exactly.
		String imageurl = DB.getFirstObject("registrant", "id", "8001").get("imageurl");
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		try (InputStream in = new URL(imageurl).openStream()) {
			for (int b; (b = in.read()) >= 0; ) {
				served.write(b);
			}
		}
		assertTrue(Arrays.equals(picture, served.toByteArray()));
	}

	@Test
	public void aRefusedUpdateReportsTheError() throws Exception {
		profile();
		Activity edit = driver.tap("Personal information");
		UserModule.getAppUserModulePreferences(context).edit().putString("passhash", "wrong").commit();
		driver.tap("Save");
		// A refused update keeps the edit screen open and reports through an alert dialog rather
		// than a toast.
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.somethingwrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theProfilesPushSwitchTurnsPushOffAndOnAtTheStandIn() throws Exception {
		Activity screen = profile();
		// Read before toggling, because AppBackend keys its push registrations by this token id.
		String id = DB.getFirstObject("pushtoken", "eventid", "5001").get("id");
		SwitchCompat push = (SwitchCompat) screen.findViewById(R.id.switchview);
		assertTrue(push.isChecked());
		push.performClick();
		driver.follow();
		// After the first click isdisabled is "1" and push is off for 5001; the second click sets
		// it back to "0" and push is on again.
		assertEquals("1", backend.pushRegistrations().get(id).get("isdisabled"));
		assertFalse(GCMIntentService.isPushEnabled("5001"));
		push.performClick();
		driver.follow();
		assertEquals("0", backend.pushRegistrations().get(id).get("isdisabled"));
		assertTrue(GCMIntentService.isPushEnabled("5001"));
	}

	@Test
	public void thePrivacyCellOpensTheAppsPrivacyPage() throws Exception {
		profile();
		Activity page = driver.tap("Privacy");
		// The whole URL is compared, host and port included.
		assertEquals("http://127.0.0.1:8089/privacy.html", shadowOf((WebView) page.findViewById(R.id.url_view)).getLastLoadedUrl());
	}

	@Test
	public void logoutFromTheProfileForgetsTheUser() throws Exception {
		profile();
		driver.tap("Log out");
		// After logout, going back lands on Login, and the user module must report that no one is
		// logged in.
		Activity screen = driver.back();
		assertFalse(UserModule.isLoggedIn(context));
		assertEquals(Login.class, screen.getClass());
	}
}
