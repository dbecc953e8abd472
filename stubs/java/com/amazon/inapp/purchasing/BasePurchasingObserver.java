package com.amazon.inapp.purchasing;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the Amazon in-app purchasing SDK (see PurchasingManager): the observer that each
 * response is delivered to, on the main thread of the context it was made with.
 */
public abstract class BasePurchasingObserver
{
	final Handler mMainThread;

	public BasePurchasingObserver(Context context)
	{
		mMainThread = new Handler(context.getMainLooper());
	}

	public void onSdkAvailable(boolean isSandboxMode)
	{
	}

	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse)
	{
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse)
	{
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse)
	{
	}
}
