/*
 * Holds the current activity in a static field for code that has no Context, and fans its
 * life-cycle calls out to a static listener list in registration order.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity base. It keeps the running instance, creates MainActivityEventListener on
 * create and passes the activity's events to every registered listener.
 */
public class HCApplication extends LoaderActivity {
	private static HCApplication instance = null;
	private static final List<IActivityEventListener> listeners = new ArrayList<IActivityEventListener>();

	public static HCApplication getInstance() {
		return instance;
	}

	public static void addListener(IActivityEventListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The listeners belong to the running activity, so a new one starts with none.
		listeners.clear();
		IActivityEventListener main = new MainActivityEventListener();
		// The main listener gets onCreate before it joins the list, so any listener it registers
		// during that call sits ahead of it in the list.
		main.onCreate(savedInstanceState);
		addListener(main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityEventListener listener : listeners)
			listener.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		for (IActivityEventListener listener : listeners)
			listener.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		// Listeners see onDestroy while the activity is still alive, before super.onDestroy runs.
		for (IActivityEventListener listener : listeners)
			listener.onDestroy();
		super.onDestroy();
	}
}
