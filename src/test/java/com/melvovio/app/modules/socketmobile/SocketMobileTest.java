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
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.ScanFragment;
import com.melvovio.nbcuus300000594.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppBackend;

/** The scanner device's screen, opened for request 145 from the camera scanner, which reads its result there. */
@RunWith(RobolectricTestRunner.class)
public class SocketMobileTest {

	private static final int SOCKET_MOBILE = 145;

	private AppBackend backend;
	private final AppDriver driver = new AppDriver();
	private Activity scan;

	@Before
	public void setUp() throws Exception {
		backend = new AppBackend().start();
		AppDriver.load("5001");
		scan = driver.start(BaseActivity.class, new Intent().putExtra("clazz", ScanFragment.class.getName()));
		Navigation.openForResult((BaseActivity) scan, new Intent(), Navigation.SOCKET_MOBILE, "", SOCKET_MOBILE);
		assertTrue(((BaseActivity) driver.follow()).getSupportFragmentManager().findFragmentById(R.id.contentbox1) instanceof SocketMobileFragment);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void theScannersCodeIsTheCameraScannersResult() {
		assertFalse("the device arrived", ShadowDialog.getLatestDialog().isShowing());
		assertTrue(SktScanApi.decode("EV-5001-0042"));
		assertTrue(driver.follow().isFinishing());
		driver.back();
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("EV-5001-0042", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
	}

	@Test
	public void anErrorClosesTheScreenWithItsMessage() {
		assertTrue(SktScanApi.fail(-47));
		assertTrue(driver.follow().isFinishing());
		assertEquals(scan.getString(R.string.somethingwrong), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(driver.back()).getResultCode());
	}
}
