/*
 * Drives the container build from its launcher activity against a local backend, asserting the
 * screen and texts after each step. It covers the wizard, the access-code screen and every way a
 * code can reach it. It also covers the recent-events list, a brand's timeline and an event behind
 * a login. Tests share the accessCodeScreen, enter, assertShows and message helpers, and most
 * begin at the access-code screen that accessCodeScreen reaches. setUp clears the app, event,
 * launcher, container and venue tables, so a test only sees recent events it created itself.
 * backend.requests lets a test check what was sent, such as the accesscode parameter, and how
 * often.
 */
package com.melvovio.app.loopdcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.SocketMobile.ScanAPI.SktScanApi;
import com.melvovio.app.AppDriver;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.socketmobile.SocketMobileFragment;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.zxing.ZXingScannerView;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.server.AppBackend;

/**
 * The container build (built with -Dloopdapp=true, run apart from the suite) from its start: the
 * wizard, the access code (typed, scanned by the camera or the scanner device, from a link, lost),
 * recent events, a brand's timeline and an event that asks for a login, which says when a login is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerStartTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();

	@Before
	public void setUp() throws Exception {
		// A new backend per test, so its request log starts empty and the size checks below count
		// only this test's calls.
		backend = new AppBackend().start();
		DB.openDataBase(RuntimeEnvironment.getApplication());
		// The appcontainer and venues tables are cleared as well as the classic ones, so recent
		// events and timeline venues never carry over between tests.
		for (String table : new String[]{"app", "events", "launchers", "appcontainer", "venues"}) {
			DB.remove(table, null, null);
		}
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A new user's start: the wizard, then the access-code screen. */
	private Activity accessCodeScreen() {
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		// A new user first lands on the wizard; its location button must be tapped before Get
		// started leads to the access-code screen.
		assertEquals(TelratixWizardActivity.class, screen.getClass());
		assertTrue(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("Allow location"));
		driver.tap("Allow location");
		screen = driver.tap("Get started");
		assertEquals(TelratixAccessCodeActivity.class, screen.getClass());
		return screen;
	}

	private Activity enter(String code) {
		((EditText) driver.current().findViewById(R.id.access_code_input)).setText(code);
		return driver.tap("Go");
	}

	private static void assertShows(Activity screen, String... texts) {
		List<String> shown = AppDriver.visibleTexts(screen);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
	}

	private static String message(Dialog dialog) {
		// Reads the standard android.R.id.message view that alert dialogs use for their body, so
		// any dialog with a plain message can be checked.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void anAccessCodeOpensItsEvent() {
		Activity screen = accessCodeScreen();
		assertShows(screen, "Enter the access code of your event", "Scan a code", "Go", "Lost your access code?");

		screen = enter("AUTUMN");
		assertEquals(Launcher.class, screen.getClass());
		assertShows(screen, "Activity Feed", "Questions", "Polls");
	}

	@Test
	public void anUnknownCodeShowsTheServersErrorAndAnEmptyOneIsRefused() {
		Activity screen = accessCodeScreen();
		// The same activity coming back means a rejected code leaves the user on the access-code
		// screen.
		assertEquals(screen, enter("WINTER"));
		assertEquals("Invalid access code", message(ShadowAlertDialog.getLatestAlertDialog()));
		// The not-touchable window flag must be cleared after the error, or the screen would stay
		// frozen.
		assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		// An empty code is sent just the same and also keeps the screen, this time with a
		// different message.
		assertEquals(screen, enter(""));
		assertEquals("Parameter not set", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Test
	public void aUsedCodesEventIsARecentEventThatOpensAgainUntilDeleted() {
		accessCodeScreen();
		enter("AUTUMN");

		// A second start skips the wizard and lands on the access-code screen, now listing the
		// event the code opened.
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		assertEquals(TelratixAccessCodeActivity.class, screen.getClass());
		assertShows(screen, "Recent events", "Autumn Forum");
		assertEquals(Launcher.class, driver.tap("Autumn Forum").getClass());

		screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		// performClick bypasses the driver, so each click is followed by driver.follow before the
		// next view is looked up.
		screen.findViewById(R.id.access_code_recent_events_gear).performClick();
		driver.follow();
		screen.findViewById(R.id.event_delete).performClick();
		driver.follow();
		// Deleting the only recent event hides the whole wrapper, not just its row.
		assertEquals(View.GONE, screen.findViewById(R.id.recent_events_wrapper).getVisibility());
		assertFalse(AppDriver.visibleTexts(screen).contains("Autumn Forum"));
	}

	@Test
	public void withLocationAllowedBeforeItsButtonMovesToTheReadyPage() {
		// Permission granted before the wizard opens, so the button has nothing to ask and only
		// moves the pager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		Activity wizard = driver.start(TelratixWizardActivity.class, new Intent());
		driver.tap("Allow location");
		// Page index 1 is the second page of the pager, the one after the location page.
		assertEquals(1, ((ViewPager) wizard.findViewById(R.id.viewerpager)).getCurrentItem());
	}

	@Test
	public void afterTheLastRecentEventIsDeletedNoEmptySectionComesBack() {
		accessCodeScreen();
		enter("AUTUMN");
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		screen.findViewById(R.id.access_code_recent_events_gear).performClick();
		driver.follow();
		screen.findViewById(R.id.event_delete).performClick();
		driver.follow();

		driver.tap("Lost your access code?");
		assertEquals(screen, driver.back());
		// Coming back from another screen redraws the access-code screen; with no recent events
		// left, the section's heading must not reappear.
		assertFalse(AppDriver.visibleTexts(screen).toString(), AppDriver.visibleTexts(screen).contains("Recent events"));
	}

	@Test
	public void anAccessCodeLinkOpensItsEvent() {
		// The code comes from the link after "accesscode:", and the backend log shows it sent in
		// the link's lower case.
		Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_VIEW, Uri.parse("loopdevents://accesscode:autumn")));
		assertEquals(Launcher.class, screen.getClass());
		assertShows(screen, "Activity Feed", "Questions", "Polls");
		assertEquals("autumn", backend.requests("containerapps").get(0).params.get("accesscode"));

		// The link's code acts once: back from the event is the access-code screen.
		assertEquals(TelratixAccessCodeActivity.class, driver.back().getClass());
		// One containerapps request in total shows going back does not submit the link's code a
		// second time.
		assertEquals(1, backend.requests("containerapps").size());
	}

	@Test
	public void aScannedCodeIsSubmittedLikeATypedOne() throws Exception {
		accessCodeScreen();
		Activity scan = driver.tap("Scan a code");
		assertEquals(TelratixScanAccessCodeActivity.class, scan.getClass());

		// A 200 by 200 QR matrix is painted pixel by pixel, black where the matrix bit is set and
		// white elsewhere. The result is a picture the scanner view can decode as if the camera
		// had seen it.
		BitMatrix code = new QRCodeWriter().encode("AUTUMN", BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		((ZXingScannerView) scan.findViewById(R.id.scanner)).showPicture(picture);
		// The scan screen finishes itself once it has a code; back then returns to what is
		// underneath, which by then is the event's launcher.
		assertTrue(driver.follow().isFinishing());
		Activity screen = driver.back();

		assertEquals(Launcher.class, screen.getClass());
		assertShows(screen, "Activity Feed", "Questions", "Polls");
		assertEquals("AUTUMN", backend.requests("containerapps").get(0).params.get("accesscode"));
	}

	@Test
	public void theScannerDevicesCodeIsSubmittedLikeATypedOneAndItsErrorLeavesTheScanScreen() {
		accessCodeScreen();
		Activity scan = driver.tap("Scan a code");
		assertShows(scan, "Scanner");
		scan.findViewById(R.id.scan_socket_mobile).performClick();
		// The device's screen is a BaseActivity hosting SocketMobileFragment in contentbox1.
		assertTrue(((BaseActivity) driver.follow()).getSupportFragmentManager().findFragmentById(R.id.contentbox1) instanceof SocketMobileFragment);

		// The device fails: its screen closes with the message, back on the scan screen.
		assertTrue(SktScanApi.fail(-47));
		// A device failure closes only the device screen; the scan screen stays open and is the
		// next one back.
		assertTrue(driver.follow().isFinishing());
		assertEquals(scan.getString(R.string.somethingwrong), ShadowToast.getTextOfLatestToast());
		assertEquals(scan, driver.back());
		assertFalse(scan.isFinishing());

		// It reads a code, which the scan screen hands to the access-code screen.
		scan.findViewById(R.id.scan_socket_mobile).performClick();
		driver.follow();
		assertTrue(SktScanApi.decode("AUTUMN"));
		// After a decode the device screen and then the scan screen each finish, hence two steps
		// back before the launcher the code opened.
		assertTrue(driver.follow().isFinishing());
		assertTrue(driver.back().isFinishing());
		Activity screen = driver.back();

		assertEquals(Launcher.class, screen.getClass());
		assertShows(screen, "Activity Feed", "Questions", "Polls");
		assertEquals("AUTUMN", backend.requests("containerapps").get(0).params.get("accesscode"));
	}

	@Test
	public void aLostCodeIsMailedToAKnownAddress() {
		accessCodeScreen();
		Activity screen = driver.tap("Lost your access code?");
		assertEquals(TelratixLostAccessCodeActivity.class, screen.getClass());
		EditText email = (EditText) screen.findViewById(R.id.access_code_lost_email_input);
		assertEquals("E-mail address", email.getHint().toString());

		// An address without a top-level domain is refused on the device, with a toast and no
		// request to accesscode/lost.
		email.setText("anna@example");
		driver.tap("Send");
		assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.requests("accesscode/lost").size());

		email.setText("nobody@example.com");
		driver.tap("Send");
		// An unknown address gets a dialog from the server's answer, and nothing is recorded as
		// mailed.
		assertEquals("No events with accesscode for this e-mail address found.", message(ShadowDialog.getLatestDialog()));
		assertTrue(backend.lostCodeMails().isEmpty());

		email.setText("anna@example.com");
		driver.tap("Send");
		assertEquals("Your access codes have been mailed to you.", message(ShadowDialog.getLatestDialog()));
		assertEquals("anna@example.com", backend.lostCodeMails().get(0).get("email"));
		// A known address gets one mail whose codes are joined by commas, covering all three codes
		// the backend knows for it.
		assertEquals("SPRING,AUTUMN,MEMBERS", backend.lostCodeMails().get(0).get("accesscodes"));
	}

	@Test
	public void aBrandsCodeEndsOnItsTimelineWhoseCardsKeepTheirVenues() {
		accessCodeScreen();
		Activity screen = enter("HARBOUR");
		// A brand's code lands on a timeline, not a launcher; each card shows the event name with
		// its venue name.
		assertEquals(TelratixEventTimelineActivity.class, screen.getClass());
		assertShows(screen, "Harbour Days", "Quay Pavilion", "Harbour Nights", "Dock Theatre");

		screen = driver.tap("Harbour Nights");
		assertEquals(Launcher.class, screen.getClass());
		assertShows(screen, "Questions", "Polls");

		// Back on the timeline from the recent events, after the event was fetched.
		driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
		// Reopened from the recent events, the brand's event leads back to its timeline, with the
		// venue still shown on its card.
		screen = driver.tap("Harbour Nights");
		assertEquals(TelratixEventTimelineActivity.class, screen.getClass());
		assertShows(screen, "Harbour Nights", "Dock Theatre");
	}

	@Test
	public void anEventThatAsksForALoginOpensAfterIt() {
		// A device with a fingerprint, so the first login offers it.
		ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
		// Both flags are needed: detected hardware with no enrolled fingerprint would not count as
		// a device that has one.
		fingerprints.setIsHardwareDetected(true);
		fingerprints.setHasEnrolledFingerprints(true);
		accessCodeScreen();
		Activity screen = enter("MEMBERS");
		assertEquals(TelratixLoginActivity.class, screen.getClass());
		// No toast yet, so the login screen opened without any earlier error message.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.login_username_input)).setText("anna@example.com");
		((EditText) screen.findViewById(R.id.login_password_input)).setText("wrong");
		screen = driver.tap(screen.getString(R.string.login_action_login));
		assertEquals(FingerprintActivity.class, screen.getClass());
		// The fingerprint offer comes between the tap and the login's answer; accepting it
		// finishes that screen, and back returns to the login with the refusal toast.
		assertTrue(driver.tap("Use my fingerprint").isFinishing());
		screen = driver.back();
		assertEquals(TelratixLoginActivity.class, screen.getClass());
		assertEquals("The login or the password is not right.", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.login_username_input)).setText("anna@example.com");
		((EditText) screen.findViewById(R.id.login_password_input)).setText("summit2025");
		screen = driver.tap(screen.getString(R.string.login_action_login));

		assertEquals(Launcher.class, screen.getClass());
		assertShows(screen, "Activity Feed", "Polls");
	}
}
