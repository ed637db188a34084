package com.jalrorel.licensing;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.jalrorel.sdk.android.HCApplication;

public class Licenser
{
	/**
	 * Implemented natively; the callback passes 0 on allow, 1 or 2 on deny, and 2 to 8 on an
	 * application error.
	 */
	public native static void s4eALicenseHandleResult(int code);
	
	// Placeholder salt, set the application's own values here
	private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0
	};
    
	/**
	 * Static so the nested callback can reach it; each check replaces it before checkAccess runs,
	 * so dontAllow uses the latest checker.
	 */
	private static LicenseChecker mChecker;
	
	public void s4eALicenseCheckAndroidMarket(String publicKey)
	{
        Activity activity = HCApplication.getInstance(); 

		final String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        mChecker = new LicenseChecker(
        		activity, 
		        new ServerManagedPolicy(activity,
		                new AESObfuscator(SALT, activity.getPackageName(), deviceId)),
		        		publicKey);
		
		mChecker.checkAccess(new MyLicenseCheckerCallback());
	}
	
	private static class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		public void allow(int reason)
		{
	        Log.v("!!! MyLicenseCheckerCallback", "!!! allow");
	        if(!HCApplication.getInstance().isFinishing())
			{
	            Log.v("!!! MyLicenseCheckerCallback.allow", "!!! s4eALicenseHandleResult -->");
	            s4eALicenseHandleResult(0);
	    		Log.v("!!! MyLicenseCheckerCallback.allow", "!!! s4eALicenseHandleResult <--");
			}
	    }

	    public void dontAllow(int reason)
		{
	        Log.v("!!! MyLicenseCheckerCallback", "!!! dontAllow");
			Activity activity = HCApplication.getInstance();
			if(!activity.isFinishing())
			{
				// Any reason other than 291 opens the last licensing URL, finishes the activity
				// and reports 1; reason 291 reports 2 and leaves the activity running.
				if(reason != 291)
				{
					mChecker.followLastLicensingUrl(activity);
					activity.finish();
					s4eALicenseHandleResult(1);
				}
				else
					s4eALicenseHandleResult(2);
			
				Log.v("!!! MyLicenseCheckerCallback.dontAllow", "!!! s4eALicenseHandleResult -->");
				Log.v("!!! MyLicenseCheckerCallback.dontAllow", "!!! s4eALicenseHandleResult <--");
			}
	    }

	    public void applicationError(int errorCode)
	    {
	        Log.v("!!! MyLicenseCheckerCallback", "!!! applicationError");
	        if(!HCApplication.getInstance().isFinishing())
			{
	        	// Error codes 1 to 6 map to results 2 to 7, so errorCode 3 reports 4; any other
	        	// code, including 0 or a negative one, reports 8.
	        	int reason = 8;
	        	if(errorCode == 1)
	        		reason = 2;
	        	else if(errorCode == 2)
	        		reason = 3;
	        	else if(errorCode == 3)
	        		reason = 4;
	        	else if(errorCode == 4)
	        		reason = 5;
	        	else if(errorCode == 5)
	        		reason = 6;
	        	else if(errorCode == 6)
	        		reason = 7;
	        	s4eALicenseHandleResult(reason);
	    		Log.v("!!! MyLicenseCheckerCallback.applicationError", "!!! s4eALicenseHandleResult <-- " + reason);
			}
	    }
	}
	
}
