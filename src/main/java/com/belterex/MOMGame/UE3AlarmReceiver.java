/*
 * Turns a fired alarm broadcast into a status-bar notification; tapping it opens UE3JavaApp with
 * that activity's declared parent activities rebuilt beneath it on the back stack.
 */
package com.belterex.MOMGame;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public final class UE3AlarmReceiver extends BroadcastReceiver{

	// Called when a scheduled local notification alarm fires
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.LogOut("[NOTIFICATION] Receiving Scheduled Local Notification");

	    Intent targetIntent = new Intent(context, UE3JavaApp.class);
	    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	    stackBuilder.addParentStack(UE3JavaApp.class);
	    stackBuilder.addNextIntent(targetIntent);
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one matching PendingIntent across alarms
	    // and refreshes its extras rather than creating another.
	    PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

	    NotificationCompat.Builder b = new NotificationCompat.Builder(context);
	    b.setSmallIcon(R.drawable.icon);
	    b.setContentTitle("Monstrocity");
	    b.setContentText("Assignment Due Soon!");
	    b.setContentIntent(contentIntent);
	       
	    NotificationManager notificationMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // The fixed id 0 makes each new alarm replace any earlier notification from this receiver
	    // instead of adding a second one.
	    notificationMgr.notify(0, b.build());
	}
		
}
