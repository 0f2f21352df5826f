/*
 * Drives the scan flow for event 5001 under Robolectric against a stub backend. setUp opens a
 * BaseActivity that hosts ScanFragment and taps its socket-mobile control, then follows to the
 * screen that starts and checks that it hosts SocketMobileFragment. The test sends a code through
 * SktScanApi.decode and checks that the scanner screen finishes. After going back, it checks that
 * the scan activity has finished with RESULT_OK and the same code in its SCAN_RESULT extra.
 */
package com.melvovio.app.modules.socketmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.SocketMobile.ScanAPI.SktScanApi;
import com.melvovio.app.AppDriver;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.utils.ScanFragment;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AppBackend;

/** The scanner device's screen, opened from the camera scanner's control, which takes its code as its own result. */
@RunWith(RobolectricTestRunner.class)
public class SocketMobileTest {

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private Activity scan;

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		// Runs before any activity starts, so the scan screen comes up with event 5001 loaded.
		AppDriver.load("5001");
		scan = driver.start(BaseActivity.class, new Intent().putExtra("clazz", ScanFragment.class.getName()));
		// The click starts the scanner screen as a separate activity, and driver.follow() on the
		// next line moves the driver onto it.
		scan.findViewById(R.id.scan_socket_mobile).performClick();
		assertTrue(((BaseActivity) driver.follow()).getSupportFragmentManager().findFragmentById(R.id.contentbox1) instanceof SocketMobileFragment);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void theScannersCodeIsTheCameraScannersResult() {
		// The assertion's message says the device is connected by this point, so no dialog may
		// still be showing before a code is sent.
		assertFalse("the device arrived", ShadowDialog.getLatestDialog().isShowing());
		assertTrue(SktScanApi.decode("EV-5001-0042"));
		assertTrue(driver.follow().isFinishing());
		// Going back returns to the scan activity, which by then must be finishing with the
		// scanned code as its result.
		driver.back();
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("EV-5001-0042", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
	}
}
