/*
 * Checks that a refused licence check, whatever the key, opens the app's store page, finishes the
 * activity and records exactly one code, 1.
 */
package com.jalrorel.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrorel.game.tinybangstory.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenserTest {
	@Test
	public void licenceCheckRefusesOpensTheStorePageAndFinishes() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// codes is static, so it is cleared first, leaving only the codes from this call.
		ShadowLicenser.codes.clear();

		new Licenser().s4eALicenseCheckAndroidMarket("any key");

		Intent storePage = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, storePage.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), storePage.getDataString());
		assertTrue(main.isFinishing());
		assertEquals(List.of(1), ShadowLicenser.codes);
	}
}
