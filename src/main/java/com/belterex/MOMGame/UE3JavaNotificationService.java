/*
 * A started service that posts due local notifications stored in UE3JavaDatabase. Each start
 * command runs a NotifyTask on a background thread. The task repeatedly takes the upcoming row,
 * posts it if its show time has passed, deletes it, and stops at the first row still in the
 * future. Rows whose time cannot be parsed are deleted without being shown. When the task ends,
 * onPostExecute stops the service.
 */
package com.belterex.MOMGame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class UE3JavaNotificationService extends Service
{
    private static final String TAG = "UE3Notify";
    /**
     * Static, so the last id carries across tasks for the life of the process; it is seeded from
     * the truncated clock like the ids themselves.
     */
    private static int sLastNotificationId = (int) System.currentTimeMillis();

    private class NotifyTask extends AsyncTask<Context, Void, Void>
    {
        @Override
        protected Void doInBackground(Context... context)
        {
            // execute is called with the service itself, but the guard keeps a null or empty
            // argument from reaching the database.
            if(context.length < 1 || context[0] == null)
            {
                Log.e(TAG, "Invalid or no context passed to NotifyTask");
                return null;
            }

            UE3JavaDatabase database = new UE3JavaDatabase(context[0]);

            //Loop through all remaining notifications and display or prune them
            HashMap<String, Object> notify;
            // Each pass either deletes the row it fetched or returns, so the loop moves through
            // the table instead of fetching the same row forever.
            while((notify = database.getUpcomingNotification()) != null)
            {
                long rowId = (Long) notify.get("_id");
                String title = (String)notify.get("title");
                String message = (String)notify.get("message");
                String notifyStringTime = (String)notify.get("show_time");
                // show_time must follow UE3JavaDatabase.DATE_FORMAT, or the row is treated as
                // invalid below.
                SimpleDateFormat dateFormat = new SimpleDateFormat(UE3JavaDatabase.DATE_FORMAT, Locale.getDefault());
                Calendar notifyTime = Calendar.getInstance();
                try
                {
                    notifyTime.setTime(dateFormat.parse(notifyStringTime));
                }
                catch(ParseException exc)
                {
                    Log.e(TAG, "Parse exception getting notify time");
                    exc.printStackTrace();
                    // The bad row is removed before continuing, or the next fetch would return it
                    // again.
                    database.removeNotification(title, message); //Delete invalid row.
                    continue;
                }

                // A notification is due when its time is now or earlier.
                if(notifyTime.compareTo(Calendar.getInstance()) <= 0)
                {
                    Notification.Builder notifyBuilder = new Notification.Builder(context[0]);

                    //Build up notification
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // setColor needs Lollipop or later, so older devices get the same
                        // notification without the accent color.
                        notifyBuilder.setSmallIcon(R.drawable.notify_icon)
                        .setColor(0xFF1594DB)
                        .setContentTitle(title)
                        .setContentText(message);
                    }
                    else
                    {
                        notifyBuilder.setSmallIcon(R.drawable.notify_icon)
                                .setContentTitle(title)
                                .setContentText(message);
                    }
                    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    // Ids follow the clock in milliseconds, truncated to int; one posted in the same
                    // millisecond as the last takes the next id, so none replaces an earlier one.
                    int notificationId = (int) System.currentTimeMillis();
                    // Subtracting rather than comparing keeps the check right when the truncated
                    // clock wraps. With last = Integer.MAX_VALUE and a new value of
                    // Integer.MIN_VALUE, the difference overflows to 1, so the new id is kept
                    // instead of being forced past MAX_VALUE.
                    if(notificationId - sLastNotificationId <= 0)
                    {
                        notificationId = sLastNotificationId + 1;
                    }
                    sLastNotificationId = notificationId;
                    notificationManager.notify(notificationId, notifyBuilder.build());

                    //Remove the old row
                    database.removeNotification(rowId);
                }
                else //Next notification is not due yet
                {
                    // The row that is not due stays in the table for a later start of the service.
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            // Runs on the main thread after the scan finishes, and ends the service because it has
            // no other work.
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(TAG, "UE3 Notification onBind");
        // Binding is not supported; the service is only driven through start commands.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "UE3 Notification onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "UE3 Notification onStartCommand");

        //Fire off async task to scan db for notifications
        new NotifyTask().execute(this);
        // NOT_STICKY, so the system does not recreate the service on its own after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "UE3 Notification onDestroy");
    }
}
