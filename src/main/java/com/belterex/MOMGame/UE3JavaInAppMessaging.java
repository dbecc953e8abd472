/*
 * Opens the device's SMS or email app with prefilled text. It starts the intents from the activity
 * given to Init, so Init must run first.
 */
package com.belterex.MOMGame;

import android.content.Intent;

public class UE3JavaInAppMessaging
{
	public static UE3JavaInAppMessaging InAppMessaging;
	private UE3JavaApp mGameActivity;

	public void Init(UE3JavaApp InActivity)
	{
		mGameActivity = InActivity;
	}

	public void ShowSmsUi(String InitialMessage)
	{
		//Start up a SMS activity
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", InitialMessage);
		sendIntent.setType("vnd.android-dir/mms-sms");
		mGameActivity.startActivity(sendIntent);
	}

	public void ShowEmailUi(String InitialSubject, String InitialMessage)
	{
		//Start up a email client activity
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String[] email_address = new String[1];
		email_address[0] = "";
		// The recipient list holds a single empty address, which leaves the user to fill in the
		// recipient.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, email_address);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, InitialSubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, InitialMessage);
		emailIntent.setType("text/plain");
		// The chooser lets the user pick which mail app handles the send.
		mGameActivity.startActivity(Intent.createChooser(emailIntent, "Send mail client :"));
	}
}
