/*
 * Runs several launches within one test process. Each launchAndRate starts MainActivity again, and
 * each start counts a launch, then asks Bridge for the rate dialog. The dialog first appears on
 * the third launch.
 */
package com.ralrifen.slib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	private static AlertDialog launchAndRate() {
		AppHost.start(null);
		Bridge.LaunchRater();
		// Gives the test's most recent dialog, so a call that shows nothing new returns the
		// earlier one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets what the click posted, such as the store activity, run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog thirdLaunch() {
		launchAndRate();
		launchAndRate();
		return launchAndRate();
	}

	@Test
	public void theThirdLaunchAsksAndRateOpensThisAppsStorePage() {
		// The first two launches show no dialog.
		assertNull(launchAndRate());
		assertNull(launchAndRate());
		AlertDialog dialog = launchAndRate();

		assertEquals("Rate Slots", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.ralrifen.hollywood_slots_pokies",
				shadowOf(Bridge.GetActivity()).getNextStartedActivity().getDataString());
	}

	@Test
	public void afterNoThanksTheNextLaunchDoesNotAsk() {
		AlertDialog dialog = thirdLaunch();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);

		// The same object means no new dialog was shown.
		assertSame(dialog, launchAndRate());
	}

	@Test
	public void afterLaterTheNextLaunchAsksAgain() {
		AlertDialog dialog = thirdLaunch();
		click(dialog, AlertDialog.BUTTON_NEUTRAL);

		// A different object means a new dialog appeared.
		assertNotSame(dialog, launchAndRate());
	}
}
