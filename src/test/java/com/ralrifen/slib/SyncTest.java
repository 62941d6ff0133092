/*
 * Drives preloads end to end against the local map server and temporary map files. The tests cover
 * a regular start, a relaunch and a cancel at destroy, plus filtering, the notification mode,
 * launching and bad maps.
 */
package com.ralrifen.slib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Rule
	public TemporaryFolder maps = new TemporaryFolder();

	private HttpServer server;

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
		// The path is relative to the working directory; the default container's URLs point at
		// this server.
		server = AppHost.serveSyncMaps(new File("stubs/sync"));
	}

	@After
	public void stopServer() {
		// stop(0) frees the port at once for the next test's server.
		server.stop(0);
	}

	private static int preload() throws InterruptedException {
		// -1 is a pending marker, so awaitPreload can tell when the report of 1 or 0 arrives;
		// ClickSphere starts the preload here.
		Bridge.SetReady(-1);
		Bridge.ClickSphere();
		return AppHost.awaitPreload(-1);
	}

	private static String item() {
		return Bridge.GetAdditionalSyncInfo();
	}

	private String mapUrl(String content) throws Exception {
		File map = maps.newFile();
		Files.writeString(map.toPath(), content);
		// A file URI lets MapLoader read the map directly, without the server.
		return map.toURI().toString();
	}

	@Test
	public void afterStartAPreloadNamesTheFirstEligibleItem() throws Exception {
		AppHost.start(null);

		assertEquals(1, preload());
		assertTrue(item(), item().contains("\"pack\":\"com.example.slots.fruits\""));
	}

	@Test
	public void aRelaunchInTheSameProcessStillPreloads() throws Exception {
		// The statics still hold the URLs, so a new SyncManager can preload without the container
		// handing them on again.
		AppHost.start(null).pause().stop().destroy();
		AppHost.start(null);

		assertEquals(1, preload());
	}

	@Test
	public void aPreloadStillRunningAtDestroyNeverReports() throws Exception {
		ActivityController<MainActivity> controller = AppHost.start(null);
		Bridge.SetReady(-1);
		Bridge.ClickSphere();
		// The pause lets the download start before destroy cancels it; the value then stays -1
		// through the whole wait.
		Thread.sleep(300);
		controller.destroy();

		assertEquals(-1, AppHost.awaitPreload(-1));
	}

	@Test
	public void installedPackagesAndKeywordsAtTheirLimitArePassedOver() throws Exception {
		File log = AppHost.syncLog("config.json");
		log.getParentFile().mkdirs();
		// Keyword wild is already at 1, its item's limit of 1, and the fruits package is
		// installed, so gold is the one left.
		Files.writeString(log.toPath(), "{\"wild\":1}");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.slots.fruits";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		AppHost.start(null);
		String map = mapUrl("{\"items\":[{\"pack\":\"com.example.slots.fruits\",\"keyw\":\"fruits\",\"rep\":2},"
				+ "{\"pack\":\"com.example.slots.wild\",\"keyw\":\"wild\",\"rep\":1},"
				+ "{\"pack\":\"com.example.slots.gold\",\"keyw\":\"gold\",\"rep\":1}]}");
		// The same map serves both modes.
		Bridge.SetSyncURLs(map, map);

		assertEquals(1, preload());
		assertTrue(item(), item().contains("com.example.slots.gold"));
	}

	@Test
	public void aNotificationLaunchTakesTheNotificationMapOnce() throws Exception {
		AppHost.start(MainActivity.EXTRA_MESSAGE_NTF);

		// The first preload uses the notification map, which gives gold; the second falls back to
		// the regular map, which gives fruits.
		assertEquals(1, preload());
		assertTrue(item(), item().contains("com.example.slots.gold"));
		assertEquals(1, preload());
		assertTrue(item(), item().contains("com.example.slots.fruits"));
	}

	@Test
	public void launchSyncOpensTheStorePageAndCountsTheLaunch() throws Exception {
		MainActivity activity = AppHost.start(null).get();
		preload();

		Bridge.LaunchSync();

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.slots.fruits", store.getDataString());
		File log = AppHost.syncLog("config.json");
		// Only the launched item's keyword is counted.
		assertEquals("{\"fruits\":1}", Files.readString(log.toPath()));
		assertEquals(2, Bridge.GetStateManager().GetSyncLaunchCount());
	}

	@Test
	public void anEmptyMalformedOrMissingMapGivesNoItem() throws Exception {
		AppHost.start(null);
		// An empty file, truncated JSON and a 404 from the server each give no item.
		for (String url : new String[] { mapUrl(""), mapUrl("{\"items\":[{\"pack\""), "http://localhost:8765/none.json" }) {
			Bridge.SetSyncURLs(url, url);

			// The URL is the failure message, which tells which case failed.
			assertEquals(url, 0, preload());
			// Bridge reports "" when there is no item.
			assertEquals("", item());
		}
	}

	@Test
	public void launchSyncWithoutAnItemStartsNothing() throws Exception {
		MainActivity activity = AppHost.start(null).get();

		Bridge.LaunchSync();

		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
