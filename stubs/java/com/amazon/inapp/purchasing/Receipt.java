package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK (see PurchasingManager): the receipt of a purchase.
 */
public class Receipt
{
	private final String mSku;
	private final String mPurchaseToken;

	public Receipt(String sku, String purchaseToken)
	{
		mSku = sku;
		mPurchaseToken = purchaseToken;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPurchaseToken()
	{
		return mPurchaseToken;
	}
}
