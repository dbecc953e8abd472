/*
 * Stores scheduled local notifications in a SQLite file with two tables. One holds a row per
 * notification with title, message, icon and due time; the other holds key/value rows linked to a
 * notification by its row id. The constructor opens the database for writing through the helper,
 * which creates both tables on first use and drops and recreates them on a version change. Adding
 * inserts the notification and then its pairs. Every removal path deletes the key/value rows
 * together with their notification, and getUpcomingNotification reads back the earliest-due row.
 */
package com.belterex.MOMGame;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

class UE3JavaDatabase
{
	/**
	 * Due times are stored as text in this format; the ascending text sort in
	 * getUpcomingNotification relies on its fixed-width fields running from year down to second.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Raising this makes the helper run onUpgrade, which discards every stored notification.
	 */
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "UE3.db";

	public final class NotifyContract
	{
		private NotifyContract(){}

		public class Table implements BaseColumns
		{
			public static final String NAME = "notifications";
			public static final String COLUMN_NAME_TITLE = "title";
			public static final String COLUMN_NAME_MESSAGE = "message";
			public static final String COLUMN_NAME_ICON = "icon";
			public static final String COLUMN_NAME_TIME = "show_time";
		}
	}

	/**
	 * COLUMN_NAME_NOTIFICATION holds the _ID of the owning notification row. The schema declares
	 * no foreign key, so the removal methods delete these rows themselves.
	 */
	public final class KeyValueContract
	{
		private KeyValueContract(){}

		public class Table implements BaseColumns
		{
			public static final String NAME = "key_values";
			public static final String COLUMN_NAME_KEY = "key";
			public static final String COLUMN_NAME_VALUE = "value";
			public static final String COLUMN_NAME_NOTIFICATION = "notify_id";
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			String query = "CREATE TABLE " + NotifyContract.Table.NAME +
					" (" + NotifyContract.Table._ID + " INTEGER PRIMARY KEY," +
					NotifyContract.Table.COLUMN_NAME_TITLE + " TEXT," +
					NotifyContract.Table.COLUMN_NAME_MESSAGE + " TEXT," +
					NotifyContract.Table.COLUMN_NAME_TIME + " TEXT," +
					NotifyContract.Table.COLUMN_NAME_ICON + " INTEGER)";
			db.execSQL (query);

			query = "CREATE TABLE " + KeyValueContract.Table.NAME +
					" (" + KeyValueContract.Table._ID + " INTEGER PRIMARY KEY," +
					KeyValueContract.Table.COLUMN_NAME_KEY + " TEXT," +
					KeyValueContract.Table.COLUMN_NAME_VALUE + " TEXT," +
					KeyValueContract.Table.COLUMN_NAME_NOTIFICATION + " INTEGER)";
			db.execSQL (query);
		}

		/**
		 * Rebuilds an empty schema instead of migrating, so every row from the older version is
		 * lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			String query = "DROP TABLE IF EXISTS " + NotifyContract.Table.NAME;
			db.execSQL (query);

			query = "DROP TABLE IF EXISTS " + KeyValueContract.Table.NAME;
			db.execSQL (query);

			onCreate(db);
		}
	}

	private DatabaseHelper mHelper = null;
	private SQLiteDatabase mDb = null;

	/**
	 * Opens the database for writing right away, so onCreate or onUpgrade run here on first use or
	 * after a version change.
	 */
	UE3JavaDatabase(Context context)
	{
		mHelper = new DatabaseHelper(context);
		mDb = mHelper.getWritableDatabase();
	}

	/**
	 * The due time is now plus seconds in the device's local time zone; for example, 14:00:00 with
	 * seconds 90 gives 14:01:30. The notification row is inserted first so its id can be written
	 * into each key/value row. Returns false only when no database is open.
	 */
	@SuppressWarnings("deprecation")
	boolean addNotification(int icon, String title, String message, int seconds, String[] keyValues)
	{
		if (mDb != null)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, seconds);
			SimpleDateFormat notifyFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
			String notifyTime = notifyFormat.format(calendar.getTime());

			ContentValues row = new ContentValues();
			row.put(NotifyContract.Table.COLUMN_NAME_TITLE, title);
			row.put(NotifyContract.Table.COLUMN_NAME_MESSAGE, message);
			row.put(NotifyContract.Table.COLUMN_NAME_TIME, notifyTime);
			row.put(NotifyContract.Table.COLUMN_NAME_ICON, icon);

			long id = mDb.insert(NotifyContract.Table.NAME, null, row);

			// keyValues holds alternating key, value pairs
			for (int i = 0; i < keyValues.length - 1; i += 2)
			{
				// Stopping at length - 1 drops a trailing unpaired entry: {"level", "3", "x"}
				// stores only level=3, and an empty array stores no pairs.
				row = new ContentValues();
				row.put(KeyValueContract.Table.COLUMN_NAME_KEY, keyValues[i]);
				row.put(KeyValueContract.Table.COLUMN_NAME_VALUE, keyValues[i + 1]);
				row.put(KeyValueContract.Table.COLUMN_NAME_NOTIFICATION, id);

				mDb.insert(KeyValueContract.Table.NAME, null, row);
			}

			return true;
		}

		return false;
	}

	/**
	 * Finds every notification with exactly this title and message and removes their key/value
	 * rows before the notification rows. Returns true even when nothing matched.
	 */
	boolean removeNotification(String title, String message)
	{
		if (mDb != null)
		{
			String[] columns = {NotifyContract.Table.COLUMN_NAME_TITLE, NotifyContract.Table.COLUMN_NAME_MESSAGE};
			String[] values = {title, message};
			ArrayList<Long> ids = getNotificationIds(columns, values);

			if (ids != null && ids.size() > 0)
			{
				removeKeyValues(ids);

				String where = NotifyContract.Table.COLUMN_NAME_TITLE + " = ? AND " + NotifyContract.Table.COLUMN_NAME_MESSAGE + " = ?";
				String[] whereArgs = {title, message};
				mDb.delete(NotifyContract.Table.NAME, where, whereArgs);
			}

			return true;
		}

		return false;
	}

	/**
	 * Each notification that has a pair with this key is removed whole, with all its pairs, not
	 * only the matching one. A notification listed twice is just deleted a second time with no
	 * effect.
	 */
	boolean removeNotification(String key)
	{
		if (mDb != null)
		{
			String[] projection = {KeyValueContract.Table.COLUMN_NAME_NOTIFICATION};
			String where = KeyValueContract.Table.COLUMN_NAME_KEY + " = ?";
			String[] whereArgs = {key};

			Cursor cursor = mDb.query(KeyValueContract.Table.NAME, projection, where, whereArgs, null, null, null, null);

			ArrayList<Long> notifyIds = new ArrayList<Long>();
			if (cursor.moveToFirst())
			{
				do
				{
					notifyIds.add(cursor.getLong(cursor.getColumnIndex(KeyValueContract.Table.COLUMN_NAME_NOTIFICATION)));
				}
				while (cursor.moveToNext());
			}
			cursor.close();

			for (int i = 0; i < notifyIds.size(); i++)
			{
				removeNotification(notifyIds.get(i));
			}

			return true;
		}

		return false;
	}

	/**
	 * Deletes the notification row and then its key/value rows; returns true whether or not the id
	 * existed.
	 */
	boolean removeNotification(long id)
	{
		if (mDb != null)
		{
			String where = KeyValueContract.Table._ID + " = ?";
			String[] whereArgs = {"" + id};
			mDb.delete(NotifyContract.Table.NAME, where, whereArgs);

			ArrayList<Long> ids = new ArrayList<Long>();
			ids.add(id);
			removeKeyValues(ids);

			return true;
		}

		return false;
	}

	// Deletes the key/value rows belonging to the given notification ids
	private boolean removeKeyValues(ArrayList<Long> ids)
	{
		if (mDb != null)
		{
			// Returning early keeps ids.get(0) below from failing and avoids an empty IN list.
			if (ids == null || ids.size() == 0)
			{
				return true;
			}

			// Ids are numbers, so they go straight into an IN list: ids [3, 7] give notify_id IN
			// (3, 7).
			String where = KeyValueContract.Table.COLUMN_NAME_NOTIFICATION + " IN (" + ids.get(0).toString();
			for (int i = 1; i < ids.size(); i++)
			{

				where += ", " + ids.get(i).toString();
			}
			where += ")";

			mDb.delete(KeyValueContract.Table.NAME, where, null);
			return true;
		}

		return false;
	}

	boolean removeAllNotifications()
	{
		if (mDb != null)
		{
			mDb.delete(NotifyContract.Table.NAME, null, null);
			mDb.delete(KeyValueContract.Table.NAME, null, null);

			return true;
		}

		return false;
	}

	/**
	 * Returns the earliest-due notification as a map keyed by column name, with _ID as a Long and
	 * icon as an Integer. Rows already past due can be returned, since no time filter is applied.
	 * Returns null when the table is empty or no database is open.
	 */
	HashMap<String, Object> getUpcomingNotification()
	{
		if (mDb != null)
		{
			String orderBy = NotifyContract.Table.COLUMN_NAME_TIME + " ASC";
			String limit = "1";
			Cursor cursor = mDb.query(NotifyContract.Table.NAME, null, null, null, null, null, orderBy, limit);

			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				HashMap<String, Object> notification = new HashMap<String, Object>();
				notification.put(NotifyContract.Table._ID, new Long(cursor.getInt(cursor.getColumnIndex(NotifyContract.Table._ID))));
				notification.put(NotifyContract.Table.COLUMN_NAME_TITLE, cursor.getString(cursor.getColumnIndex(NotifyContract.Table.COLUMN_NAME_TITLE)));
				notification.put(NotifyContract.Table.COLUMN_NAME_MESSAGE, cursor.getString(cursor.getColumnIndex(NotifyContract.Table.COLUMN_NAME_MESSAGE)));
				notification.put(NotifyContract.Table.COLUMN_NAME_TIME, cursor.getString(cursor.getColumnIndex(NotifyContract.Table.COLUMN_NAME_TIME)));
				notification.put(NotifyContract.Table.COLUMN_NAME_ICON, new Integer(cursor.getInt(cursor.getColumnIndex(NotifyContract.Table.COLUMN_NAME_ICON))));
				cursor.close();

				return notification;
			}
			else
			{
				cursor.close();
				return null;
			}
		}

		return null;
	}

	/**
	 * Builds a WHERE of "column = ?" terms joined by AND, and values must line up one-to-one with
	 * columns; for example, {title, message} gives title = ? AND message = ?. Null or empty
	 * columns select every notification id. Returns null only when no database is open.
	 */
	private ArrayList<Long> getNotificationIds(String[] columns, String[] values)
	{
		if (mDb != null)
		{
			ArrayList<Long> ids = new ArrayList<Long>();
			String[] projection = {NotifyContract.Table._ID};
			String where = null;
			if (columns != null && columns.length > 0)
			{
				where = columns[0] + " = ?";
				for (int i = 1; i < columns.length; i++)
				{
					where += " AND " + columns[i] + " = ?";
				}
			}

			Cursor cursor = mDb.query(NotifyContract.Table.NAME, projection, where, values, null, null, null, null );

			if (cursor.moveToFirst())
			{
				do
				{
					ids.add(cursor.getLong(cursor.getColumnIndex(NotifyContract.Table._ID)));
				}
				while (cursor.moveToNext());
			}
			cursor.close();

			return ids;
		}

		return null;
	}
}
