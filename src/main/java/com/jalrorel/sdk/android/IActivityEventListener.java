/*
 * Declares the four activity callbacks that HCApplication forwards to each registered listener.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;

/**
 * Receives the activity's life-cycle events once registered with HCApplication.addListener.
 */
public interface IActivityEventListener {
	void onCreate(Bundle savedInstanceState);

	void onResume();

	void onWindowFocusChanged(boolean hasFocus);

	void onDestroy();
}
