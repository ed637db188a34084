package com.google.android.vending.licensing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the licensing library's client of the licence server, which can't be had here. It
 * always refuses: checkAccess answers dontAllow with the not-licensed reason and names the app's
 * store page, which followLastLicensingUrl opens.
 */
public class LicenseChecker {
	private static final int NOT_LICENSED = 561;

	private final Context context;
	private String lastLicensingUrl = null;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
		this.context = context;
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		lastLicensingUrl = "market://details?id=" + context.getPackageName();
		// Answers at once on the caller's thread, unlike the library, which asks the licence
		// server first and answers later.
		callback.dontAllow(NOT_LICENSED);
	}

	public void followLastLicensingUrl(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lastLicensingUrl)));
	}
}
