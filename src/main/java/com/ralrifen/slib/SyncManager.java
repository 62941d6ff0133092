/*
 * StateManager chooses the item and keeps it in _CurrentlySyncingItem, which GetAdditionalSyncInfo
 * and LaunchSync read back. PreloadSync picks a URL by mode and starts a MapLoader, cancelling any
 * earlier loader. The loader's onPostExecute reports to Bridge.SetReady. Both URLs are static and
 * are set through SetSyncURLs.
 */
package com.ralrifen.slib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

/**
 * Preloads the sync map, picks its item through StateManager's rules and launches the item's store
 * page. The map comes from syncI in the regular mode and from syncP in the notification mode.
 */
public class SyncManager {

	public static final int RG_SYNC = 0;
	/**
	 * Only this value selects syncP; any other mode, 0 or otherwise, reads syncI.
	 */
	public static final int NTF_SYNC = 1;

	private Activity _activity;
	private StateManager _StateManager;
	// Per process: the container hands them on once, and a recreated activity gets a new SyncManager.
	private static String _SyncI_URL = null;
	private static String _SyncP_URL = null;
	/**
	 * At most one loader per SyncManager; starting another cancels it first.
	 */
	private MapLoader _mapLoader = null;

	public SyncManager(Activity activity, Context context, StateManager stateManager) {

		_activity = activity;
		_StateManager = stateManager;
	}

	public void SetSyncURLs(String syncI, String syncP) {

		_SyncI_URL = syncI;
		_SyncP_URL = syncP;
	}

	// Downloads the map off the UI thread, then reports through Bridge.SetReady whether an item is
	// ready. Nothing happens while the sync condition fails or the map's URL is not known.
	public void PreloadSync(int mode) {

		// e.g. mode 1 takes _SyncP_URL; mode 0 takes _SyncI_URL.
		String url = (NTF_SYNC == mode) ? _SyncP_URL : _SyncI_URL;

		// Bridge's ready value is left as it was, so a caller polling it sees no report.
		if (!_StateManager.CanSync() || url == null) {
			Log.i("test", "SyncManager - no preload, url " + url);
			return;
		}

		if (_mapLoader != null) {
			// A cancelled AsyncTask never runs onPostExecute, so the older download cannot report
			// after the newer one.
			_mapLoader.cancel(true);
		}
		_mapLoader = new MapLoader(mode);
		// doInBackground runs on a worker thread and onPostExecute on the UI thread.
		_mapLoader.execute(url);
	}

	// The chosen item as JSON text, or null when there is none.
	public String GetAdditionalSyncInfo() {

		JSONObject item = _StateManager._CurrentlySyncingItem;
		// toString gives compact JSON of the whole item.
		return (item != null) ? item.toString() : null;
	}

	// Opens the chosen item's store page and counts the launch.
	public void LaunchSync() {

		// With no item chosen, no activity starts and no counters move.
		if (_StateManager._CurrentlySyncingItem == null) {
			return;
		}

		String pack = _StateManager.GetCurrentlySyncingItemPackage();
		_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));

		// Counting happens only after startActivity returns; SyncTest then finds the item's
		// keyword counted in config.json, e.g. {"fruits":1}.
		_StateManager.RecordToMapLog();
		_StateManager.IncrementSyncLaunch();
	}

	// The preload needs nothing when the activity pauses or resumes.
	public void onPause() {
	}

	public void onResume() {
	}

	// A preload still running never reports into the destroyed activity.
	public void onDestroy() {

		if (_mapLoader != null) {
			// Cancelling a task that has already finished does nothing.
			_mapLoader.cancel(true);
		}
	}

	private class MapLoader extends AsyncTask<String, Void, String> {

		private final int _mode;

		MapLoader(int mode) {
			_mode = mode;
		}

		@Override
		protected String doInBackground(String... urls) {

			StringBuilder map = new StringBuilder();
			// URL.openStream serves both http and file URLs; the tests use both. readLine drops
			// line endings, and each line gets '\n' back.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(urls[0]).openStream(), "UTF-8"))) {
				String line;
				while ((line = reader.readLine()) != null) {
					map.append(line).append('\n');
				}
			} catch (IOException e) {
				// Any IOException, including a 404 from the HTTP server, gives null; an empty file
				// gives "" instead.
				Log.i("test", "SyncManager - map download failed " + e);
				return null;
			}
			return map.toString();
		}

		@Override
		protected void onPostExecute(String map) {

			// The item is picked on the UI thread.
			boolean ready = (map != null) && (_StateManager.GetSyncItem(map, _mode) != null);
			// Reports 1 when an item is ready and 0 when none is.
			Bridge.SetReady(ready ? 1 : 0);
		}
	}
}
