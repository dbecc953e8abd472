/*
 * Runs UE3JavaAmazonStore against PurchasingManager under Robolectric and checks each native
 * callback, which the calls list records as text. Background tasks run inline, so only main-looper
 * work waits for idle().
 */
package com.belterex.MOMGame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import nativeengine.NativeEngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaAmazonStoreTest
{
	private static final String NO_PRODUCTS = "NativeCallback_ProcessProductList(0, null, null, null, null, null)";
	private static final String FAILED = "NativeCallback_PurchaseComplete(false, , )";

	private UE3JavaApp app;
	private final UE3JavaAmazonStore store = new UE3JavaAmazonStore();
	private final List<String> calls = NativeEngineStandIn.calls;

	@Before
	public void startGameWithTheAmazonStore()
	{
		// Background tasks run at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Reset before each test so that only one item, gold_100, is known.
		PurchasingManager.reset();
		PurchasingManager.addItem("gold_100", new Item("100 Gold", "A bag of gold", "$0.99"));
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		store.Init(app);
		// Cleared after startup, so only the store's own callbacks are checked.
		calls.clear();
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onceConnectedTheStoreListsTheKnownItemsAndSells()
	{
		// Idling first lets the store finish starting before any request is made.
		idle();
		store.CreateStore("key", new String[] {"gold_100", "gems_10"}, new boolean[] {true, true});
		idle();
		// gems_10 is unknown, so one product is listed; its currency field is empty.
		assertEquals(List.of("NativeCallback_ProcessProductList(1, [gold_100], [100 Gold], [A bag of gold], [$0.99], [])"), calls);

		PurchasingManager.setSelling(true);
		store.RequestPurchase("gold_100");
		idle();
		// The receipt is JSON text; index 1 is used because the product list sits at index 0.
		assertEquals("NativeCallback_PurchaseComplete(true, gold_100, {\\n\\t\"userId\" : \"local-user\",\\n"
				+ "\\t\"purchaseToken\" : \"token-3\"\\n})", calls.get(1));
	}

	@Test
	public void unpaidAndUnknownPurchasesFailAndAFailedItemQueryListsNothing()
	{
		idle();
		// Selling is off, so gold_100 fails, and gems_10 fails as an unknown item.
		store.RequestPurchase("gold_100");
		store.RequestPurchase("gems_10");
		idle();
		// A FAILED item response reaches the engine as an empty product list.
		new UE3JavaAmazonPurchaseObserver(app, store).onItemDataResponse(
				new ItemDataResponse("1", ItemDataResponse.ItemDataRequestStatus.FAILED, Set.of(), Map.of()));
		assertEquals(List.of(FAILED, FAILED, NO_PRODUCTS), calls);
	}

	@Test
	public void beforeTheSdkIsAvailableAndAfterDestroyNothingIsAskedOf()
	{
		// Without an idle first, the store has not finished starting: the product request gives an
		// empty list and the purchase gives no callback.
		store.CreateStore("key", new String[] {"gold_100"}, new boolean[] {true});
		store.RequestPurchase("gold_100");
		idle();
		assertEquals(List.of(NO_PRODUCTS), calls);

		// After onDestroy, the purchase brings no purchase callback, even with selling on; the
		// only new call is another empty product list.
		store.onDestroy();
		PurchasingManager.setSelling(true);
		store.RequestPurchase("gold_100");
		idle();
		assertEquals(List.of(NO_PRODUCTS, NO_PRODUCTS), calls);
	}
}
