package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the game engine's host activity, which is not rebuilt here. It only keeps the
 * running activity in m_Activity.
 */
public class LoaderActivity extends Activity {
	public static LoaderActivity m_Activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Activity = this;
	}
}
