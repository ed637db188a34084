/*
 * Test helper that alternates running queued main-looper tasks with a 10 ms pause. It tries at
 * most 500 times, about five seconds of waiting, then asserts that the condition holds.
 */
package com.jalrorel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Runs the main looper until work from other threads has brought the wanted state. */
public final class MainLooper {
	private MainLooper() {
	}

	public static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(10_000_000L);
		}
		assertTrue(done.getAsBoolean());
	}
}
