package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon in-app purchasing SDK (see PurchasingManager): the answer to an item data
 * request, the known items by sku and the skus it does not know.
 */
public class ItemDataResponse
{
	public enum ItemDataRequestStatus
	{
		SUCCESSFUL,
		SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
		FAILED
	}

	private final String mRequestId;
	private final ItemDataRequestStatus mStatus;
	private final Set<String> mUnavailableSkus;
	private final Map<String, Item> mItems;

	public ItemDataResponse(String requestId, ItemDataRequestStatus status, Set<String> unavailableSkus, Map<String, Item> items)
	{
		mRequestId = requestId;
		mStatus = status;
		mUnavailableSkus = unavailableSkus;
		mItems = items;
	}

	public String getRequestId()
	{
		return mRequestId;
	}

	public ItemDataRequestStatus getItemDataRequestStatus()
	{
		return mStatus;
	}

	public Set<String> getUnavailableSkus()
	{
		return mUnavailableSkus;
	}

	public Map<String, Item> getItemData()
	{
		return mItems;
	}
}
