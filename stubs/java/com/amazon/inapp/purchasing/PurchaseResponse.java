package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK (see PurchasingManager): the answer to a purchase
 * request, with a receipt when it succeeded.
 */
public class PurchaseResponse
{
	public enum PurchaseRequestStatus
	{
		SUCCESSFUL,
		FAILED,
		INVALID_SKU,
		ALREADY_ENTITLED
	}

	private final String mUserId;
	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	public PurchaseResponse(String userId, PurchaseRequestStatus status, Receipt receipt)
	{
		mUserId = userId;
		mStatus = status;
		mReceipt = receipt;
	}

	public String getUserId()
	{
		return mUserId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return mStatus;
	}

	public Receipt getReceipt()
	{
		return mReceipt;
	}
}
