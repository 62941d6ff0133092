/*
 * Checks that StateManager keeps game state across instances, and how it picks a sync item against
 * the keyword counts in config.json.
 */
package com.ralrifen.slib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {

	/**
	 * A plain Activity is enough, since StateManager is built from the activity alone.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

	@Test
	public void gameStateKeepsItsValuesAcrossANewStateManager() {
		StateManager state = new StateManager(activity);
		state.StoreGameSessionID("session-7");
		state.IncrementGameStep();
		state.UpdateGameCreditsFactor(25000);

		// A second instance reads the stored values. The launch count is 2 because each
		// construction counts one, and bonus coins read 1500 without being set.
		StateManager next = new StateManager(activity);
		assertEquals("session-7", next.GetGameSession());
		assertEquals(1, next.GetCurrentGameLevel());
		assertEquals(2, next.GetCurrentGameStep());
		assertEquals(1500, next.GetGameBonusCoins());
		assertEquals(25000, next.GetGameCreditFactor());
		assertEquals(2, next.GetLaunchCount());
	}

	@Test
	public void aKeywordsLimitIsTheSumOfItsRepsUpToTheItem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File log = AppHost.syncLog("config.json");
		log.getParentFile().mkdirs();
		// config.json holds the counts: keyword a used once, b once.
		Files.writeString(log.toPath(), "{\"a\":1,\"b\":1}");

		StateManager state = new StateManager(activity);
		// Per the test name, each item's limit for its keyword is the sum of reps so far. p.a1
		// gets limit 1 at count 1 and p.b limit 1 at count 1, so both are skipped; p.a2 gets 1+2=3
		// against 1 and is chosen.
		state.GetSyncItem("{\"items\":[{\"pack\":\"p.a1\",\"keyw\":\"a\",\"rep\":1},"
				+ "{\"pack\":\"p.b\",\"keyw\":\"b\",\"rep\":1},{\"pack\":\"p.a2\",\"keyw\":\"a\",\"rep\":2}]}",
				SyncManager.RG_SYNC);

		assertEquals("p.a2", state.GetCurrentlySyncingItemPackage());
	}
}
