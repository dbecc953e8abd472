/*
 * Abstract base for a platform store, declaring the purchase lifecycle each platform implements.
 * Subclasses use the activity saved by Init for callbacks, and StoreSupport is a static slot for
 * whichever store instance is active.
 */
package com.belterex.MOMGame;

import android.content.Intent;

public abstract class UE3JavaStore
{
	protected UE3JavaApp mGameActivity = null;

	public void Init(UE3JavaApp InActivity)
	{
		mGameActivity = InActivity; 
	}

	abstract public void onDestroy();
	abstract public boolean CanMakePurchases();
	abstract public void CreateStore(String ProductKey, final String[] ProductIDs, final boolean[] bConsumable);
	abstract public void RequestPurchase(String Product);
	abstract public void RequestPurchaseWithPayload(final String Product, final String Payload);
	abstract public void FinishTransaction(String TransactionID);
	abstract public void ProcessIncompletePurchases();
	abstract public boolean IsInventoryEmpty();
	abstract public void OnAppActivityResult(int requestCode, int resultCode, Intent data);

	public static UE3JavaStore StoreSupport;
}
