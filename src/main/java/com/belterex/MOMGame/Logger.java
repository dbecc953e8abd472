package com.belterex.MOMGame;

import android.util.Log;

/**
 * The game's log, written to the Android log.
 */
public class Logger
{
	private static final String TAG = "UE3";

	public static void LogOut(String Message)
	{
		Log.d(TAG, Message);
	}
}
