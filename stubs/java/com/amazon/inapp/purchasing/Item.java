package com.amazon.inapp.purchasing;

/**
 * Stand-in for the Amazon in-app purchasing SDK (see PurchasingManager): one item for sale.
 */
public class Item
{
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public Item(String title, String description, String price)
	{
		mTitle = title;
		mDescription = description;
		mPrice = price;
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
}
