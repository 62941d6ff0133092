/*
 * Sets up the daily reminder and posts it. setAlarm registers a repeating broadcast aimed at this
 * receiver. Each onReceive builds an intent that opens MainActivity with the notification extra
 * and wraps it in a PendingIntent. It then makes sure the channel exists and posts the
 * notification under a fixed id.
 */
package com.ralrifen.slib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrifen.hollywood_slots_pokies.R;

/**
 * Brings the player back: a daily alarm posts a notification whose tap starts MainActivity in
 * the notification sync mode.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "slib";
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent launch = new Intent(context, MainActivity.class);
		// This extra marks the launch as a notification launch; NotificationTest then sees
		// IsNotificationSync give NTF_SYNC.
		launch.putExtra(MainActivity.EXTRA_MESSAGE_LABEL, MainActivity.EXTRA_MESSAGE_NTF);
		// NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP reuses a
		// running MainActivity and drops activities above it.
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 plus UPDATE_CURRENT keeps one PendingIntent and refreshes its extras; the
		// IMMUTABLE flag is required when targeting Android 12 and later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String appName = context.getString(R.string.app_name);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists under this id adds no second channel, so this
		// runs on every broadcast.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
				NotificationManager.IMPORTANCE_DEFAULT));

		Notification notification = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(appName)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		// With the fixed id 1, a new reminder replaces one the player has not opened.
		manager.notify(NOTIFICATION_ID, notification);
	}

	// Repeats about once a day from a day after now; setting it again replaces the earlier alarm.
	public void setAlarm(Context context) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, SampleAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);

		// RTC_WAKEUP wakes the device; inexact delivery lets the system batch the alarm, so the
		// first reminder comes around now plus 24 hours.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
	}
}
