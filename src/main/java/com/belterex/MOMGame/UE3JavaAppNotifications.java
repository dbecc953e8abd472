package com.belterex.MOMGame;

import android.content.Context;

/**
 * Forwards notification requests to the activity's database; here the rows are only stored, not
 * shown.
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
