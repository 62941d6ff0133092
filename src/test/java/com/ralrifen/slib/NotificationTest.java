/*
 * Checks both halves of the return reminder. A start records the package in ncl.json and schedules
 * the daily alarm. Firing that alarm posts a notification whose tap launches MainActivity in the
 * notification sync mode.
 */
package com.ralrifen.slib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void aStartMarksThePackageAndSetsTheDailyAlarm() throws Exception {
		AppHost.start(null);

		File ncl = AppHost.syncLog("ncl.json");
		// After one start, ncl.json maps this app's package to "0".
		assertEquals("{\"com.ralrifen.hollywood_slots_pokies\":\"0\"}", Files.readString(ncl.toPath()));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// A repeating interval of one day, aimed at SampleAlarmReceiver.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(SampleAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theAlarmPostsANotificationThatStartsANotificationLaunch() throws Exception {
		AppHost.start(null);
		// send fires the alarm's PendingIntent; idle then lets the receiver run.
		shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Slots", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Statics are reset before the tap's launch, so the mode comes from the intent's extra and
		// not from the previous start.
		AppHost.newProcess();
		Robolectric.buildActivity(MainActivity.class, tap).setup();
		assertEquals(SyncManager.NTF_SYNC, Bridge.IsNotificationSync());
	}
}
