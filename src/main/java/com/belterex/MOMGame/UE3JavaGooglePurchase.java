package com.belterex.MOMGame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play's billing service reports it, read from its purchase-data JSON.
 */
public class UE3JavaGooglePurchase
{
	private final String mSku;
	private final String mToken;

	public UE3JavaGooglePurchase(String Json) throws JSONException
	{
		JSONObject purchase = new JSONObject(Json);
		mSku = purchase.getString("productId");
		mToken = purchase.getString("purchaseToken");
	}

	public String getSku()
	{
		return mSku;
	}

	/**
	 * The token that consumes the purchase; the game knows the purchase by it.
	 */
	public String getToken()
	{
		return mToken;
	}
}
