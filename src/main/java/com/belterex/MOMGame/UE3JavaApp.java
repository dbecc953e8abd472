/*
 * Loading the UnrealEngine3 library in the static block happens when the class loads, before any
 * native callback can be called. onCreate fills the static singletons the engine reaches:
 * UE3JavaAppNotifications.AppNotifications, UE3JavaInAppMessaging.InAppMessaging,
 * UE3JavaHttpRequestHandler.Instance and UE3JavaStore.StoreSupport, and creates the database and
 * permission helper first. Later lifecycle calls reach these same objects, so onCreate must have
 * run before onResume, onActivityResult or onDestroy.
 */
package com.belterex.MOMGame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * The launcher activity. It loads the native engine, creates and connects the Java parts that the
 * engine calls, and hands their results back to the engine through the native callbacks.
 */
public class UE3JavaApp extends Activity
{
	static
	{
		System.loadLibrary("UnrealEngine3");
	}

	private UE3JavaDatabase mDatabase;
	private MOMPermissions mPermissions;

	public native void NativeCallback_PurchaseComplete(boolean bSuccess, String ProductID, String Receipt);
	public native void NativeCallback_ConsumeComplete(boolean bSuccess, String ProductID, String Receipt);
	public native void NativeCallback_ProcessProductList(int NumProducts, String[] ProductIDs, String[] Titles, String[] Descriptions, String[] Prices, String[] CurrencyCodes);
	public static native void NativeCallback_ProcessHttpResponse(int Code, String[] HeaderNames, String[] HeaderValues, String Content, int RequestNumber);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created first, so that the parts made below can already reach it through getDatabase.
		mDatabase = new UE3JavaDatabase(this);

		UE3JavaAppNotifications.AppNotifications = new UE3JavaAppNotifications();
		UE3JavaAppNotifications.AppNotifications.Init(getApplicationContext(), this);

		UE3JavaInAppMessaging.InAppMessaging = new UE3JavaInAppMessaging();
		UE3JavaInAppMessaging.InAppMessaging.Init(this);

		UE3JavaHttpRequestHandler.Instance = new UE3JavaHttpRequestHandler(this);

		// The build's packaging alone picks the store class; either one is then set up the same
		// way on the next step.
		if (UE3JavaBuildSettings.PACKAGING == UE3JavaBuildSettings.PackageType.AMAZON)
		{
			UE3JavaStore.StoreSupport = new UE3JavaAmazonStore();
		}
		else
		{
			UE3JavaStore.StoreSupport = new UE3JavaGoogleStore();
		}
		UE3JavaStore.StoreSupport.Init(this);

		mPermissions = new MOMPermissions(this);
		// A request is made only while the permission is missing, so a restart after a grant goes
		// straight on.
		if (!mPermissions.hasStoragePermission())
		{
			mPermissions.requestStoragePermission(MOMPermissions.PERMISSION_EXTERNAL_STORAGE_STARTUP);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resuming is passed on because the permission flow may be waiting for the player to
		// return from the system settings.
		mPermissions.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded, whatever its request code, so the store must ignore
		// results that are not its own.
		UE3JavaStore.StoreSupport.OnAppActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// The store and HTTP handler are shut down before the activity itself is torn down.
		UE3JavaStore.StoreSupport.onDestroy();
		UE3JavaHttpRequestHandler.Instance.OnDestroy();
		super.onDestroy();
	}

	UE3JavaDatabase getDatabase()
	{
		return mDatabase;
	}

	/**
	 * Starts the game afresh: this activity is destroyed and created again, so every part is made
	 * anew with the permissions the game has now.
	 */
	void restart()
	{
		recreate();
	}

	/**
	 * The dialog is shown on the UI thread, so a caller on any thread may pass a builder here.
	 */
	void showAlert(final AlertDialog.Builder alert)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				alert.show();
			}
		});
	}
}
