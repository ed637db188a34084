package com.amazon.inapp.purchasing;

/**
 * Stand-in store: where a page of purchase updates starts, as a position in the user's receipts.
 */
public final class Offset {
	public static final Offset BEGINNING = new Offset(0);

	final int position;

	Offset(int position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return Integer.toString(position);
	}

	public static Offset fromString(String offset) {
		return new Offset(Integer.parseInt(offset));
	}
}
