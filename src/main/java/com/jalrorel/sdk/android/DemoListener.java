/*
 * On the activity's create event, asks the package manager for the named package and, only if it
 * is found, starts the delete intent for it.
 */
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

/**
 * Added when the app config names a demo package (DMVER2). If that package is installed, it
 * opens the system's uninstall screen for it on create.
 */
class DemoListener extends AbstractActivityEventListener {
	private final String demoApkName;

	DemoListener(String demoApkName) {
		this.demoApkName = demoApkName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		HCApplication activity = HCApplication.getInstance();
		// getPackageInfo throws NameNotFoundException when the package is absent, which ends the
		// method before anything is started.
		try {
			activity.getPackageManager().getPackageInfo(demoApkName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + demoApkName)));
	}
}
