package com.belterex.MOMGame;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play implementation of the store. Setup runs as a chain of async steps: connect, query
 * the product list, then query owned purchases. Each result reaches the game through a native
 * callback.
 */
public class UE3JavaGoogleStore extends UE3JavaStore
{
	/**
	 * Passed to launchPurchaseFlow as the request code. Activity results are forwarded to the
	 * billing service without filtering.
	 */
	public static final int REQUEST_CODE_PURCHASE = 4000;

	// The helper object
	private UE3JavaGoogleBillingService mBilling = null;
	// The inventory we are constructing
	private UE3JavaGoogleInventory mInventory = null;
	// Create a boolean to track current connection status to the Google Play Store
	private boolean mIsConnected = false;
	// A list of the product skus to query for
	private List<String> mSkuList = new ArrayList<String>();
	private List<String> mSubList = new ArrayList<String>();

	// The pending transaction to finish
	private String mPendingTransactionID;
	private String mPendingProductID;
	private String mPendingPayload;

	public void Init(UE3JavaApp InActivity)
	{
		super.Init(InActivity);
	}

	/**
	 * Only the first call does anything, because mBilling is set right away, even while setup is
	 * still pending. Purchase and finish requests are dropped with no callback until setup
	 * succeeds and sets mIsConnected.
	 */
	public void CreateStore(String ProductKey, final String[] ProductIDs, final boolean[] bConsumable)
	{
		// Check if our store has been created already, if it has not
		if(mBilling != null)
		{
			Logger.LogOut("Store is already created, go away");
			return;
		}
		// Construct a new inventory
		mInventory = new UE3JavaGoogleInventory();
		// Setup our first callback: OnIabSetupFinishedListener Callback
		final UE3JavaGoogleBillingService.OnIabSetupFinishedListener setupCompleteCallback = new UE3JavaGoogleBillingService.OnIabSetupFinishedListener()
		{
			@Override
			public void onIabSetupFinished(boolean result)
			{
				if (result == false)
				{
					Logger.LogOut("Problem setting up In-app Billing");
				}
				else
				{
					Logger.LogOut("Successfully connected to the In-App Billing service!");
					mIsConnected = true;
					// Fire off the asynchronous call to start the store setup process
					UpdateProductList(ProductIDs, bConsumable);
				}
			}
		};

		// The setup callback may fire later; the products are only queried from inside it.
		mBilling = new UE3JavaGoogleBillingService(mGameActivity, ProductKey, setupCompleteCallback);
	}

	// Return true if this platform store supports making purchases
	public boolean CanMakePurchases()
	{
		return true;
	}

	public void RequestPurchase(String Product)
	{
		Logger.LogOut("It is recommended that purchase requests to the Google Play Store be sent with payloads for verification purposes");
		RequestPurchaseWithPayload(Product, Product);	// the product id doubles as the payload
	}

	/**
	 * Silently does nothing until setup has connected. The purchase flow is launched on the UI
	 * thread.
	 */
	public void RequestPurchaseWithPayload(final String Product, final String Payload)
	{
		// Check to make sure store is setup
		if(mIsConnected)
		{
			mGameActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Construct the UI callback and call the native code
					final UE3JavaGoogleBillingService.PurchaseFinishedListener purchaseFinishedCallback = new UE3JavaGoogleBillingService.PurchaseFinishedListener()
					{
						@Override
						public void onPurchaseFinished(boolean result, UE3JavaGooglePurchase purchase)
						{
							if (result == false)
							{
								// Problem with the purchase
								Logger.LogOut("problem completing purchase of: " + Product);
								// A failure carries an empty sku and token, so native code cannot
								// tell which product failed.
								mGameActivity.NativeCallback_PurchaseComplete(false, "", "");
							}
							else
							{
								// Purchase was successful, update tracking of inventory
								// and call the native code
								mInventory.addPurchase(purchase);
								mGameActivity.NativeCallback_PurchaseComplete(true, purchase.getSku(), purchase.getToken());
							}
						}
					};
					mBilling.launchPurchaseFlow(mGameActivity, Product, REQUEST_CODE_PURCHASE, Payload, purchaseFinishedCallback);
				}
			});
		}
	}

	/**
	 * TransactionID is the purchase token that was reported to native code with the purchase. If
	 * the store is not connected, or the token is unknown, nothing is reported back to native
	 * code.
	 */
	public void FinishTransaction(final String TransactionID)
	{
		// Check to make sure store is setup
		if(mIsConnected)
		{
			mGameActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Check our inventory to see if we have this transaction in queue
					final UE3JavaGooglePurchase purchase = mInventory.getPurchaseByToken(TransactionID);
					if(purchase == null)
					{
						// We do not have this purchase, so abort
						Logger.LogOut("No owned purchases with token: " + TransactionID);
						return;
					}

					// Construct the callback for the consume API
					final UE3JavaGoogleBillingService.ConsumeFinishedListener consumeFinishedCallback = new UE3JavaGoogleBillingService.ConsumeFinishedListener()
					{
						@Override
						public void onConsumeFinished(boolean result)
						{
							if(result)
							{
								// Consumption was successful, update tracking of inventory
								// and call the native code
								mInventory.erasePurchase(purchase.getSku());
								mGameActivity.NativeCallback_ConsumeComplete(true, purchase.getSku(), purchase.getToken());
							}
							else
							{
								// Consumption failed
								mGameActivity.NativeCallback_ConsumeComplete(false, "", "");
							}
						}
					};

					// Signal to the Google Play Store that this purchase was consumed
					mBilling.consumeAsync(purchase, consumeFinishedCallback);
				}
			});
		}
	}

	/**
	 * Needs CreateStore to have run, since mInventory is created there. Only the first held
	 * purchase is reported per call, and it is not removed. Calling again before FinishTransaction
	 * reports the same purchase again.
	 */
	public void ProcessIncompletePurchases()
	{
		List<UE3JavaGooglePurchase> purchases = mInventory.getAllPurchases();
		if(purchases.size() > 0)
		{
			UE3JavaGooglePurchase purchase = purchases.get(0);
			mGameActivity.NativeCallback_PurchaseComplete(true, purchase.getSku(), purchase.getToken());
		}
	}

	public void onDestroy()
	{
	}

	private void UpdateProductList(final String[] ProductIDs, boolean[] bConsumable)
	{
		// First add the products into a arraylist for processing
		mSkuList.clear();
		for(int Product = 0; Product < ProductIDs.length; ++Product)
		{
			mSkuList.add(ProductIDs[Product]);
		}

		// Setup the callback for the asynchronous product query
		final UE3JavaGoogleBillingService.QueryAvailableProductsFinishedListener queryCompleteCallback = new UE3JavaGoogleBillingService.QueryAvailableProductsFinishedListener()
		{
			@Override
			public void onQueryProductsFinished(boolean result, ArrayList<UE3JavaGoogleSku> skus)
			{
				if (result == false)
				{
					// Query has failed
					mGameActivity.NativeCallback_ProcessProductList(0, null, null, null, null, null);
				}
				else
				{
					// Iterate and convert each product, adding it to the inventory object
					String[] ids = new String[skus.size()];
					String[] names = new String[skus.size()];
					String[] descriptions = new String[skus.size()];
					String[] prices = new String[skus.size()];
					String[] currency = new String[skus.size()];
					for(int i = 0; i < skus.size(); ++i)
					{
						UE3JavaGoogleSku sku = skus.get(i);
						mInventory.addSkuDetails(sku);

						ids[i] = sku.getSku();
						names[i] = sku.getTitle();
						descriptions[i] = sku.getDescription();
						prices[i] = sku.getPrice();
						currency[i] = sku.getPriceCurrencyCode();
					}
					// Run the native callback
					mGameActivity.NativeCallback_ProcessProductList(skus.size(), ids, names, descriptions, prices, currency);

					// Start the next step which informs the store of any inventory that has been finished but not consumed
					CheckInventory();
				}
			}
		};

		// The product query API is asynchronous but requires a UI thread, so tie this together
		// with a runnable() and run it on the UI thread.
		mGameActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mBilling.queryAvailableProductsAsync(mSkuList, queryCompleteCallback);
			}
		});
	}

	public void CheckInventory()
	{
		// Callback for the Google Play Store that is used to determine what purchases have not been used
		final UE3JavaGoogleBillingService.QueryInventoryFinishedListener queryInventoryCallback = new UE3JavaGoogleBillingService.QueryInventoryFinishedListener()
		{
			@Override
			public void onQueryInventoryFinished(boolean result, ArrayList<UE3JavaGooglePurchase> purchases)
			{
				if (result == false)
				{
					// Inventory requests failed
				}
				else
				{
					// Iterate and verify we have this product in our inventory
					for(int i = 0; i < purchases.size(); ++i)
					{
						UE3JavaGooglePurchase purchase = purchases.get(i);
						// Purchases are matched by sku, so one already tracked from a purchase
						// flow is not reported a second time.
						if(!mInventory.hasPurchase(purchase.getSku()))
						{
							// Add the missing inventory and callback to the game so
							// the user can resume being entitled to the server side good
							Logger.LogOut("found unconsumed purchase: " + purchase.getSku() + ", will attempt to resume purchase flow");
							Logger.LogOut("token: " + purchase.getToken());
							mInventory.addPurchase(purchase);
							mGameActivity.NativeCallback_PurchaseComplete(true, purchase.getSku(), purchase.getToken());
						}
					}
				}
			}
		};

		// Another async call that requires UI thread.
		mGameActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mBilling.queryInventoryAsync(queryInventoryCallback);
			}
		});
	}

	// Return true if our inventory is empty (meaning we have no unfinished purchases)
	public boolean IsInventoryEmpty()
	{
		// Counts purchases tracked since CreateStore, including ones restored by CheckInventory.
		return (mInventory.getNumPurchases() == 0);
	}

	public void OnAppActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Activity results can arrive before CreateStore has run, so a missing billing service is
		// skipped.
		if(mBilling != null)
		{
			mBilling.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
