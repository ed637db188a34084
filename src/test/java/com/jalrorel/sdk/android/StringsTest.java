/*
 * Checks that readFile throws FileNotFoundException when the named resource is missing.
 */
package com.jalrorel.sdk.android;

import java.io.FileNotFoundException;

import org.junit.Test;

public class StringsTest {
	@Test(expected = FileNotFoundException.class)
	public void readingAMissingConfigThrows() throws Exception {
		Strings.readFile("/no-such-config", null, null, null);
	}
}
