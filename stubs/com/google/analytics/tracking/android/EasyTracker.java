package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker, which no registry serves; the analytics service
 * is not rebuilt. It logs each hit and activity change that it is given, under the tag "GAv3".
 */
public class EasyTracker {

	static final String TAG = "GAv3";

	private static EasyTracker instance = null;

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activityStop " + activity.getClass().getName());
	}

	/**
	 * Nothing is sent, unlike the real EasyTracker, which queues the hit for dispatch.
	 */
	public void send(Map<String, String> params) {
		Log.i(TAG, "hit " + params);
	}
}
