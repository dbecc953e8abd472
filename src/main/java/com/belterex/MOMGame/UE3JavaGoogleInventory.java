/*
 * Keeps products by sku in a HashMap and purchases by sku in a LinkedHashMap, and finds a purchase
 * by its token.
 */
package com.belterex.MOMGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products the store knows and the purchases it holds, one purchase per sku, oldest first.
 */
class UE3JavaGoogleInventory
{
	private final Map<String, UE3JavaGoogleSku> mSkus = new HashMap<String, UE3JavaGoogleSku>();
	/**
	 * Adding a purchase for a sku already held replaces it but keeps its old place in the order.
	 */
	private final Map<String, UE3JavaGooglePurchase> mPurchases = new LinkedHashMap<String, UE3JavaGooglePurchase>();

	void addSkuDetails(UE3JavaGoogleSku Sku)
	{
		mSkus.put(Sku.getSku(), Sku);
	}

	void addPurchase(UE3JavaGooglePurchase Purchase)
	{
		mPurchases.put(Purchase.getSku(), Purchase);
	}

	boolean hasPurchase(String Sku)
	{
		return mPurchases.containsKey(Sku);
	}

	void erasePurchase(String Sku)
	{
		mPurchases.remove(Sku);
	}

	/**
	 * Scans every purchase in order; an unknown token gives null.
	 */
	UE3JavaGooglePurchase getPurchaseByToken(String Token)
	{
		for (UE3JavaGooglePurchase purchase : mPurchases.values())
		{
			if (purchase.getToken().equals(Token))
			{
				return purchase;
			}
		}
		return null;
	}

	List<UE3JavaGooglePurchase> getAllPurchases()
	{
		// A copy, so changing the returned list leaves the inventory as it was.
		return new ArrayList<UE3JavaGooglePurchase>(mPurchases.values());
	}

	int getNumPurchases()
	{
		return mPurchases.size();
	}
}
