/*
 * Plays a full session, three launches with Bridge called as the game calls it. It prints each
 * answer to standard output instead of asserting.
 */
package com.ralrifen.slib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, not a test: Android starts MainActivity, then the game calls Bridge as Unity
 * does. Run it with the sync server stand-in up, as the README says; -Dexmsg=NTF launches it as
 * the return notification does.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		// Android logs go to standard output, alongside the answers.
		ShadowLog.stream = System.out;
		// The player's third launch, when the rate prompt may come; the first two only start and
		// finish.
		for (int launch = 1; launch < 3; launch++) {
			// Each start counts a launch; these two reach no Bridge call.
			AppHost.start(null).pause().stop().destroy();
		}
		// Without -Dexmsg the property is null, which makes a regular launch.
		ActivityController<MainActivity> controller = AppHost.start(System.getProperty("exmsg"));
		MainActivity activity = controller.get();

		Bridge.ClickSphere();
		// Waits while the value is still 0, the value before any report.
		show("IsSyncReady", AppHost.awaitPreload(0));
		Bridge.ClickCube();
		Bridge.ClickCylindr();
		show("GetConfig", Bridge.GetConfig());
		show("GetAdditionalSyncItemData", Bridge.GetAdditionalSyncItemData("com.example.slots.fruits"));
		Bridge.LaunchSync();
		// null when LaunchSync started nothing.
		Intent store = shadowOf(activity).getNextStartedActivity();
		show("LaunchSync started", store == null ? "nothing" : store.getAction() + " " + store.getData());
		Bridge.LaunchRater();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		show("LaunchRater showed", dialog == null ? "nothing" : shadowOf(dialog).getTitle() + " | "
				+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " | "
				+ dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + " | "
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		Bridge.SendEvent("level_up", 2L);
		// The stop sends activityStop to analytics.
		controller.pause().stop().destroy();
	}

	private static void show(String call, Object answer) {
		System.out.println("UnityHost: " + call + " -> " + answer);
	}
}
