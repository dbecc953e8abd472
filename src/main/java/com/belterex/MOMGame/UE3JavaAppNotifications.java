package com.belterex.MOMGame;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Forwards notification requests to the activity's database, and sets an alarm that starts
 * UE3JavaNotificationService to show each notification at its time.
 */
public class UE3JavaAppNotifications {

    // Reference to the UE3JavaApp object
	private UE3JavaApp mActivityContext;

    // Application context
    private Context mApplicationContext;

    /**
     * Static instance slot; it starts as null.
     */
    public static UE3JavaAppNotifications AppNotifications = null;

	UE3JavaAppNotifications() {
	}

    /**
     * Init must run before any scheduling or cancel call, because those methods dereference
     * mActivityContext.
     */
    void Init(Context InContext, UE3JavaApp InActivityContext) {
        mApplicationContext = InContext;
        mActivityContext = InActivityContext;
    }

	void RegisterLocalNotifications() {
		Logger.LogOut("registering local notifications");

	}

	/**
	 * KeysAndParams holds alternating key/value pairs, and SecondsOffset is counted from now.
	 */
	void ScheduleLocalNotification(int Icon, String Title, String Message, String[] KeysAndParams, int SecondsOffset)
	{
		UE3JavaDatabase db = mActivityContext.getDatabase();
		db.addNotification(Icon, Title, Message, SecondsOffset, KeysAndParams);

		// The request code is the due second, so a later notification's alarm does not replace an
		// earlier one's.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.SECOND, SecondsOffset);
		Intent service = new Intent(mApplicationContext, UE3JavaNotificationService.class);
		PendingIntent start = PendingIntent.getService(mApplicationContext, (int) (due.getTimeInMillis() / 1000), service, 0);
		AlarmManager alarms = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, due.getTimeInMillis(), start);
	}

	void CancelAllNotifications() {
		UE3JavaDatabase db = mActivityContext.getDatabase();
		db.removeAllNotifications();
	}

	/**
	 * Removes every notification that has a key/value row with this key.
	 */
	void CancelScheduledLocalNotification(String Key) {
		UE3JavaDatabase db = mActivityContext.getDatabase();
		db.removeNotification(Key);
	}

}
