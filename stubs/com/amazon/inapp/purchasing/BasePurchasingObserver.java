package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Stand-in store: receives the store's answers. Each does nothing until overridden.
 */
public abstract class BasePurchasingObserver {
	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}

	public void onItemDataResponse(ItemDataResponse response) {
	}
}
