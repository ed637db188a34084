/*
 * Drives AmazonAppstoreBilling end to end under Robolectric with an Engine that records every
 * callback, waiting on the main looper for results that come from other threads. Each test starts
 * the game activity first and stops billing afterwards, so no billing instance or callback carries
 * over between tests. PurchasingManager.sell and pay set what the store offers and what has been
 * paid for.
 */
package com.jalrorel.abilling;

import static com.jalrorel.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.jalrorel.game.tinybangstory.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonAppstoreBillingTest {
	/** The engine's side: keeps what it is handed. */
	static class Engine implements AmazonAppstoreQueue.Callback {
		/**
		 * Synchronized lists, since the callbacks may come from a thread other than the test's.
		 */
		final List<String> purchases = Collections.synchronizedList(new ArrayList<String>());
		final List<AmazonAppstoreQueue.ProductInfo[]> productsInfo = Collections.synchronizedList(new ArrayList<AmazonAppstoreQueue.ProductInfo[]>());

		public void onPurchaseResult(String sku, int state, int result) {
			purchases.add(sku + "=" + result);
		}

		public void onProductsInfo(AmazonAppstoreQueue.ProductInfo[] products) {
			productsInfo.add(products);
		}
	}

	@Before
	public void startMain() {
		Robolectric.buildActivity(Main.class).setup();
	}

	@After
	public void stopBilling() {
		AmazonAppstoreBilling.onDestroy();
	}

	/** Starts billing as the engine does and waits until the item data for skus has arrived. */
	private static Engine start(String... skus) {
		Engine engine = new Engine();
		// onCreate must come first; getAmazonAppstoreBilling called before it returns null, as the
		// first test checks.
		AmazonAppstoreBilling.onCreate(skus);
		AmazonAppstoreBilling.getAmazonAppstoreBilling(engine);
		// A single products-info call marks that start-up has finished.
		idleUntil(() -> engine.productsInfo.size() == 1);
		return engine;
	}

	@Test
	public void purchaseReportsUnpaidInvalidAndPaidResults() {
		PurchasingManager.sell("sword", "0.99", "Sword", "A sharp sword");
		assertNull(AmazonAppstoreBilling.getAmazonAppstoreBilling(new Engine()));

		Engine engine = start("sword");
		AmazonAppstoreBilling billing = AmazonAppstoreBilling.getAmazonAppstoreBilling(engine);
		// purchase returns RESULT_SUCCESSFUL when the request is accepted, yet the result later
		// delivered for this unpaid sword is RESULT_FAILED.
		assertEquals(AmazonAppstoreBilling.RESULT_SUCCESSFUL, billing.purchase("sword"));
		billing.purchase("shield");
		PurchasingManager.pay("sword");
		billing.purchase("sword");
		idleUntil(() -> engine.purchases.size() == 3);
		// Results arrive in request order: the unpaid sword fails, the unsold shield is an invalid
		// sku, and the paid sword succeeds.
		assertEquals(List.of("sword=" + AmazonAppstoreBilling.RESULT_FAILED, "shield=" + AmazonAppstoreBilling.RESULT_INVALID_SKU,
				"sword=" + AmazonAppstoreBilling.RESULT_SUCCESSFUL), engine.purchases);

		AmazonAppstoreBilling.onDestroy();
		assertNull(AmazonAppstoreBilling.getAmazonAppstoreBilling(engine));
		// After onDestroy the old instance still answers, but with RESULT_NOT_SUPPORTED.
		assertEquals(AmazonAppstoreBilling.RESULT_NOT_SUPPORTED, billing.purchase("sword"));
	}

	@Test
	public void productInfoListsTheSoldItemsOrNull() {
		PurchasingManager.sell("gold", "1.99", "Gold", "A pile of gold");
		AmazonAppstoreQueue.ProductInfo[] products = start("gold", "unsold").productsInfo.get(0);
		assertEquals(1, products.length);
		assertEquals("gold 1.99 Gold A pile of gold",
				products[0].sku + " " + products[0].price + " " + products[0].name + " " + products[0].description);

		AmazonAppstoreBilling.onDestroy();
		// When no requested sku is sold, the callback gets null rather than an empty array.
		assertNull(start("unsold").productsInfo.get(0));
	}

	@Test
	public void restoredPurchaseIsReportedOnceAcrossRestarts() {
		PurchasingManager.sell("castle", "4.99", "Castle", "A whole castle");
		Engine engine = start("castle");
		PurchasingManager.pay("castle");
		AmazonAppstoreBilling.getAmazonAppstoreBilling(engine).purchase("castle");
		idleUntil(() -> engine.purchases.contains("castle=" + AmazonAppstoreBilling.RESULT_SUCCESSFUL));
		AmazonAppstoreBilling.onDestroy();

		Engine restarted = start("castle");
		// After a restart the earlier successful castle purchase is delivered again; the third
		// start then delivers nothing.
		assertEquals("castle=" + AmazonAppstoreBilling.RESULT_SUCCESSFUL, restarted.purchases.get(restarted.purchases.size() - 1));
		AmazonAppstoreBilling.onDestroy();

		assertEquals(List.of(), start("castle").purchases);
	}
}
