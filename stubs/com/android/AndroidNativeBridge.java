package com.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity player's plug-in activity, which the Unity build supplies and is not
 * rebuilt here. It is a plain Activity that only logs the cloud message hook.
 */
public class AndroidNativeBridge extends Activity {

	public void initCloudMessage(String str) {
		Log.i("AndroidNativeBridge", "initCloudMessage " + str);
	}
}
