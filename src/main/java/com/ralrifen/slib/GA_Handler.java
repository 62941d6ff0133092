/*
 * Forwards game events and lifecycle calls to the single EasyTracker instance. Every event goes
 * under one category, and onPause flushes any hits still queued.
 */
package com.ralrifen.slib;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Reports the library's events and the activity's start and stop to Google Analytics v3 through
 * EasyTracker.
 */
public class GA_Handler {

	/**
	 * The category that every event sent through sendActivityEvent carries.
	 */
	private static final String EVENT_CATEGORY = "slib";

	private Activity _activity;
	private EasyTracker _tracker;

	/**
	 * Only the activity is kept, for the start and stop calls; the tracker is fetched once through
	 * the context.
	 */
	public GA_Handler(Activity activity, Context context, StateManager stateManager) {

		_activity = activity;
		_tracker = EasyTracker.getInstance(context);
	}

	public void sendActivityEvent(String event, long optInfo) {

		// The label is always null and optInfo becomes the value, so optInfo 33 gives an
		// eventValue of 33.
		_tracker.send(MapBuilder.createEvent(EVENT_CATEGORY, event, null, optInfo).build());
	}

	public void onStart() {
		_tracker.activityStart(_activity);
	}

	public void onStop() {
		_tracker.activityStop(_activity);
	}

	// Hits kept while the app is in the foreground are sent when it goes to the background.
	public void onPause() {
		GAServiceManager.getInstance().dispatchLocalHits();
	}

	public void onResume() {
	}
}
