/*
 * Adapts the game's store interface to the Amazon in-app purchasing SDK. Init must run first: it
 * registers a purchase observer that sets the connection flag through SetConnectionStatus once the
 * SDK reports availability, and stores the user ID. CreateStore and RequestPurchase then move to
 * the UI thread and, only while connected, start item-data or purchase requests. Their answers
 * come back through the observer to the native callbacks. Payload purchases, finishing
 * transactions and incomplete-purchase processing only write a log line.
 */
package com.belterex.MOMGame;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashSet;
import java.util.Set;

public class UE3JavaAmazonStore extends UE3JavaStore {

	private UE3JavaAmazonPurchaseObserver mObserver;
	/**
	 * Set true by the observer once the SDK is available; it gates every SDK request below.
	 */
	private boolean mIsConnected = false;
	/**
	 * Filled in from the observer's background task and reset only by onDestroy.
	 */
	private String mUserID = "";

	@Override
	public void Init(UE3JavaApp InActivity) {
		Logger.LogOut("*********Initing UE3JavaAmazonStore!");
		super.Init(InActivity);

		// Register the observer; the connection result arrives in the observer's onSdkAvailable.
		mObserver = new UE3JavaAmazonPurchaseObserver(InActivity, this);
		PurchasingManager.registerObserver(mObserver);
	}

	/**
	 * Only ProductIDs is used, and collecting it into a set sends duplicate IDs once; ProductKey
	 * and bConsumable are ignored. The item-data answer reaches native code through the observer's
	 * product-list callback.
	 */
	@Override
	public void CreateStore(final String ProductKey, final String[] ProductIDs, final boolean[] bConsumable) {


		// Can't update from non-main thread.
		mGameActivity.runOnUiThread(new Runnable(){
			public void run() {
				if (mIsConnected) {
					Set<String> SkuSet = new HashSet<String>();
					for (int Product = 0; Product < ProductIDs.length; Product++) {
						SkuSet.add(ProductIDs[Product]);
					}
					Logger.LogOut("*********Retrieving list of products in UE3JavaAmazonStore!");
					PurchasingManager.initiateItemDataRequest(SkuSet);
				} else {
					Logger.LogOut("Not connected to Amazon IAP! Cannot create store!");
				}
			}
		});
	}

	/**
	 * Reports true even before the SDK connects; RequestPurchase is where the connection is
	 * checked.
	 */
	@Override
	public boolean CanMakePurchases() {
		return true;
	}

	@Override
	public void RequestPurchase(final String Product) {

		mGameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mIsConnected) {
					Logger.LogOut("Requesting Amazon purchase of " + Product);
					PurchasingManager.initiatePurchaseRequest(Product);
				} else {
					Logger.LogOut("Not connected to Amazon IAP! Cannot make purchase!");
					mGameActivity.NativeCallback_ProcessProductList(0, null, null, null, null, null);
				}
			}
		});
	}
	@Override
	public void RequestPurchaseWithPayload(final String Product, final String Payload)
	{
		Logger.LogOut("Amazon store does not support a payload with purchase.");
	}

	@Override
	public void FinishTransaction(String TransactionID) {
		Logger.LogOut("UE3JavaAmazonStore.FinishTransaction not implemented");
	}

	@Override
	public void ProcessIncompletePurchases() {
		Logger.LogOut("UE3JavaAmazonStore.ProcessIncompletePurchases not implemented");
	}


	@Override
	public boolean IsInventoryEmpty() {
		return true;
	}

	@Override
	public void OnAppActivityResult(final int requestCode, final int resultCode, final Intent data) {
	}

	/**
	 * Called from onSdkAvailable with true; onDestroy is what clears it.
	 */
	public void SetConnectionStatus(boolean Connected) {
		mIsConnected = Connected;
	}

	public void SetUserID(String UserID) {
		mUserID = UserID;
	}

	/**
	 * Clears the connection state, so any later request only logs instead of calling the SDK.
	 */
	@Override
	public void onDestroy() {
		if (mIsConnected) {
			mIsConnected = false;
			mUserID = "";
		}
	}

}
