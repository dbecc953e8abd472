package com.amazon.inapp.purchasing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon in-app purchasing SDK, which no registry serves: the members the game
 * calls, for one local user. It knows only the items a test's own call gives it, and every purchase
 * FAILS (unpaid) until a test's own call lets it sell. Each response reaches the registered observer
 * on the main thread, as the SDK's do.
 */
public final class PurchasingManager
{
	private static final String USER_ID = "local-user";
	private static final Map<String, Item> sItems = new HashMap<>();
	private static BasePurchasingObserver sObserver;
	private static boolean sSelling = false;
	private static int sRequests = 0;

	private PurchasingManager()
	{
	}

	/** A test's own call: the SDK knows this item. */
	public static void addItem(String sku, Item item)
	{
		sItems.put(sku, item);
	}

	/** A test's own call: purchases of known items go through (false again after reset). */
	public static void setSelling(boolean selling)
	{
		sSelling = selling;
	}

	/** A test's own call: forgets the items, the observer, the permission to sell and the requests. */
	public static void reset()
	{
		sItems.clear();
		sObserver = null;
		sSelling = false;
		sRequests = 0;
	}

	public static void registerObserver(BasePurchasingObserver observer)
	{
		sObserver = observer;
		observer.mMainThread.post(() -> observer.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest()
	{
		GetUserIdResponse response = new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID);
		sObserver.mMainThread.post(() -> sObserver.onGetUserIdResponse(response));
		return nextRequestId();
	}

	/** Lists the known items; the others come back as unavailable. */
	public static String initiateItemDataRequest(Set<String> skus)
	{
		Map<String, Item> items = new HashMap<>();
		Set<String> unavailable = new HashSet<>();
		for (String sku : skus)
		{
			if (sItems.containsKey(sku))
			{
				items.put(sku, sItems.get(sku));
			}
			else
			{
				unavailable.add(sku);
			}
		}
		ItemDataResponse.ItemDataRequestStatus status = unavailable.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
		String requestId = nextRequestId();
		ItemDataResponse response = new ItemDataResponse(requestId, status, unavailable, items);
		sObserver.mMainThread.post(() -> sObserver.onItemDataResponse(response));
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String requestId = nextRequestId();
		PurchaseResponse response;
		if (!sItems.containsKey(sku))
		{
			response = new PurchaseResponse(USER_ID, PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
		}
		else if (!sSelling)
		{
			response = new PurchaseResponse(USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		}
		else
		{
			response = new PurchaseResponse(USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(sku, "token-" + requestId));
		}
		sObserver.mMainThread.post(() -> sObserver.onPurchaseResponse(response));
		return requestId;
	}

	private static String nextRequestId()
	{
		sRequests++;
		return "" + sRequests;
	}
}
