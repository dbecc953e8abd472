/*
 * Holds a product's id, title, description, price text and currency code, all read once when it is
 * constructed.
 */
package com.belterex.MOMGame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as Google Play's billing service describes it, read from its SKU-details JSON.
 */
public class UE3JavaGoogleSku
{
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;
	private final String mPriceCurrencyCode;

	public UE3JavaGoogleSku(String Json) throws JSONException
	{
		JSONObject details = new JSONObject(Json);
		// getString throws when productId is missing, so no sku exists without an id.
		mSku = details.getString("productId");
		// optString gives an empty string for a missing field, so these four getters never return
		// null.
		mTitle = details.optString("title");
		mDescription = details.optString("description");
		mPrice = details.optString("price");
		mPriceCurrencyCode = details.optString("price_currency_code");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getPrice()
	{
		return mPrice;
	}

	public String getPriceCurrencyCode()
	{
		return mPriceCurrencyCode;
	}
}
