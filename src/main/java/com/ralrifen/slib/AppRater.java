/*
 * Shows the rate dialog only when Bridge's shared StateManager exists and its CanRate rule holds.
 * LaunchRater makes that check on the calling thread, then posts ShowRateDialog to the UI thread.
 * Rate and No, thanks both call DontAskToRateAgain, while Remind me later closes the dialog and
 * leaves the state unchanged, so CanRate decides again on the next call.
 */
package com.ralrifen.slib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralrifen.hollywood_slots_pokies.R;

/**
 * Asks the player to rate the app when StateManager's rate rule holds. It uses the StateManager
 * that Bridge.SetContext made, since each new StateManager counts a launch.
 */
public class AppRater {

	/**
	 * Owns the dialog and starts the store activity; _context supplies strings and the package
	 * name.
	 */
	private Activity _activity;
	private Context _context;

	public AppRater(Activity activity, Context context) {

		_activity = activity;
		_context = context;
	}

	// Callable from the game's thread; the dialog is shown on the UI thread.
	public void LaunchRater() {

		final StateManager stateManager = Bridge.GetStateManager();

		// With no StateManager or a false CanRate, nothing is posted and no state changes.
		if (stateManager == null || !stateManager.CanRate()) {
			return;
		}

		_activity.runOnUiThread(new Runnable() {
			public void run() {
				ShowRateDialog(stateManager);
			}
		});
	}

	private void ShowRateDialog(final StateManager stateManager) {

		// The title and button reuse app_name, so a name of Slots gives the title "Rate Slots".
		String appName = _context.getString(R.string.app_name);

		new AlertDialog.Builder(_activity)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy playing " + appName
						+ ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						_activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + _context.getPackageName())));
						stateManager.DontAskToRateAgain();
					}
				})
				.setNeutralButton("Remind me later", null)
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stateManager.DontAskToRateAgain();
					}
				})
				.show();
	}
}
