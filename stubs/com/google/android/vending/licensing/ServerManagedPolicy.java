package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's policy, which keeps the licence server's last answer. The
 * stand-in server always refuses, so there is no answer to keep.
 */
public class ServerManagedPolicy {
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
