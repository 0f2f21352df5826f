/*
 * Covers logging in through the Login screen against the local backend, logging out from a
 * launcher, and the stayloggedin "0" setting that drops the user when the app goes to the
 * background. setUp opens the database and calls DB.remove with no selection on the app, events,
 * launchers and usermodulesettings tables before each test. tearDown removes usermodulesettings
 * again and moves the process lifecycle to ON_STOP. Login state is read back through UserModule.
 * The process lifecycle is driven by hand through ProcessLifecycleOwner's LifecycleRegistry.
 */
package com.melvovio.app.modules.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.melvovio.app.AppDriver;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.SplashPicker;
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

import stubs.server.AppBackend;

/** The login screen against the backend stand-in, logout, and "stay logged in" off. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		DB.openDataBase(context);
		for (String table : new String[]{"app", "events", "launchers", "usermodulesettings"}) {
			// Each listed table gets a DB.remove with null selection and arguments.
			DB.remove(table, null, null);
		}
		// No first-run wizard before the launcher.
		context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
	}

	@After
	public void tearDown() {
		DB.remove("usermodulesettings", null, null);
		// Back in the background, so the next test's app gets no "return to the foreground".
		((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		backend.stop();
	}

	/** The launcher of event 5002, reached from the app's start. */
	private Activity openEvent() {
		// Starts at the app's main entry and picks the event by its title. With the wizard flag
		// off, that must land on Launcher.
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		Activity launcher = driver.tap("Autumn Forum");
		assertEquals(Launcher.class, launcher.getClass());
		return launcher;
	}

	private Activity submit(String login, String password) {
		// Fills the fields of whatever screen the driver is on, then taps the button carrying the
		// login_action_login text.
		Activity screen = driver.current();
		((EditText) screen.findViewById(R.id.login_username_input)).setText(login);
		((EditText) screen.findViewById(R.id.login_password_input)).setText(password);
		return driver.tap(screen.getString(R.string.login_action_login));
	}

	@Test
	public void aRightLoginIsStoredAndTheLoginOnlyTileThenOpensItsModule() {
		Activity launcher = openEvent();
		// Polls' screen is in the build: its tile is made login-only, as the profile's is.
		ContentValues cv = new ContentValues();
		cv.put("reg_roles", "attendee");
		// Setting reg_roles on launcher row 9205 makes the Polls tile require a login, so tapping
		// it opens Login.
		DB.update("launchers", cv, "id = ?", new String[]{"9205"});

		Activity login = driver.tap("Polls");
		assertEquals(Login.class, login.getClass());
		// Gives Login a caller, so the result it sets can be handed back to the launcher below.
		shadowOf(login).setCallingActivity(launcher.getComponentName());
		submit("anna@example.com", "summit2025");

		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A successful login stores the user name, the MD5 hash of the password and the user id
		// 7001.
		assertEquals("anna@example.com", UserModule.getUserName(context));
		assertEquals(Converter.md5("summit2025"), UserModule.getPasswordHash(context));
		assertEquals("7001", UserModule.getUserId(context));

		// Passing Login's result back to the launcher must make it open the Polls module it was
		// asked for.
		shadowOf(launcher).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Polls", next.getStringExtra("title"));
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() {
		Activity login = driver.start(Login.class, Login.getLoginIntent(context));
		submit("anna@example.com", "winter2024");

		assertFalse(login.isFinishing());
		assertTrue(AppDriver.visibleTexts(login).toString(), AppDriver.visibleTexts(login).contains("Incorrect login"));
		assertFalse(UserModule.isLoggedIn(context));
		// The server's message is shown, nothing is stored, and exactly one getApp request was
		// made for the attempt.
		assertEquals(1, backend.requests("getApp").size());
	}

	@Test
	public void anEmptyFieldIsCaughtBeforeAnyRequest() {
		Activity login = driver.start(Login.class, Login.getLoginIntent(context));
		submit("anna@example.com", "");

		assertFalse(login.isFinishing());
		assertTrue(AppDriver.visibleTexts(login).contains(login.getString(R.string.login_error_empty)));
		// An empty password is caught locally with the login_error_empty text, and no getApp
		// request is made.
		assertEquals(0, backend.requests("getApp").size());
	}

	@Test
	public void logoutClearsTheUser() {
		Activity launcher = openEvent();
		// Writes a logged-in user straight into the preferences instead of going through the Login
		// screen.
		UserModule.getAppUserModulePreferences(context).edit()
				.putString("login", "anna@example.com").putString("passhash", Converter.md5("summit2025")).putString("userid", "7001").commit();

		((BaseLauncher) launcher).logout();

		// logout clears the login and user id, starts Login and finishes the launcher.
		assertFalse(UserModule.isLoggedIn(context));
		assertNull(UserModule.getUserId(context));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void withStayLoggedInOffAReturnFromTheBackgroundRestartsTheLauncher() {
		LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
		// ON_RESUME first puts the process in the foreground, so the later PAUSE, STOP and START
		// events are real transitions.
		process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
		Activity launcher = openEvent();
		ContentValues cv = new ContentValues();
		cv.put("id", "300000594");
		cv.put("appid", "300000594");
		cv.put("stayloggedin", "0");
		// Replaces the user module settings of app 300000594 with stayloggedin "0".
		DB.replace("usermodulesettings", cv);
		UserModule.getAppUserModulePreferences(context).edit()
				.putString("login", "anna@example.com").putString("passhash", Converter.md5("summit2025")).commit();

		// A pause alone (a dialog-style screen of another app covers the app) keeps the user.
		process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
		assertTrue(UserModule.isLoggedIn(context));
		process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		// Going to the background logs the user out, but the launcher stays until the app returns.
		assertFalse(UserModule.isLoggedIn(context));
		assertFalse(launcher.isFinishing());

		process.handleLifecycleEvent(Lifecycle.Event.ON_START);
		// Returning to the foreground finishes the old launcher and starts a new Launcher.
		assertTrue(launcher.isFinishing());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
	}
}
