package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's obfuscator of stored licence answers. The stand-in
 * licence server stores nothing, so there is nothing to obfuscate.
 */
public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
