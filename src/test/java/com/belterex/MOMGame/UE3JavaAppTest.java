/*
 * Starts UE3JavaApp under Robolectric and checks which parts onCreate connects, then steps through
 * the storage-permission dialogs by tapping their positive button. A restart shows up as the
 * controller holding a new activity instance.
 */
package com.belterex.MOMGame;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppTest
{
	/**
	 * Kept so a test can see whether recreate replaced the activity.
	 */
	private final ActivityController<UE3JavaApp> controller = Robolectric.buildActivity(UE3JavaApp.class);

	private UE3JavaApp start()
	{
		// setup runs create, start and resume; the idle that follows lets a dialog posted to the
		// UI thread appear.
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Prints and returns what the dialog shows: its title, message and button. */
	private static String screen()
	{
		// Reads the latest dialog, so it shows only what appeared last.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String shown = ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + " | "
				+ ((TextView) dialog.findViewById(android.R.id.message)).getText() + " | ["
				+ dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]";
		System.out.println("Screen: " + shown);
		return shown;
	}

	private static void tap()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startConnectsEveryPartAndShowsTheStorageRationale()
	{
		UE3JavaApp app = start();

		// Which store is expected depends on the build's packaging, just as in onCreate.
		assertSame(UE3JavaBuildSettings.PACKAGING == UE3JavaBuildSettings.PackageType.AMAZON ? UE3JavaAmazonStore.class
				: UE3JavaGoogleStore.class, UE3JavaStore.StoreSupport.getClass());
		assertSame(app, UE3JavaStore.StoreSupport.mGameActivity);
		assertTrue(UE3JavaAppNotifications.AppNotifications != null && UE3JavaInAppMessaging.InAppMessaging != null
				&& UE3JavaHttpRequestHandler.Instance != null && app.getDatabase() != null);
		// The first dialog is the rationale, shown before the system is asked.
		assertTrue(screen().startsWith(app.getString(R.string.permission_required_title)));
	}

	@Test
	public void grantingTheRequestRestartsTheGame()
	{
		UE3JavaApp app = start();
		// Tapping the rationale asks for WRITE_EXTERNAL_STORAGE with the startup request code.
		tap();
		assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(MOMPermissions.PERMISSION_EXTERNAL_STORAGE_STARTUP, shadowOf(app).getLastRequestedPermission().requestCode);

		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		app.onRequestPermissionsResult(MOMPermissions.PERMISSION_EXTERNAL_STORAGE_STARTUP,
				new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		// A new instance in the controller shows that the grant recreated the activity.
		assertNotSame(app, controller.get());
	}

	@Test
	public void aDenialWithRationaleOffersRetryWhichAsksAgain()
	{
		UE3JavaApp app = start();
		tap();
		// With a rationale to show, even an empty result under the download code leads to a retry
		// dialog.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		app.onRequestPermissionsResult(MOMPermissions.PERMISSION_EXTERNAL_STORAGE_DOWNLOAD, new String[0], new int[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen().endsWith("[" + app.getString(R.string.retry) + "]"));

		tap();
		assertEquals(MOMPermissions.PERMISSION_EXTERNAL_STORAGE_DOWNLOAD, shadowOf(app).getLastRequestedPermission().requestCode);
		// Retrying asks again without restarting the game.
		assertSame(app, controller.get());
	}

	@Test
	public void aFinalDenialSendsToSettingsAndComingBackRestarts()
	{
		UE3JavaApp app = start();
		tap();
		// Denied with no rationale to show, so the dialog offers the settings instead.
		app.onRequestPermissionsResult(MOMPermissions.PERMISSION_EXTERNAL_STORAGE_STARTUP,
				new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen().endsWith("[" + app.getString(R.string.settings) + "]"));

		// Leaving and returning before the settings were opened does not restart.
		controller.pause().resume();
		assertSame(app, controller.get());

		tap();
		Intent settings = shadowOf(app).getNextStartedActivity();
		// The app details screen for this package is opened.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.belterex.MOMGame", settings.getDataString());

		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Coming back from the settings recreates the activity.
		assertNotSame(app, controller.get());
	}
}
