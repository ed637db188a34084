package com.amazon.inapp.purchasing;

/**
 * Stand-in store: an item the store sells.
 */
public final class Item {
	public enum ItemType {
		ENTITLED
	}

	private final String sku;
	private final String price;
	private final String title;
	private final String description;

	Item(String sku, String price, String title, String description) {
		this.sku = sku;
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public ItemType getItemType() {
		// Always ENTITLED here; the store's SDK also has consumable and subscription items.
		return ItemType.ENTITLED;
	}
}
