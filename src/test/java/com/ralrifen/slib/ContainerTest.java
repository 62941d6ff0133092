/*
 * Checks what the app's default container gives after it opens: readiness, the game config, sync
 * item data by package, and a value a macro computes.
 */
package com.ralrifen.slib;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContainerTest {

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void afterStartTheContainersConfigIsReady() {
		AppHost.start(null);

		assertEquals(1, Bridge.IsGTMReady());
		// The config is the container's JSON text, e.g. bonus_coins 1500 and credit_factor 40000.
		assertEquals("{\"bonus_coins\":1500,\"credit_factor\":40000}", Bridge.GetConfig());
	}

	@Test
	public void additionalSyncItemDataIsReadByPackageOnceGtmIsReady() {
		// Only create runs, so the container's posted load has not happened yet and the lookup
		// reads "".
		Robolectric.buildActivity(MainActivity.class).create();
		assertEquals("", Bridge.GetAdditionalSyncItemData("com.example.slots.fruits"));

		// Running the looper performs the load; a package the container lacks still reads "".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"title\":\"Fruit Slots\",\"bonus\":500}", Bridge.GetAdditionalSyncItemData("com.example.slots.fruits"));
		assertEquals("", Bridge.GetAdditionalSyncItemData("com.example.other"));
	}

	@Test
	public void aValueNamingTheGetPackageNameMacroReadsAsThePackage() {
		AppHost.start(null);

		// The value comes from a macro handler the app registers, which gives the package name.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
				ContainerHolder.getContainer().getString("app_package"));
	}
}
