package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app store's purchasing service, which is not rebuilt here. It answers each
 * request on the main looper after the call returns, as the store does, and it answers unpaid: a
 * purchase of an item it sells fails unless a test's own call to pay() has paid for it, and one of
 * an item it doesn't sell is an invalid SKU. It sells nothing until a test's call to sell().
 */
public final class PurchasingManager {
	private static final String LOCAL_USER_ID = "local-user";

	private static final Map<String, Item> items = new HashMap<String, Item>();
	private static final Set<String> paid = new HashSet<String>();
	private static final List<Receipt> receipts = new ArrayList<Receipt>();
	private static BasePurchasingObserver observer = null;

	private PurchasingManager() {
	}

	/** For tests: the store sells this item from now on. */
	public static void sell(String sku, String price, String title, String description) {
		items.put(sku, new Item(sku, price, title, description));
	}

	/** For tests: the next purchase of this SKU is paid. */
	public static void pay(String sku) {
		paid.add(sku);
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		// Always reports isSandboxMode as false, unlike the store's SDK, where the flag tells
		// whether it runs in sandbox mode.
		answer(Boolean.FALSE);
	}

	public static String initiateGetUserIdRequest() {
		// Every request gets the fixed "local-user" id, unlike the store, which gives the
		// signed-in user's own id.
		answer(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, LOCAL_USER_ID));
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseRequest(String sku) {
		final String requestId = UUID.randomUUID().toString();
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		if (!items.containsKey(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		} else if (paid.remove(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipts.add(new Receipt(sku, requestId));
		}
		answer(new PurchaseResponse(requestId, LOCAL_USER_ID, status));
		return requestId;
	}

	/**
	 * One page holds every receipt from the offset on, so none more follows.
	 */
	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		final Set<Receipt> page = new LinkedHashSet<Receipt>(receipts.subList(offset.position, receipts.size()));
		// The revoked SKUs are always empty and isMore is always false, unlike the store's SDK,
		// which may split receipts over pages and report revocations.
		answer(new PurchaseUpdatesResponse(LOCAL_USER_ID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				page, Collections.<String>emptySet(), new Offset(receipts.size()), false));
		return UUID.randomUUID().toString();
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final Map<String, Item> itemData = new HashMap<String, Item>();
		final Set<String> unavailableSkus = new HashSet<String>();
		for (String sku : skus) {
			if (items.containsKey(sku))
				itemData.put(sku, items.get(sku));
			else
				unavailableSkus.add(sku);
		}
		answer(new ItemDataResponse(unavailableSkus.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, itemData, unavailableSkus));
		return UUID.randomUUID().toString();
	}

	private static void answer(final Object response) {
		final BasePurchasingObserver current = observer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (response instanceof Boolean)
					current.onSdkAvailable((Boolean) response);
				else if (response instanceof GetUserIdResponse)
					current.onGetUserIdResponse((GetUserIdResponse) response);
				else if (response instanceof PurchaseResponse)
					current.onPurchaseResponse((PurchaseResponse) response);
				else if (response instanceof PurchaseUpdatesResponse)
					current.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) response);
				else
					current.onItemDataResponse((ItemDataResponse) response);
			}
		});
	}
}
