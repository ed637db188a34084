/*
 * The private constructor keeps this a static-only holder for the sleep helper.
 */
package com.jalrorel.abilling;

/**
 * Helpers shared by the billing classes.
 */
final class Const {

	private Const() {
	}

	/**
	 * An interrupt only ends the sleep early.
	 */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
