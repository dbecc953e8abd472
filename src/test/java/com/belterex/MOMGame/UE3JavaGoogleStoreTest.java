/*
 * Checks the Google store made in onCreate against a billing service that answers the bind and
 * knows one product, gold_100. Native callbacks are compared as text, and each buy-screen result
 * is passed in through the activity, as the system would do it.
 */
package com.belterex.MOMGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;

import nativeengine.NativeEngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaGoogleStoreTest
{
	private static final String[] PRODUCTS = {"gold_100", "gems_10"};
	private static final boolean[] CONSUMABLE = {true, true};

	private UE3JavaApp app;
	private UE3JavaStore store;
	private final List<String> calls = NativeEngineStandIn.calls;

	@Before
	public void startGame()
	{
		// Background tasks run at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// The store that onCreate made, which these checks expect to be the Google one.
		store = UE3JavaStore.StoreSupport;
		calls.clear();
	}

	/** The host's part: binds the billing service, which knows one product. */
	private StandInBillingService bind(StandInBillingService billing)
	{
		billing.addProduct("gold_100", "100 Gold", "A bag of gold", "$0.99", "USD");
		// Binding to the com.android.vending package reaches this billing object.
		shadowOf(app.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), billing);
		return billing;
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: the buy screen ends with its own intent as the result data. */
	private void finishBuyScreen(int resultCode)
	{
		// The buy screen is opened and its started intent is handed back as the result data.
		IntentSenderRequest buy = shadowOf(app).getLastIntentSenderRequest();
		buy.send();
		Intent result = shadowOf(app.getApplication()).getNextStartedActivity();
		app.onActivityResult(buy.requestCode, resultCode, result);
		idle();
	}

	@Test
	public void creatingTheStoreListsTheKnownProductsThenReportsUnfinishedPurchases()
	{
		StandInBillingService billing = bind(new StandInBillingService(app));
		billing.setSelling(true);
		// A buy made before the store exists leaves an unconsumed purchase behind.
		billing.getBuyIntent(3, app.getPackageName(), "gold_100", "inapp", "earlier");

		store.CreateStore("key", PRODUCTS, CONSUMABLE);
		idle();
		// A second CreateStore adds no callbacks, so exactly two are expected.
		store.CreateStore("key", PRODUCTS, CONSUMABLE);
		idle();
		assertEquals(List.of("NativeCallback_ProcessProductList(1, [gold_100], [100 Gold], [A bag of gold], [$0.99], [USD])",
				"NativeCallback_PurchaseComplete(true, gold_100, token-1)"), calls);

		calls.clear();
		// The unconsumed purchase is reported again.
		store.ProcessIncompletePurchases();
		assertEquals(List.of("NativeCallback_PurchaseComplete(true, gold_100, token-1)"), calls);
		assertFalse(store.IsInventoryEmpty());
		assertTrue(store.CanMakePurchases());
	}

	@Test
	public void aPurchaseCompletesThroughTheBuyScreenAndIsConsumedByItsToken()
	{
		bind(new StandInBillingService(app)).setSelling(true);
		store.CreateStore("key", PRODUCTS, CONSUMABLE);
		idle();
		calls.clear();

		store.RequestPurchase("gold_100");
		idle();
		finishBuyScreen(Activity.RESULT_OK);
		assertEquals(List.of("NativeCallback_PurchaseComplete(true, gold_100, token-1)"), calls);

		// An unknown token brings no callback, which is why the list holds only two calls.
		store.FinishTransaction("unknown");
		idle();
		store.FinishTransaction("token-1");
		idle();
		assertEquals("NativeCallback_ConsumeComplete(true, gold_100, token-1)", calls.get(1));
		assertEquals(2, calls.size());
		// Consuming removed the purchase from the inventory.
		assertTrue(store.IsInventoryEmpty());
	}

	@Test
	public void anUnpaidOrCancelledPurchaseFailsAndAFailedProductQueryListsNothing()
	{
		StandInBillingService billing = bind(new StandInBillingService(app));
		store.CreateStore("key", PRODUCTS, CONSUMABLE);
		idle();
		calls.clear();

		// Selling is off, so this purchase fails before any buy screen opens.
		store.RequestPurchaseWithPayload("gold_100", "payload");
		idle();
		billing.setSelling(true);
		store.RequestPurchase("gold_100");
		idle();
		// A cancelled buy screen fails too; both failures carry empty strings.
		finishBuyScreen(Activity.RESULT_CANCELED);
		assertEquals(List.of("NativeCallback_PurchaseComplete(false, , )", "NativeCallback_PurchaseComplete(false, , )"), calls);

		calls.clear();
		UE3JavaGoogleStore failing = new UE3JavaGoogleStore();
		failing.Init(app);
		bind(new StandInBillingService(app)
		{
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			{
				Bundle error = new Bundle();
				// Response code 6 makes the product query fail, which the engine sees as an empty
				// product list.
				error.putInt("RESPONSE_CODE", 6);
				return error;
			}
		});
		failing.CreateStore("key", PRODUCTS, CONSUMABLE);
		idle();
		assertEquals(List.of("NativeCallback_ProcessProductList(0, null, null, null, null, null)"), calls);
	}
}
