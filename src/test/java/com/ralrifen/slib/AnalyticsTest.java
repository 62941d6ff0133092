/*
 * Checks, through the EasyTracker that logs under GAv3, that MainActivity's start and stop and a
 * StateManager error event reach analytics.
 */
package com.ralrifen.slib;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	private static List<String> hits() {
		// Only the message text of each GAv3 log line, in order.
		return ShadowLog.getLogsForTag("GAv3").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void eventsAndTheActivitysStartAndStopReachAnalytics() {
		ActivityController<MainActivity> controller = AppHost.start(null);
		assertTrue(hits().toString(), hits().contains("activityStart com.ralrifen.slib.MainActivity"));

		// An error path of StateManager's: no item is chosen yet.
		Bridge.GetStateManager().GetCurrentlySyncingItemId();
		// The hit prints a HashMap whose key order is not fixed, so the test checks pieces of the
		// text instead of the whole line.
		assertTrue(hits().toString(), hits().stream().anyMatch(hit -> hit.contains("eventAction=Err_33.0")
				&& hit.contains("eventValue=33")));

		// Pause comes first, as in Android's order; the stop then logs activityStop.
		controller.pause().stop();
		assertTrue(hits().toString(), hits().contains("activityStop com.ralrifen.slib.MainActivity"));
	}
}
