/*
 * Helpers that play the host's part. They start MainActivity under Robolectric and serve map files
 * over local HTTP. They also wait for the background preload and reset statics that a new process
 * would start without. Each test calls newProcess before start, so state from earlier tests does
 * not carry over.
 */
package com.ralrifen.slib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.tagmanager.TagManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Does the host's part: Android starts MainActivity, and the sync server serves its maps. */
class AppHost {

	/** The folder the sync server stand-in serves, on the port that the default container names. */
	static HttpServer serveSyncMaps(File folder) throws Exception {
		// The port is fixed and bound to loopback only; a second bind fails while a server is up,
		// so SyncTest stops the server after each test.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under the folder, e.g. /none.json maps to
			// folder/none.json.
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A length of -1 means no body. A missing file gives 404, and an empty file gives 200
			// with no body, because 0 would mean chunked.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** A file of StateManager's sync logs on external storage (config.json, ncl.json). */
	static File syncLog(String name) {
		// The path only resolves to something usable once external storage is mounted, as start
		// arranges.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.proactive/files/" + name);
	}

	/** Starts MainActivity with external storage mounted, and lets the container open. */
	static ActivityController<MainActivity> start(String exmsg) {
		// StateManager writes its logs on external storage, so storage is mounted before the
		// activity is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (exmsg != null) {
			intent.putExtra(MainActivity.EXTRA_MESSAGE_LABEL, exmsg);
		}
		// setup runs create, start, postCreate, resume and visible in order.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Runs posted main-looper work, such as the container's load, so the container is ready
		// when start returns.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs the main looper while IsSyncReady gives pending, for four seconds at most. */
	static int awaitPreload(int pending) throws InterruptedException {
		// 200 rounds of 20 ms give four seconds. Each idle delivers an onPostExecute that has
		// arrived; on timeout the pending value comes back.
		for (int i = 0; i < 200 && Bridge.IsSyncReady() == pending; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Bridge.IsSyncReady();
	}

	/** Clears what the process keeps in statics, as a new process of the app would have it. */
	static void newProcess() throws Exception {
		// Each field names a static that a real process would start fresh; renaming one makes
		// setStatic throw NoSuchFieldException.
		setStatic(MainActivity.class, "containerInitialized", false);
		// Clearing the instance makes the next start open its container anew.
		setStatic(TagManager.class, "instance", null);
		setStatic(ContainerHolder.class, "_container", null);
		setStatic(Bridge.class, "_GTM_Handler", null);
		setStatic(Bridge.class, "_GTMReady", 0);
		setStatic(Bridge.class, "_isNotificationSync", 0);
		setStatic(SyncManager.class, "_SyncI_URL", null);
		setStatic(SyncManager.class, "_SyncP_URL", null);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on that class; setAccessible reaches private
		// ones, and the null target works because they are static.
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
