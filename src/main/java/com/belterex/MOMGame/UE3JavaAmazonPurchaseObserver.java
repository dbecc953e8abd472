package com.belterex.MOMGame;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Map;

/**
 * Receives Amazon Purchasing SDK callbacks and hands each response to an AsyncTask, so store state
 * and native callbacks are handled off the main thread.
 */
public class UE3JavaAmazonPurchaseObserver extends BasePurchasingObserver
{
    private final UE3JavaApp JavaApp;
	private final UE3JavaAmazonStore mStore;

    public UE3JavaAmazonPurchaseObserver(UE3JavaApp JavaApp, UE3JavaAmazonStore Store)
    {
        /* Pass the activity into the parent, our main activity class.
           This is needed to setup the communication between the Amazon Purchasing SDK
           and our application.*/
        super(JavaApp);

        this.JavaApp = JavaApp;
		this.mStore = Store;
    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        /** Called once the Amazon Purchasing SDK is available after the observer was registered.*/
        if (!isSandboxMode) {
            Logger.LogOut("*********Connected to Amazon Live servers!");
        } else {
            Logger.LogOut("*********Connected to SDK Tester!");
        }

		// Set boolean flag to let us know that we are connected to Amazon's servers
		mStore.SetConnectionStatus(true);

		// Get current userId
		PurchasingManager.initiateGetUserIdRequest();

    }

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		/* After the Amazon Purchasing SDK returned a userId, process the result in the background*/

		GetUserIdAsyncTask runner = new GetUserIdAsyncTask();
		// A new task is created for each response because an AsyncTask instance can execute only
		// once.
		runner.execute(getUserIdResponse);
	}

    @Override
    /**
     * When the Amazon Purchasing SDK returns our item information, process the results by iterating over them
     * and putting the data into a list. Then inform the main activity class of the list.*/
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        Logger.LogOut("onItemDataResponse received");
        Logger.LogOut("ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Logger.LogOut("ItemDataRequestId" + itemDataResponse.getRequestId());

		ItemDataAsyncTask runner = new ItemDataAsyncTask();
		runner.execute(itemDataResponse);

    }

    @Override
    /**
     * When the Amazon Purchasing SDK returns the results of our purchase attempt, tell
     * the main activity class to handle the result.*/
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Logger.LogOut("onPurchaseResponse received");
        Logger.LogOut("PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

		PurchaseAsyncTask runner = new PurchaseAsyncTask();
		runner.execute(purchaseResponse);
    }

	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(GetUserIdResponse... params) {
			GetUserIdResponse getUserIdResponse = params[0];
			// On failure SetUserID is not called, so the store keeps whatever user ID it had
			// before.
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				String userId = getUserIdResponse.getUserId();
				Logger.LogOut("*********User ID Response: " + userId);
				mStore.SetUserID(userId);
				return true;
			} else {
				Logger.LogOut("onGetUserIdResponse: Unable to get user ID.");
				return false;
			}
		}
	}

	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {

		@Override
		protected Void doInBackground(ItemDataResponse... itemDataResponse_list) {

			ItemDataResponse itemDataResponse = itemDataResponse_list[0];
			switch (itemDataResponse.getItemDataRequestStatus()) {
				// There is no break here. After logging the unavailable SKUs, this case falls
				// through to SUCCESSFUL so the available items are still reported.
				case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
					// Skus that you can not use on this device
					for (final String s : itemDataResponse.getUnavailableSkus()) {
						Logger.LogOut("Unavailable SKU:" + s);
					}
				case SUCCESSFUL:
					// ProductNum ends equal to items.size(), so the count matches the array
					// lengths. For example, 3 items fill indexes 0..2 and pass a count of 3.
					int ProductNum = 0;
					final Map<String, Item> items = itemDataResponse.getItemData();
					final String[] Product_IDs = new String[items.size()];
					final String[] Product_LocalizedTitles = new String[items.size()];
					final String[] Product_LocalizedDescriptions = new String[items.size()];
					final String[] Product_LocalizedPrices = new String[items.size()];
					final String[] Product_ISOCurrencyCodes = new String[items.size()];
					for (final String key : items.keySet()) {
						final Item item = items.get(key);
						Product_IDs[ProductNum] = key;
						Product_LocalizedTitles[ProductNum] = item.getTitle();
						Product_LocalizedDescriptions[ProductNum] = item.getDescription();
						Product_LocalizedPrices[ProductNum] = item.getPrice();
						// The currency code is left empty; only the formatted price string from
						// Item is passed on.
						Product_ISOCurrencyCodes[ProductNum] = "";
						ProductNum++;
					}
					JavaApp.NativeCallback_ProcessProductList(ProductNum, Product_IDs, Product_LocalizedTitles, Product_LocalizedDescriptions, Product_LocalizedPrices, Product_ISOCurrencyCodes);
					break;
				case FAILED:
					Logger.LogOut("ERROR: Failed to build list of purchasable products!");
					// On failure native receives a count of 0 and null arrays, so it must check
					// the count before reading them.
					JavaApp.NativeCallback_ProcessProductList(0, null, null, null, null, null);
					break;
				// Any other status produces no native callback.
				default:
					break;
			}

			return null;
		}
	}

	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
		@Override
		protected Boolean doInBackground(PurchaseResponse... purchaseResponses) {

			PurchaseResponse purchaseResponse = purchaseResponses[0];
			switch (purchaseResponse.getPurchaseRequestStatus()) {
				case SUCCESSFUL:
					// The Amazon Cloud has recorded the purchase
					final String Sku = purchaseResponse.getReceipt().getSku();
					// The payload sent to native is a two-field JSON object, userId and
					// purchaseToken, built by string concatenation.
					final String Payload = "{\n" +
							"\t\"userId\" : \"" + purchaseResponse.getUserId() + "\",\n" +
							"\t\"purchaseToken\" : \"" + purchaseResponse.getReceipt().getPurchaseToken() + "\"\n" +
							"}";
					JavaApp.NativeCallback_PurchaseComplete(true, Sku, Payload);

					return true;
				// An already-owned item reports failure to native with an empty SKU and payload,
				// yet the task result is true, unlike FAILED and INVALID_SKU.
				case ALREADY_ENTITLED:
					Logger.LogOut("AmazonIAP Error: Item already owned!");
					JavaApp.NativeCallback_PurchaseComplete(false, "", "");
					return true;
				case FAILED:
					Logger.LogOut("AmazonIAP Error: Purchase failed!");
					JavaApp.NativeCallback_PurchaseComplete(false, "", "");
					return false;
				case INVALID_SKU:
					Logger.LogOut("AmazonIAP Error: Invalid SKU!");
					JavaApp.NativeCallback_PurchaseComplete(false, "", "");
					return false;
				// Statuses not listed return false without notifying native.
				default:
					return false;
			}
		}
	}

}
