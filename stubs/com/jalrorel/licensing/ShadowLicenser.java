package com.jalrorel.licensing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine's native side of the licence check, which is not rebuilt: a
 * Robolectric shadow of Licenser that keeps the result codes the engine was given.
 */
@Implements(Licenser.class)
public class ShadowLicenser {
	public static final List<Integer> codes = new ArrayList<Integer>();

	@Implementation
	protected static void s4eALicenseHandleResult(int code) {
		codes.add(code);
	}
}
