/*
 * Asks the user for write access to external storage through a fixed series of dialogs, and
 * restarts the app once that access may have changed. requestStoragePermission shows a
 * non-cancelable rationale whose OK button starts the system request. The system's answer is
 * expected in onRequestPermissionsResult, which restarts on a grant. Otherwise it shows an error
 * dialog offering Retry, or the app's settings screen when the system will no longer prompt.
 * Coming back from settings is caught by onResume through the mSentToSettings flag.
 */
package com.belterex.MOMGame;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

class MOMPermissions
{
	/**
	 * Both request codes are only passed through to the system request; the result handling below
	 * treats them the same.
	 */
	static final int PERMISSION_EXTERNAL_STORAGE_STARTUP = 100;
	static final int PERMISSION_EXTERNAL_STORAGE_DOWNLOAD = 101;

	private UE3JavaApp mApp;
	/**
	 * Set when the settings screen is opened and cleared by the next onResume, so only that return
	 * triggers a restart.
	 */
	private boolean mSentToSettings;

	MOMPermissions(UE3JavaApp app)
	{
		mApp = app;
	}

	boolean hasStoragePermission()
	{
		return ActivityCompat.checkSelfPermission(mApp, WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED;
	}

	void requestStoragePermission(final int requestCode)
	{
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int button)
			{
				showStoragePermissionDialog(requestCode);
			}
		};
		showStoragePermissionRationale(onClick);
	}

	void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults)
	{
		// Only the first result is checked because exactly one permission is requested; an empty
		// result array counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			mApp.restart();
		}
		else
		{
			// After a denial this returns false once the user has chosen not to be asked again. A
			// Retry would then show no prompt, so the Settings route is offered instead.
			if (ActivityCompat.shouldShowRequestPermissionRationale(mApp, WRITE_EXTERNAL_STORAGE))
			{
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						showStoragePermissionDialog(requestCode);
					}
				};
				showStoragePermissionError(false, onClick);
			}
			else
			{
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						openSettings();
					}
				};
				showStoragePermissionError(true, onClick);
			}
		}
	}

	void onResume()
	{
		if (mSentToSettings)
		{
			mSentToSettings = false;
			// Restarts whether or not access was actually granted in settings.
			mApp.restart();
		}
	}

	private void showStoragePermissionDialog(int requestCode)
	{
		String[] permissions = { WRITE_EXTERNAL_STORAGE };
		ActivityCompat.requestPermissions(mApp, permissions, requestCode);
	}

	private void showStoragePermissionRationale(DialogInterface.OnClickListener onClick)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mApp).setTitle(R.string.permission_required_title)
				.setMessage(R.string.storage_rationale_ok)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, onClick);
		mApp.showAlert(alert);
	}

	private void showStoragePermissionError(boolean showSettings, DialogInterface.OnClickListener onClick)
	{
		int buttonTextId = showSettings ? R.string.settings : R.string.retry;
		AlertDialog.Builder alert = new AlertDialog.Builder(mApp).setTitle(R.string.permission_error_title)
				.setMessage(R.string.storage_rationale_retry)
				.setCancelable(false)
				.setPositiveButton(buttonTextId, onClick);
		mApp.showAlert(alert);
	}

	private void openSettings()
	{
		mSentToSettings = true;
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", mApp.getPackageName(), null);
		intent.setData(uri);
		mApp.startActivity(intent);
	}
}
