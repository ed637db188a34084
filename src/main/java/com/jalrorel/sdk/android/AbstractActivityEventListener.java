/*
 * Gives every IActivityEventListener method an empty body, so subclasses such as DemoListener
 * override just the events they handle.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;

/**
 * Does nothing on every event, so a listener overrides only what it needs.
 */
public abstract class AbstractActivityEventListener implements IActivityEventListener {
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onDestroy() {
	}
}
