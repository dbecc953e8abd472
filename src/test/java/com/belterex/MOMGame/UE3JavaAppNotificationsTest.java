/*
 * Schedules, posts and cancels local notifications through UE3JavaAppNotifications and checks the
 * results in the alarm manager, the notification manager and the game's UE3.db. The tables
 * notifications and key_values are read directly to count rows.
 */
package com.belterex.MOMGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppNotificationsTest
{
	private UE3JavaApp app;
	private SQLiteDatabase db;

	@Before
	public void startGame()
	{
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// The game's own database is opened directly so its tables can be read and a broken row
		// written.
		db = SQLiteDatabase.openDatabase(app.getDatabasePath("UE3.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private List<Notification> posted()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void eachNotificationHasItsAlarmWhichStartsTheServiceThatPostsWhatIsDue()
	{
		// Delays are in seconds: 3600 here and 0 on the next line.
		UE3JavaAppNotifications.AppNotifications.ScheduleLocalNotification(0, "Later", "In an hour", new String[] {"quest", "2"}, 3600);
		UE3JavaAppNotifications.AppNotifications.ScheduleLocalNotification(0, "Due", "Now", new String[] {"quest", "1"}, 0);
		// Written straight into the table, so it gets no alarm, and its show_time can't be read as
		// a time.
		ContentValues unreadable = new ContentValues();
		unreadable.put("title", "Broken");
		unreadable.put("message", "Unreadable time");
		unreadable.put("show_time", "0 o'clock");
		db.insert("notifications", null, unreadable);

		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Only the two scheduled notifications have alarms.
		assertEquals(2, alarms.size());
		ScheduledAlarm now = alarms.get(0).getTriggerAtMs() < alarms.get(1).getTriggerAtMs() ? alarms.get(0) : alarms.get(1);
		long later = Math.max(alarms.get(0).getTriggerAtMs(), alarms.get(1).getTriggerAtMs());
		// 3600 seconds is 3,600,000 ms between the two alarms, with 1000 ms allowed either way.
		assertEquals(3600000, later - now.getTriggerAtMs(), 1000);

		// The service is started with the intent saved in the earlier alarm.
		Intent start = shadowOf(now.operation).getSavedIntent();
		// Scheduled after that alarm was set, yet it is also due when the service runs.
		UE3JavaAppNotifications.AppNotifications.ScheduleLocalNotification(0, "Also due", "Posted in the same millisecond", new String[0], 0);
		ServiceController<UE3JavaNotificationService> service = Robolectric.buildService(UE3JavaNotificationService.class, start);
		service.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		// "Due" and "Also due" are posted; "Later" and the broken row are not.
		assertEquals(2, posted().size());
		Notification due = posted().get(posted().get(0).extras.getString(Notification.EXTRA_TITLE).equals("Due") ? 0 : 1);
		assertEquals("Now", due.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.notify_icon, due.getSmallIcon().getResId());
		assertEquals("Later", app.getDatabase().getUpcomingNotification().get("title"));
		// One row is left: both posted rows and the broken row are gone and "Later" remains.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "notifications"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void cancellingByKeyRemovesEveryNotificationWithThatKeyAndCancellingAllRemovesTheRest()
	{
		UE3JavaAppNotifications notifications = UE3JavaAppNotifications.AppNotifications;
		notifications.ScheduleLocalNotification(0, "A", "a", new String[] {"quest", "1"}, 60);
		// Key arrays are key/value pairs: A stores one pair, B two and C one, and C's trailing
		// unpaired "odd" is not stored, giving 4.
		notifications.ScheduleLocalNotification(0, "B", "b", new String[] {"daily", "1", "quest", "2"}, 120);
		notifications.ScheduleLocalNotification(0, "C", "c", new String[] {"daily", "2", "odd"}, 180);
		assertEquals(4, DatabaseUtils.queryNumEntries(db, "key_values"));

		// Removes A and B, which share the key quest, together with their three key rows.
		notifications.CancelScheduledLocalNotification("quest");
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "notifications"));
		assertEquals("C", app.getDatabase().getUpcomingNotification().get("title"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "key_values"));

		// Clears the notifications and key rows that remain.
		notifications.CancelAllNotifications();
		assertNull(app.getDatabase().getUpcomingNotification());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "key_values"));
	}

	@Test
	public void theAlarmReceiverPostsANotificationThatOpensTheGame()
	{
		// The receiver is sent a broadcast directly, with no alarm first.
		app.sendBroadcast(new Intent(app, UE3AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, posted().size());
		Intent opens = shadowOf(posted().get(0).contentIntent).getSavedIntents()[0];
		assertEquals(UE3JavaApp.class.getName(), opens.getComponent().getClassName());
	}
}
