/*
 * Checks under Robolectric that the static SMS and email calls each start one activity with the
 * given text, read back in call order from the activity's shadow.
 */
package com.belterex.MOMGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaInAppMessagingTest
{
	@Test
	public void theSmsAndEmailScreensOpenWithTheGamesText()
	{
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();

		UE3JavaInAppMessaging.InAppMessaging.ShowSmsUi("Play with me");
		// Each call takes the oldest started intent not yet read, so the SMS check must come
		// before the email one.
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Play with me", sms.getStringExtra("sms_body"));

		UE3JavaInAppMessaging.InAppMessaging.ShowEmailUi("Invitation", "Come and play");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email screen comes wrapped in a chooser, with the send intent in its EXTRA_INTENT
		// extra.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The recipient list holds one empty string, so no address is filled in.
		assertArrayEquals(new String[] {""}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Invitation", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Come and play", email.getStringExtra(Intent.EXTRA_TEXT));
	}
}
