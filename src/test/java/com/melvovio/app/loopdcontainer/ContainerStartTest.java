package com.melvovio.app.loopdcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melvovio.app.AppDriver;
import com.melvovio.app.SplashPicker;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.nbcuus300000594.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.AppBackend;

/**
 * The container build's start (built with -Dloopdapp=true, run apart from the suite): the wizard,
 * the access code, the event's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerStartTest {

	@Test
	public void anAccessCodeOpensItsEvent() throws Exception {
		AppBackend backend = new AppBackend().start();
		try {
			AppDriver driver = new AppDriver();
			Activity screen = driver.start(SplashPicker.class, new Intent(Intent.ACTION_MAIN));
			assertEquals(TelratixWizardActivity.class, screen.getClass());
			driver.tap("wizard_action_allow_location");
			screen = driver.tap("wizard_action_ready");
			assertEquals(TelratixAccessCodeActivity.class, screen.getClass());

			((EditText) screen.findViewById(R.id.access_code_input)).setText("AUTUMN");
			screen.findViewById(R.id.access_code_ok).performClick();
			screen = driver.follow();
			assertEquals(Launcher.class, screen.getClass());
			assertTrue(AppDriver.visibleTexts(screen).toString(),
					AppDriver.visibleTexts(screen).containsAll(Arrays.asList("Activity Feed", "Questions", "Polls")));
		} finally {
			backend.stop();
		}
	}
}
