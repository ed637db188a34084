/*
 * Hooks app-wide setup into activity lifecycle events. On create it primes AsyncTask on old
 * Android versions, loads a property file through Strings, hides the system bars and registers
 * extra listeners with HCApplication. Extra listeners come from the AUTOAEL property, the DMVER2
 * demo name and two fixed plugin classes, each loaded by reflection so a missing or failing class
 * is only logged. The bar hiding is reapplied on resume and on focus gain, and focus changes also
 * go to a separate pause-game class.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

class MainActivityEventListener extends AbstractActivityEventListener {
	
	private final static byte[] MIDLET_APP_CONFIG = { 0, 6, 47, 100, 110, 97, 99, 104 };
	
	private String demoApkName = null;
	
	/**
	 * Starts as true and is overwritten from the HIDENAV property in initAppConfig, before
	 * checkSystemUIState first reads it.
	 */
	private boolean hideSystemUI = true;
	
	private final void initAppConfig(Bundle savedInstanceState) {
		// init properties
		try {
			// Strings leaves UTF read mode for the config file and returns to UTF mode after both
			// try blocks, even when reading the file fails.
			Strings.reset();
			Strings.setUTFReadMode(false);
			Strings.readFile(Strings.utfBytes2String(MIDLET_APP_CONFIG, true), null, null, null);
			
		} catch (Exception e) {
			System.out.println("no " + MIDLET_APP_CONFIG);
		}
		
		// Get demo apk name
		try {
			demoApkName = Strings.getProperty("DMVER2");
			
			// AUTOAEL (Activity Event Listener)
			try {
				String classTitle = Strings.getProperty("AUTOAEL");
				// The listener gets onCreate with the same saved state before it is registered,
				// the same order the other listeners use.
				if (classTitle != null && classTitle.length() > 0) {
					Class createObject = Class.forName(classTitle);

					if (createObject != null) {
						IActivityEventListener aeListener = (IActivityEventListener) createObject.newInstance();
						aeListener.onCreate(savedInstanceState);
						
						HCApplication.addListener(aeListener);
					}
				}
				
			} catch (Throwable e) {
				System.out.println("MainActivityEventListener: AUTOAEL error");
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		hideSystemUI = Strings.getProperty("HIDENAV", true);
		
		Strings.setUTFReadMode(true);
	}
	
	private final void fixAsyncTask() {
		// Running an empty AsyncTask from the main thread below Android 4.1 makes the AsyncTask
		// class initialize there, because on those versions its internal handler binds to the
		// thread that first loads the class.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // < Android 4.1 
	        AsyncTask<Void, Void, Void> fixAsyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Void doInBackground(Void... params) {
			        return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}
	        };
	        
	        fixAsyncTask.execute(new Void[0]);
		}
	}
	
	private final void checkSystemUIState() {
		// Immersive sticky flags keep the status and navigation bars hidden; this needs API 19 and
		// HIDENAV not turned off.
		if (hideSystemUI && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // >= Android 4.4
			try {
				// Fix navigation bar issue (Android 4.4)
				final Activity activity = HCApplication.getInstance();
				Window w = activity.getWindow();
				View decorView = w.getDecorView();
				int uiVisibility =	View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
									View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
									View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
									View.SYSTEM_UI_FLAG_FULLSCREEN | 
									View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				
				decorView.setSystemUiVisibility(uiVisibility);
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
    	System.out.println("[HCSDK] Activity - onCreate(" + savedInstanceState + ")");
    	
    	fixAsyncTask();
    	
    	initAppConfig(savedInstanceState);
    	
    	checkSystemUIState();
    	
		// The demo listener is created only when DMVER2 gave a non-empty name, and it receives a
		// null saved state instead of the activity's.
		if (demoApkName != null && demoApkName.length() > 0) {
			DemoListener demoListener = new DemoListener(demoApkName);
			demoListener.onCreate(null);
			HCApplication.addListener(demoListener);
		}
		
		
		// S3E_GOOGLE_PLAY_SERVICES
		try {
			Class createObject = Class.forName("com.ideaworks3d.marmalade.s3eGooglePlayServices.s3eGooglePlayServicesActivity");
			
			if (createObject != null) {
				IActivityEventListener listener = (IActivityEventListener) createObject.newInstance();
				listener.onCreate(savedInstanceState);
				HCApplication.addListener(listener);
			}
			
		} catch (Throwable e) {
			System.out.println("MainActivityEventListener: s3eGooglePlayServices error");
			e.printStackTrace();
		}

		// S3E_FACEBOOK
		try {
			Class createObject = Class.forName("com.jalrorel.facebook.s3eFacebookActivity");
			
			if (createObject != null) {
				IActivityEventListener listener = (IActivityEventListener) createObject.newInstance();
				listener.onCreate(savedInstanceState);
				HCApplication.addListener(listener);
			}
			
		} catch (Throwable e) {
			System.out.println("MainActivityEventListener: s3eFacebook error");
			e.printStackTrace();
		}
    }
    
    public void onDestroy() {
    	System.out.println("[HCSDK] Activity - onDestroy()");
    	
	}
    
	public void onResume() {
    	System.out.println("[HCSDK] Activity - onResume()");
    	
    	checkSystemUIState();
	}
    
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println("[HCSDK] Activity - onWindowFocusChanged(" + hasFocus + ")");
		
		if (hasFocus) {
	    	checkSystemUIState();
		}
		
 		// A new instance is made on every focus change and gets only this callback; it is never
 		// registered with HCApplication, so it receives no other lifecycle events.
 		try {
			Class createObject = Class.forName("com.jalrorel.sdk.s4epausegame.MyActivity");
			if (createObject != null) {
				IActivityEventListener listener = (IActivityEventListener) createObject.newInstance();
				listener.onWindowFocusChanged(hasFocus);
			}
		} catch (Throwable e) {
			System.out.println("!!! com.jalrorel.sdk.s4epausegame.MyActivity");
			e.printStackTrace();
		}
	}
    
}
