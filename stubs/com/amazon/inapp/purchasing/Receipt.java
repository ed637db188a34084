package com.amazon.inapp.purchasing;

/**
 * Stand-in store: the proof of one paid purchase.
 */
public final class Receipt {
	private final String sku;
	private final String purchaseToken;

	Receipt(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public Item.ItemType getItemType() {
		// Always ENTITLED, whatever was bought.
		return Item.ItemType.ENTITLED;
	}
}
