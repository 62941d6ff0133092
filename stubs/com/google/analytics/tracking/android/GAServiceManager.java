package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v3's dispatcher: there is no analytics service, so dispatching
 * only logs.
 */
public class GAServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void dispatchLocalHits() {
		Log.i(EasyTracker.TAG, "dispatchLocalHits");
	}
}
