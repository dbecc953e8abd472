/*
 * A service binding set up in the constructor reports to its setup listener whether billing is
 * supported. Each later request wraps one blocking service call in a ServiceCall, and a null
 * result is reported to the listener as failure. A purchase is the one two-step flow:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult, fed by the
 * activity, matches the result to them and clears them. Every request goes through mService, so
 * calls made before the connection or after a disconnect fail inside call() and report false.
 */
package com.belterex.MOMGame;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service, version 3. Service calls that may block run on an
 * AsyncTask; every listener is called on the UI thread.
 */
public class UE3JavaGoogleBillingService
{
	/**
	 * The billing API version sent with every service call.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Response code meaning success; getResponseCode also returns it when a Bundle has no code.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(boolean result);
	}

	public interface QueryAvailableProductsFinishedListener
	{
		void onQueryProductsFinished(boolean result, ArrayList<UE3JavaGoogleSku> skus);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(boolean result, ArrayList<UE3JavaGooglePurchase> purchases);
	}

	public interface PurchaseFinishedListener
	{
		void onPurchaseFinished(boolean result, UE3JavaGooglePurchase purchase);
	}

	public interface ConsumeFinishedListener
	{
		void onConsumeFinished(boolean result);
	}

	/**
	 * One service call: call() runs off the UI thread, then done() on it, with null when the call
	 * failed.
	 */
	private abstract class ServiceCall<Result> extends AsyncTask<Void, Void, Result>
	{
		/**
		 * Runs on the AsyncTask's background thread; throwing here counts as failure.
		 */
		abstract Result call() throws Exception;

		/**
		 * Runs on the UI thread; a null result means call() failed or returned null.
		 */
		abstract void done(Result result);

		@Override
		protected Result doInBackground(Void... params)
		{
			try
			{
				// Any exception, including one from a null mService or a remote failure, is logged
				// and turned into a null result.
				return call();
			}
			catch (Exception e)
			{
				Logger.LogOut("In-app billing call failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result)
		{
			done(result);
		}
	}

	private final String mPackageName;
	/**
	 * Set when the service connects and cleared when it disconnects.
	 */
	private IInAppBillingService mService = null;
	// The purchase flow waiting for its activity result
	private int mPurchaseRequestCode;
	/**
	 * Non-null only while a buy screen is open; a later launch replaces both it and the request
	 * code.
	 */
	private PurchaseFinishedListener mPurchaseListener = null;

	/**
	 * Binds the billing service; the listener hears false when it can't be bound or doesn't
	 * support in-app billing.
	 */
	public UE3JavaGoogleBillingService(Context InContext, String PublicKey, final OnIabSetupFinishedListener Listener)
	{
		mPackageName = InContext.getPackageName();
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				// The binder is wrapped before the support check below, which needs it.
				mService = IInAppBillingService.Stub.asInterface(binder);
				// The support check is a blocking binder call, so it runs off the UI thread.
				new ServiceCall<Boolean>()
				{
					Boolean call() throws Exception
					{
						return mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK;
					}

					void done(Boolean supported)
					{
						// A failed check gives null, which counts as unsupported.
						Listener.onIabSetupFinished(Boolean.TRUE.equals(supported));
					}
				}.execute();
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When binding is refused, the listener hears false at once, before the constructor
		// returns.
		if (!InContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			Listener.onIabSetupFinished(false);
		}
	}

	public void queryAvailableProductsAsync(final List<String> Skus, final QueryAvailableProductsFinishedListener Listener)
	{
		new ServiceCall<ArrayList<UE3JavaGoogleSku>>()
		{
			ArrayList<UE3JavaGoogleSku> call() throws Exception
			{
				Bundle query = new Bundle();
				// The list is copied because the Bundle needs an ArrayList.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Skus));
				Bundle details = mService.getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, query);
				if (getResponseCode(details) != BILLING_RESPONSE_RESULT_OK)
				{
					return null;
				}
				ArrayList<UE3JavaGoogleSku> skus = new ArrayList<UE3JavaGoogleSku>();
				// Each entry is one product's JSON; a malformed entry throws, and the whole query
				// then fails.
				for (String json : details.getStringArrayList("DETAILS_LIST"))
				{
					skus.add(new UE3JavaGoogleSku(json));
				}
				return skus;
			}

			void done(ArrayList<UE3JavaGoogleSku> skus)
			{
				Listener.onQueryProductsFinished(skus != null, skus);
			}
		}.execute();
	}

	/**
	 * Lists the purchases owned and not yet consumed, page by page.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener Listener)
	{
		new ServiceCall<ArrayList<UE3JavaGooglePurchase>>()
		{
			ArrayList<UE3JavaGooglePurchase> call() throws Exception
			{
				ArrayList<UE3JavaGooglePurchase> purchases = new ArrayList<UE3JavaGooglePurchase>();
				// A null token asks for the first page.
				String continuationToken = null;
				do
				{
					Bundle owned = mService.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continuationToken);
					if (getResponseCode(owned) != BILLING_RESPONSE_RESULT_OK)
					{
						return null;
					}
					for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
					{
						purchases.add(new UE3JavaGooglePurchase(json));
					}
					// The last page carries no token, which ends the loop; with two pages, the
					// first call sends null and the second sends the token from page one.
					continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
				}
				while (continuationToken != null);
				return purchases;
			}

			void done(ArrayList<UE3JavaGooglePurchase> purchases)
			{
				Listener.onQueryInventoryFinished(purchases != null, purchases);
			}
		}.execute();
	}

	/**
	 * Starts the buy screen for the sku; handleActivityResult ends the flow with its result.
	 */
	public void launchPurchaseFlow(final Activity InActivity, final String Sku, final int RequestCode, final String Payload, final PurchaseFinishedListener Listener)
	{
		new ServiceCall<PendingIntent>()
		{
			PendingIntent call() throws Exception
			{
				Bundle buy = mService.getBuyIntent(API_VERSION, mPackageName, Sku, ITEM_TYPE_INAPP, Payload);
				int response = getResponseCode(buy);
				if (response != BILLING_RESPONSE_RESULT_OK)
				{
					Logger.LogOut("Purchase of " + Sku + " refused, response " + response);
					return null;
				}
				// The pending intent that opens the buy screen.
				return buy.getParcelable("BUY_INTENT");
			}

			void done(PendingIntent buyIntent)
			{
				if (buyIntent == null)
				{
					Listener.onPurchaseFinished(false, null);
					return;
				}
				// Stored before the screen starts, so the result can be matched to this flow.
				mPurchaseRequestCode = RequestCode;
				mPurchaseListener = Listener;
				try
				{
					// No flags and an empty fill-in intent; the request code comes back with the
					// activity result.
					InActivity.startIntentSenderForResult(buyIntent.getIntentSender(), RequestCode, new Intent(), 0, 0, 0);
				}
				catch (IntentSender.SendIntentException e)
				{
					// Cleared so that a later result does not reach a flow that never started.
					mPurchaseListener = null;
					Listener.onPurchaseFinished(false, null);
				}
			}
		}.execute();
	}

	/**
	 * Ends the purchase flow that asked for this request code; returns false for any other result.
	 */
	public boolean handleActivityResult(int RequestCode, int ResultCode, Intent Data)
	{
		// A result with another request code, or one arriving when no flow is open, is left for
		// other handlers.
		if (mPurchaseListener == null || RequestCode != mPurchaseRequestCode)
		{
			return false;
		}
		PurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so the listener can start a new flow without it being
		// wiped.
		mPurchaseListener = null;

		UE3JavaGooglePurchase purchase = null;
		// The data may be null, for example when the player backs out.
		String purchaseData = Data == null ? null : Data.getStringExtra("INAPP_PURCHASE_DATA");
		// Success needs all three: RESULT_OK, purchase data present and an OK response code in the
		// extras.
		if (ResultCode == Activity.RESULT_OK && purchaseData != null && getResponseCode(Data.getExtras()) == BILLING_RESPONSE_RESULT_OK)
		{
			try
			{
				purchase = new UE3JavaGooglePurchase(purchaseData);
			}
			catch (Exception e)
			{
				Logger.LogOut("Unreadable purchase data: " + purchaseData);
			}
		}
		// Failure reaches the listener as false with a null purchase.
		listener.onPurchaseFinished(purchase != null, purchase);
		// The result belonged to this flow even when it failed, so true is returned either way.
		return true;
	}

	public void consumeAsync(final UE3JavaGooglePurchase Purchase, final ConsumeFinishedListener Listener)
	{
		new ServiceCall<Boolean>()
		{
			Boolean call() throws Exception
			{
				// Consuming is done by the purchase's token alone.
				return mService.consumePurchase(API_VERSION, mPackageName, Purchase.getToken()) == BILLING_RESPONSE_RESULT_OK;
			}

			void done(Boolean consumed)
			{
				Listener.onConsumeFinished(Boolean.TRUE.equals(consumed));
			}
		}.execute();
	}

	/**
	 * The service leaves the code out when it is OK, and may give it as an int or a long.
	 */
	private static int getResponseCode(Bundle Response)
	{
		Object code = Response.get("RESPONSE_CODE");
		// A Bundle holding the code 6 as an int or as a long gives 6; a Bundle without the key
		// gives 0.
		return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
	}
}
