package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service, a billing service that no registry serves. It knows
 * only the products a test's own call gives it and answers every purchase user-cancelled (unpaid)
 * until a test's own call lets it sell. The host binds it: under Robolectric, the test or run that
 * needs it.
 */
public class StandInBillingService extends IInAppBillingService.Stub
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	// sku -> SKU-details JSON
	private final Map<String, String> mProducts = new LinkedHashMap<>();
	// purchase token -> sku and purchase-data JSON, for what it sold and has not consumed
	private final Map<String, String[]> mOwned = new LinkedHashMap<>();
	private boolean mSelling = false;
	private int mSold = 0;

	public StandInBillingService(Context context)
	{
		mContext = context;
	}

	/** A test's own call: the service knows this product. */
	public void addProduct(String sku, String title, String description, String price, String currencyCode)
	{
		mProducts.put(sku, new JSONObject(Map.of("productId", sku, "type", "inapp", "title", title,
				"description", description, "price", price, "price_currency_code", currencyCode)).toString());
	}

	/** A test's own call: purchases of known products go through. */
	public void setSelling(boolean selling)
	{
		mSelling = selling;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			if (mProducts.containsKey(sku))
			{
				details.add(mProducts.get(sku));
			}
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	/**
	 * Sells at once when it may: the buy intent's own intent is the buy screen's result data.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!mSelling)
		{
			return response(RESULT_USER_CANCELED);
		}
		if (!mProducts.containsKey(sku))
		{
			return response(RESULT_ITEM_UNAVAILABLE);
		}
		mSold++;
		String token = "token-" + mSold;
		String purchase = new JSONObject(Map.of("orderId", "order-" + mSold, "packageName", packageName, "productId", sku,
				"purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", developerPayload == null ? "" : developerPayload,
				"purchaseToken", token)).toString();
		mOwned.put(token, new String[] {sku, purchase});

		Intent result = new Intent().putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase)
				.putExtra("INAPP_DATA_SIGNATURE", "");
		Bundle buy = response(RESULT_OK);
		buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, mSold, result, PendingIntent.FLAG_IMMUTABLE));
		return buy;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (String[] owned : mOwned.values())
		{
			skus.add(owned[0]);
			data.add(owned[1]);
			signatures.add("");
		}
		Bundle result = response(RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	private static Bundle response(int code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
